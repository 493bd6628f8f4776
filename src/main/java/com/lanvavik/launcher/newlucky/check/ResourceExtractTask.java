/*
 * Downloads the resource archive on a background thread, unpacks it into the app's files
 * directory, and reports the outcome to an optional listener on the UI thread. The archive goes to
 * files/LuckyRes.zip from the URL in SlotConfig. Extraction follows only if the download task's
 * flag is set: the file is checked against the MD5 from SlotConfig, screened for entries that
 * resolve outside the target folder, and unzipped while the LuckyLock file is locked. Any
 * exception along this path leaves the result false.
 */
package com.lanvavik.launcher.newlucky.check;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.lanvavik.launcher.download.FileDownloader;
import com.lanvavik.launcher.newlucky.slot.SlotConfig;

import org.interlaken.common.utils.Md5Utils;
import org.interlaken.common.utils.ZipUtils;

public class ResourceExtractTask extends AsyncTask<Void, File, Boolean> {
    private ExtractListener listener;
    private Context context;

    public interface ExtractListener {
        void onResult(boolean success);
    }

    public ResourceExtractTask(Context context) {
        this.context = context;
    }

    public void setListener(ExtractListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onResult(aBoolean);
    }

    protected Boolean loadInBackground(Void... params) {
        boolean result = downloadZip(context);

        return result;
    }

    /**
     * onPostExecute runs on the UI thread, so the listener is called there with the final result.
     */
    protected void onResult(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (listener != null) {
            listener.onResult(aBoolean);
        }
    }

    /**
     * A missing or empty archive yields false. Once the archive has content, it is deleted after
     * the check whether or not its MD5 matched. A null MD5 from SlotConfig throws before the
     * delete.
     */
    private boolean extractZip(Context context) {
        boolean extractResult = false;

        final String zipFilePath = context.getFilesDir().getAbsolutePath()
                + File.separator
                + "LuckyRes.zip";

        File zipFile = new File(zipFilePath);
        if(zipFile.exists() && zipFile.length() > 0) {
            String md5Code = SlotConfig.getInstance(context).getResMd5();
            String zipFileMD5Code = Md5Utils.getFileMd5(zipFile);
            if (md5Code.equals(zipFileMD5Code)) {
                FileLocker fileLocker = new FileLocker();
                try {
                    // The lock file lives inside LuckyRes, so when that folder is absent the path
                    // is empty and no lock is taken.
                    fileLocker.tryLock(LuckyResources.createLockFile(this.context));
                    String folderPath = context.getFilesDir().getAbsolutePath() + File.separator;

                    File folder = new File(folderPath);
                    if (entriesStayInside(zipFile, folder)) {
                        extractResult = ZipUtils.unzip(zipFilePath, folder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileLocker != null) {
                        fileLocker.unlock();
                    }
                }
            }
            zipFile.delete();
        }

        return extractResult;
    }

    /**
     * Resolves each entry name canonically against the target folder and rejects the archive if
     * any result lies outside it. Example: with folder /data/files, the entry ../x resolves to
     * /data/x and fails. Comparing against the base that ends in a separator also stops
     * /data/files2/x from passing as a prefix match.
     */
    private static boolean entriesStayInside(File zip, File folder) throws IOException {
        String basePath = folder.getCanonicalPath();
        String base = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        ZipFile archive = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = archive.entries();
            while (entries.hasMoreElements()) {
                String path = new File(folder, entries.nextElement().getName()).getCanonicalPath();
                if (!path.equals(basePath) && !path.startsWith(base)) {
                    return false;
                }
            }
        } finally {
            archive.close();
        }
        return true;
    }

    private boolean downloadZip(final Context context) {
        boolean result = false;
        try {
            String resUrl = SlotConfig.getInstance(context).getResUrl();

            String zipPath = context.getFilesDir().getAbsolutePath()
                    + File.separator + "LuckyRes.zip";

            FileDownloader.FileTask task = new FileDownloader.FileTask(resUrl, zipPath, -1);

            LinkedList<FileDownloader.FileTask> tasks = new LinkedList<>();
            tasks.add(task);

            FileDownloader.downloadFiles(tasks, new FileDownloader.FileTaskListener() {
                @Override
                public void onTaskComplete(FileDownloader.FileTask task) {
                }

                @Override
                public void onComplete() {

                }
            }, 3000, 3000);

            // The flag is read right after downloadFiles returns, and extraction runs only when it
            // is set.
            if(task != null && task.isFlagSet()) {
                result = extractZip(context);
            }

        } catch (Exception e) {

        }
        return result;
    }

}
