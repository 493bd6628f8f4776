/*
 * Full-screen progress dialog whose message can be changed after it is built; the constructor flag
 * decides whether the back key may cancel it, while touches outside never cancel it.
 */
package com.zendara.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zendara.tools.locker.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, boolean show) {
        super(context, R.style.dialog);
        setContentView(R.layout.loading_progress);
        setCanceledOnTouchOutside(false);
        setCancelable(show);

        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void setLoadingText(String text) {
        // The view is looked up on every call, so loading_progress must contain the content id or
        // the setText call throws.
        TextView content = (TextView) findViewById(R.id.content);
        content.setText(text);
    }
}
