// Stand-in for the report library org.report.active: the fields of one report of the given type
// (wire format in org.interlaken.common.net.ReportPoster).
package org.report.active;

import android.content.Context;

import java.util.Map;

import org.interlaken.common.net.ReportPoster;

public class ReportParams {
    final Map<String, String> values;

    public ReportParams(Context context, int type) {
        values = ReportPoster.baseParams(context);
        values.put("type", String.valueOf(type));
    }
}
