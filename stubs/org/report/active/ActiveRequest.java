// Stand-in for the report library org.report.active: posts a report to the given URL in the
// background (form-encoded; see org.interlaken.common.net.ReportPoster) and hands the parsed
// answer to onResult, on that background thread, whether or not the post succeeded. A "cid" in
// the answer is kept as the client id (org.interlaken.common.utils.ReferrerPrefs.getClientId).
package org.report.active;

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

    protected void onResult(ActiveResult.ActiveResponse resp) {
    }

    public Future<?> send() {
        return ReportPoster.send(context, url, params.values, new ReportPoster.Callback() {
            @Override
            public void onAnswer(int resultCode) {
                ActiveResult.ActiveResponse resp = new ActiveResult.ActiveResponse();
                resp.resultCode = resultCode;
                onResult(resp);
            }
        });
    }

    /** Same as send(). */
    public Future<?> execute() {
        return send();
    }
}
