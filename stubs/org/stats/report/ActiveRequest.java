// Stand-in for the report library org.stats.report: posts a report to the given URL in the
// background (form-encoded; see org.interlaken.common.net.ReportPoster). A "cid" in the answer is
// kept as the client id (org.interlaken.common.utils.ReferrerPrefs.getClientId).
package org.stats.report;

import android.content.Context;

import java.util.concurrent.Future;

import org.interlaken.common.net.ReportPoster;

public class ActiveRequest {
    private final Context context;
    private final String url;
    private final ReportParams params;

    public ActiveRequest(Context context, String url, ReportParams params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    public Future<?> send() {
        return ReportPoster.send(context, url, params.values, null);
    }
}
