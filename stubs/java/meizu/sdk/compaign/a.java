// Stand-in for the campaign SDK's task info, read from the intent that starts a campaign task.
package meizu.sdk.compaign;

import android.content.Intent;

/**
 * The intent's extras are read under plain names chosen for this stand-in:
 * "task_id" (long, a()), "compaign_id" (long, b()) and "task_type" (String, c()).
 */
public class a {
    public static final String EXTRA_TASK_ID = "task_id";
    public static final String EXTRA_COMPAIGN_ID = "compaign_id";
    public static final String EXTRA_TASK_TYPE = "task_type";

    private final long mTaskId;
    private final long mCompaignId;
    private final String mType;

    public a(Intent intent) {
        mTaskId = intent.getLongExtra(EXTRA_TASK_ID, 0);
        mCompaignId = intent.getLongExtra(EXTRA_COMPAIGN_ID, 0);
        String type = intent.getStringExtra(EXTRA_TASK_TYPE);
        mType = type == null ? "" : type;
    }

    /** Task id. */
    public long a() {
        return mTaskId;
    }

    /** Campaign id. */
    public long b() {
        return mCompaignId;
    }

    /** Task type, e.g. "openFlymebbs"; never null. */
    public String c() {
        return mType;
    }
}
