// Stand-in for the campaign SDK's task manager: records that a campaign task was completed.
package meizu.sdk.compaign;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The campaign service is another program. Completions are recorded in the shared preferences
 * file "compaign_tasks" under the key "taskId_compaignId", with the time they were reported.
 */
public class b {
    public static final String PREFS = "compaign_tasks";
    private final SharedPreferences mPrefs;

    public b(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reports the task as completed; extra is optional data for the campaign service. */
    public void a(long taskId, long compaignId, String extra) {
        mPrefs.edit().putLong(taskId + "_" + compaignId, System.currentTimeMillis()).apply();
    }
}
