// Stand-in for the report library org.analytics.active: the parsed answer to an activity report.
package org.analytics.active.model;

public class ActiveResponse {
    /** The answer's "resultCode" (1 = accepted); -1 when no answer was had. */
    public int resultCode;
}
