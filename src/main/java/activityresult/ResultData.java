/*
 * Pairs an activity's result code with its returned Intent, both fixed at construction and never
 * changed.
 */
package activityresult;

import android.content.Intent;

/** The result an activity returned: its code and data. */
public final class ResultData {
    public final int resultCode;
    public final Intent data;

    public ResultData(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
