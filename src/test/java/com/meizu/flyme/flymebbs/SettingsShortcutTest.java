/*
 * Robolectric tests cover the settings screen and how MainActivity handles intents it is launched
 * with. They check the no-image switch and its stored AppConfig value, the update check fed by the
 * update service's static info, force-touch shortcut URIs that open screens (going through login
 * first when signed out), and campaign tasks recorded in shared preferences. The shortcut helper
 * builds MainActivity with a VIEW intent on the custom scheme, and started reduces the next
 * started intent to its simple class name, or null when nothing was started. The update info is
 * static, so that test clears it in a finally block.
 */
package com.meizu.flyme.flymebbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.activity.LoginActivity;
import com.meizu.flyme.flymebbs.activity.MainActivity;
import com.meizu.flyme.flymebbs.activity.PhotographActivity;
import com.meizu.flyme.flymebbs.activity.SettingsActivity;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.update.UpdateInfo;
import com.meizu.update.service.MzUpdateComponentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and MainActivity's force-touch shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsShortcutTest {

    /**
     * This is the application context that AppConfig and the shared preferences are read through.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void noImageSwitchIsKeptAndHonouredAndTurnedOffFromPhotos() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The id is spelled as it is in the layout; the switch starts off because the server and
        // settings are fresh.
        CompoundButton swtich = (CompoundButton) settings.findViewById(R.id.non_image_swtich);
        assertFalse(swtich.isChecked());
        // The click turns the switch on and stores the setting, which getWifiImageMode then reads
        // back from storage.
        swtich.performClick();
        assertTrue(AppConfig.getWifiImageMode(context));

        // on a mobile network the photo screen offers to turn the mode off
        AppConfig.wifiImageMode = false;
        // The field was just set to false, and building MainActivity sets it back to true, so the
        // main screen loads the stored setting into the static field when it is created.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppConfig.wifiImageMode);
        Robolectric.buildActivity(PhotographActivity.class).setup();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button turns the mode off; the idle lets any posted work run before both
        // the field and the stored value are checked.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(AppConfig.wifiImageMode);
        assertFalse(AppConfig.getWifiImageMode(context));
        // A new settings screen reads the stored value, so its switch now shows off.
        swtich = (CompoundButton) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.non_image_swtich);
        assertFalse(swtich.isChecked());
    }

    @Test
    public void updateCheckSaysLatestUnlessServiceHasUpdate() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView version = (TextView) settings.findViewById(R.id.appversion_detailinfo_tv);
        // No update info has been set, so the check reports the latest version in the version row
        // and opens no dialog.
        settings.findViewById(R.id.checkversion_rl).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(context.getString(R.string.toast_latest), version.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        UpdateInfo info = new UpdateInfo();
        info.mExistsUpdate = true;
        info.mVersionName = "9.9";
        info.mSize = "12M";
        // The service info is static; the finally block resets it to null so later tests see no
        // update.
        MzUpdateComponentService.setServerUpdateInfo(info);
        try {
            // After four seconds the version row shows "1.0" again instead of the latest-version
            // text.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals("1.0", version.getText().toString());
            settings.findViewById(R.id.checkversion_rl).performClick();
            shadowOf(getMainLooper()).idle();
            // With an update present, the check opens a dialog whose title ends with the new
            // version name.
            TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
            assertTrue(title.getText().toString().endsWith("9.9"));
        } finally {
            MzUpdateComponentService.setServerUpdateInfo(null);
        }
    }

    /**
     * The path is appended after the scheme and host, and setup runs onCreate so MainActivity
     * handles the intent.
     */
    private static Activity shortcut(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("flyme_3dtouch://com.meizu.flyme.flymebbs" + path));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The regex removes everything up to the last dot, turning ".activity.MyMessageActivity"
        // into "MyMessageActivity"; unlike SearchTest.started, this returns null when nothing was
        // started.
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void forceTouchShortcutsOpenTheirScreens() {
        TestSupport.signIn("tok-alice", "1", "alice");
        // Without the force-touch system feature, even a valid shortcut starts nothing.
        assertNull(started(shortcut("/clicksearch")));

        // The feature stays on for every shortcut built in the rest of this test.
        shadowOf(context.getPackageManager()).setSystemFeature(MainActivity.FEATURE_FORCETOUCH, true);
        Activity main = shortcut("/newtopic");
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals("NewTopicActivity", topic.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The new topic screen gets forum id "88" and the token stored by signIn.
        assertEquals("88", topic.getStringExtra(UIController.EXTRA_FID));
        assertEquals("tok-alice", topic.getStringExtra(UIController.EXTRA_ACCESS_TOKEN));
        // The photo shortcut starts its screen for a result with the album request code.
        assertEquals(UIController.REQUEST_CODE_CREATE_ALBUM,
                shadowOf(shortcut("/sharepic")).getNextStartedActivityForResult().requestCode);
        assertEquals("MyMessageActivity", started(shortcut("/mymessage")));
        main = shortcut("/clicksearch");
        // peek leaves the intent queued, so started below still reads the same one.
        Intent search = shadowOf(main).peekNextStartedActivity();
        assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("SearchRecommendActivity", started(main));
    }

    @Test
    public void shortcutLogsInFirstWhenSignedOut() {
        // There is no signIn here, so the shortcut has to send the user to login.
        shadowOf(context.getPackageManager()).setSystemFeature(MainActivity.FEATURE_FORCETOUCH, true);
        Activity main = shortcut("/mymessage");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        // After bob signs in, the pending shortcut goes on to MyMessageActivity and bob's uid "2"
        // is stored.
        LoginUserCenterTest.playSignInPage(main, server.ForumServer.callbackUrl("bob"));
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("MyMessageActivity", started(main));
        assertEquals("2", AppConfig.getAuthorUid(context));
    }

    /**
     * Every campaign intent uses campaign id 5, so a finished task with id n shows up as the key
     * "n_5".
     */
    private static Intent campaign(String type, long taskId) {
        return new Intent(MainActivity.ACTION_ACTIVITY_COMPAIGN_EXECUTOR).putExtra(meizu.sdk.compaign.a.EXTRA_TASK_TYPE, type)
                .putExtra(meizu.sdk.compaign.a.EXTRA_TASK_ID, taskId).putExtra(meizu.sdk.compaign.a.EXTRA_COMPAIGN_ID, 5L);
    }

    @Test
    public void campaignTasksAreReportedWhenDone() {
        SharedPreferences done = context.getSharedPreferences(meizu.sdk.compaign.b.PREFS, 0);
        // An "openFlymebbs" task is recorded just from the main screen starting.
        Robolectric.buildActivity(MainActivity.class, campaign("openFlymebbs", 1)).setup();
        TestSupport.idleUntil(() -> done.contains("1_5"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, campaign("commentHomePageRecommendPostSuccessed", 2)).setup().get();
        // The comment task is not recorded until the success broadcast arrives.
        assertFalse(done.contains("2_5"));
        main.sendBroadcast(new Intent("com.meizu.flyme.flymebbs.HOMEPAGERECOMMENDPOSTCOMMENT_SUCCESSED_RECEIVER"));
        shadowOf(getMainLooper()).idle();
        assertTrue(done.contains("2_5"));
    }
}
