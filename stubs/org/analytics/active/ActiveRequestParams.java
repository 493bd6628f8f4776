// Stand-in for the report library org.analytics.active: the fields of an activity report, with
// the caller's extra text as "extra" (wire format in org.interlaken.common.net.ReportPoster).
package org.analytics.active;

import android.content.Context;

import java.util.Map;

import org.interlaken.common.net.ReportPoster;

public class ActiveRequestParams {
    final Map<String, String> values;

    public ActiveRequestParams(Context context, String extra) {
        values = ReportPoster.baseParams(context);
        ReportPoster.put(values, "extra", extra);
    }
}
