// Stand-in for the report library org.report.active: the parsed answer to a report.
package org.report.active;

public class ActiveResult {
    public static class ActiveResponse {
        /** The answer's "resultCode"; -1 when no answer was had. */
        public int resultCode;
    }
}
