// Stand-in for the report library org.analytics.active: posts an activity report to the given URL
// in the background (form-encoded; see org.interlaken.common.net.ReportPoster) and hands the
// parsed answer to onResponse, on that background thread, whether or not the post succeeded.
package org.analytics.active;

import android.content.Context;

import java.util.concurrent.Future;

import org.analytics.active.model.ActiveResponse;
import org.interlaken.common.net.ReportPoster;

public class ActiveRequest {
    private final Context context;
    private final String url;
    private final ActiveRequestParams params;

    public ActiveRequest(Context context, String url, ActiveRequestParams params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    protected void onResponse(ActiveResponse response) {
    }

    public Future<?> send() {
        return ReportPoster.send(context, url, params.values, new ReportPoster.Callback() {
            @Override
            public void onAnswer(int resultCode) {
                ActiveResponse response = new ActiveResponse();
                response.resultCode = resultCode;
                onResponse(response);
            }
        });
    }
}
