/*
 * Tests cover sign-in, MainActivity's user tab and the pages it opens, check-in, and logout
 * against the seeded server. playSignInPage is the shared sign-in path: it takes the LoginActivity
 * intent the caller just started and checks that the web view loaded the login page. It then hands
 * a redirect URL to the page's web view client and requires the screen to finish. Tests pass
 * either the server's callback URL or an altered copy of it. Signed-in tests instead begin with
 * TestSupport.signIn and a token, uid and name. userTab and text are static helpers for locating
 * the tab and reading its labels.
 */
package com.meizu.flyme.flymebbs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.database.Cursor;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.activity.LoginActivity;
import com.meizu.flyme.flymebbs.activity.MainActivity;
import com.meizu.flyme.flymebbs.activity.MyDetailInfoActivity;
import com.meizu.flyme.flymebbs.activity.MyMessageActivity;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.AppMessageConfig;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.fragment.UserCenterFragment;
import com.meizu.flyme.flymebbs.oldvk.OldVkLogin;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.widget.TokenErrorDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, the user tab, account details and log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginUserCenterTest {

    /**
     * Application context used for accounts, preferences, drafts and the content resolver.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    static View userTab(MainActivity main) {
        // Returns the first UserCenterFragment's view, and throws AssertionError when no such
        // fragment is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserCenterFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no user tab");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps "Sign in" on the user tab and plays the sign-in page. */
    private void signInThroughPage(MainActivity main, String redirect) {
        // The click must start LoginActivity from main, which playSignInPage then reads as the
        // caller's next started intent.
        userTab(main).findViewById(R.id.user_center_login_btn).performClick();
        playSignInPage(main, redirect);
    }

    /** The sign-in screen the caller started: its page redirects, and the redirect goes to the app's LoginWebViewClient. */
    static void playSignInPage(Activity caller, String redirect) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity login = controller.get();
        assertEquals(OldVkLogin.LOGIN_PAGE_URL, shadowOf(login.mWebView).getLastLoadedUrl());
        // Feeds the redirect straight to the web view client, as if the page had navigated to it.
        shadowOf(login.mWebView).getWebViewClient().shouldOverrideUrlLoading(login.mWebView, redirect);
        assertTrue(login.isFinishing());
        // Runs the login screen through its teardown so it is gone before the caller's later
        // checks.
        controller.pause().stop().destroy();
    }

    @Test
    public void loginThroughSignInPageShowsUserOnTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = userTab(main);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.user_center_login_layout).getVisibility());

        signInThroughPage(main, server.ForumServer.callbackUrl("alice"));
        // The group label fills in last, from the profile answer for the new token, so its text
        // marks the end of sign-in.
        TestSupport.idleUntil(() -> text(tab, R.id.user_center_group).length() > 0);

        Account[] accounts = AccountManager.get(context).getAccountsByType(AccountUtil.ACCOUNT_TYPE);
        // The account is stored under AccountUtil.ACCOUNT_TYPE with the user's name.
        assertEquals("alice", accounts[0].name);
        String token = AppConfig.getAccessToken(context);
        // Only the prefix is checked, since the server issues the token.
        assertTrue(token.startsWith("tok-"));
        assertEquals("1", AppConfig.getAuthorUid(context));
        assertEquals(View.GONE, tab.findViewById(R.id.user_center_login_layout).getVisibility());
        assertEquals("alice", text(tab, R.id.user_center_name));
        // group and coins came from user/extrainfo, answered for the new token
        assertEquals("Moderator", text(tab, R.id.user_center_group));
        assertTrue(text(tab, R.id.user_center_coins).contains("120"));
    }

    @Test
    public void messagesOpenedLoggedOutStayForTheSignInAndThenList() {
        // Opened without a token, the message list starts the sign-in itself. Once that completes,
        // the list must stay open and load the conversation.
        Activity list = Pages.follow(new Intent(context, MyMessageActivity.class));
        playSignInPage(list, server.ForumServer.callbackUrl("alice"));
        assertFalse(list.isFinishing());
        Pages.waitForTexts(list, "bob", "Thanks!");
    }

    @Test
    public void refusedCodeIsShownAsLoginFailure() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Swaps the 16-hex-digit code for one of another form, so the server refuses the exchange.
        String redirect = server.ForumServer.callbackUrl("alice").replaceAll("code-[0-9a-f]{16}", "code-0000");
        signInThroughPage(main, redirect);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // A refused code shows login_fail at the start of the dialog message, leaves no token, and
        // keeps the sign-in layout visible.
        assertTrue(message.getText().toString().startsWith(context.getString(R.string.login_fail)));
        assertNull(AppConfig.getAccessToken(context));
        assertEquals(View.VISIBLE, userTab(main).findViewById(R.id.user_center_login_layout).getVisibility());
    }

    @Test
    public void userTabLoggedInShowsProfileUnreadAndOpensPages() {
        TestSupport.signIn("tok-alice", "1", "alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = userTab(main);
        // Waits for both the group label and the unread badge before checking either.
        TestSupport.idleUntil(() -> text(tab, R.id.user_center_group).length() > 0
                && tab.findViewById(R.id.user_center_correlation_unread).getVisibility() == View.VISIBLE);

        assertEquals("alice", text(tab, R.id.user_center_name));
        assertEquals("Moderator", text(tab, R.id.user_center_group));
        assertTrue(text(tab, R.id.user_center_coins).contains("120"));
        assertEquals("10", text(tab, R.id.user_center_correlation_unread));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.user_center_message_red_dot).getVisibility());
        assertEquals(context.getString(R.string.user_center_checkin), text(tab, R.id.user_center_checkin_btn));

        int[] rows = {R.id.user_center_info_layout, R.id.user_center_message_rl, R.id.user_center_correlation_rl,
                R.id.user_center_collection_rl, R.id.user_center_post_rl, R.id.user_center_photo_rl, R.id.user_center_settings_rl};
        String[] pages = {"MyDetailInfoActivity", "MyMessageActivity", "MyCorrelationActivity", "MyCollectionsActivity",
                "MyPostsActivity", "MyPhotosActivity", "SettingsActivity"};
        // rows and pages are parallel arrays; each click must start the page at the same index,
        // compared by class name with everything up to the last dot stripped.
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            assertEquals(pages[i], shadowOf(main).getNextStartedActivity().getComponent().getShortClassName()
                    .replaceAll(".*\\.", ""));
        }
    }

    @Test
    public void checkInTwiceFromCampaignGetsAlreadyTodayAnswer() {
        TestSupport.signIn("tok-alice", "1", "alice");
        // Asks MainActivity to run a check-in campaign task with task id 7 and campaign id 9. Only
        // the first activity gets this intent; the second is built plainly.
        Intent campaign = new Intent(MainActivity.ACTION_ACTIVITY_COMPAIGN_EXECUTOR)
                .putExtra(meizu.sdk.compaign.a.EXTRA_TASK_TYPE, "signSuccessed")
                .putExtra(meizu.sdk.compaign.a.EXTRA_TASK_ID, 7L).putExtra(meizu.sdk.compaign.a.EXTRA_COMPAIGN_ID, 9L);
        MainActivity first = Robolectric.buildActivity(MainActivity.class, campaign).setup().get();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab1 = userTab(first);
        View tab2 = userTab(second);
        TestSupport.idleUntil(() -> text(tab1, R.id.user_center_group).length() > 0 && text(tab2, R.id.user_center_group).length() > 0);
        // The campaign intent switches the pager to page 1, the user tab.
        assertEquals(1, ((android.support.v4.view.ViewPager) first.findViewById(R.id.viewpager)).getCurrentItem());

        // The caption expected after a check-in, with 4 formatted into user_center_checked_in.
        String checkedIn = context.getString(R.string.user_center_checked_in, 4);
        tab1.findViewById(R.id.user_center_checkin_btn).performClick();
        TestSupport.idleUntil(() -> text(tab1, R.id.user_center_checkin_btn).equals(checkedIn));
        // Coins move from 120 to 125 after the successful check-in.
        TestSupport.idleUntil(() -> text(tab1, R.id.user_center_coins).endsWith(" 125"));
        // The preference key joins task id and campaign id with an underscore, 7 and 9 giving
        // "7_9", marking the task done.
        assertTrue(context.getSharedPreferences(meizu.sdk.compaign.b.PREFS, 0).contains("7_9"));

        // the second screen still offers the check-in; the server answers "already today" (10056)
        tab2.findViewById(R.id.user_center_checkin_btn).performClick();
        TestSupport.idleUntil(() -> text(tab2, R.id.user_center_checkin_btn).equals(checkedIn));
        // The refused second check-in still shows the checked-in caption but leaves the coins at
        // 120 and opens no dialog.
        assertTrue(text(tab2, R.id.user_center_coins).contains("120"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logoutEndsSessionAndClearsUserData() {
        TestSupport.signIn("tok-alice", "1", "alice");
        // Seeds one row in each per-user table plus a draft, so logout's clearing can be checked.
        ContentValues row = new ContentValues();
        row.put(FlymebbsDataContract.MyCollectionTable.TID, "1");
        context.getContentResolver().insert(FlymebbsDataContract.MyCollectionTable.CONTENT_URI, row);
        row = new ContentValues();
        row.put("data", "{}");
        context.getContentResolver().insert(FlymebbsDataContract.MyMessageTable.CONTENT_URI, row);
        context.getContentResolver().insert(FlymebbsDataContract.MyPhotoTable.CONTENT_URI, row);
        AppMessageConfig.saveDraft(context, "3", "for carol");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        userTab(main).findViewById(R.id.user_center_info_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyDetailInfoActivity detail = Robolectric.buildActivity(MyDetailInfoActivity.class, intent).setup().get();
        assertEquals("alice", text(detail.getWindow().getDecorView(), R.id.user_nickname_tv));

        detail.findViewById(R.id.user_logout_ll).performClick();
        // Finishing and dropping the token are checked at once, while the table and draft clearing
        // is awaited below.
        assertTrue(detail.isFinishing());
        assertNull(AppConfig.getAccessToken(context));
        // the next user must not see this user's conversations, albums or drafts offline
        TestSupport.idleUntil(() -> count(FlymebbsDataContract.MyCollectionTable.CONTENT_URI) + count(FlymebbsDataContract.MyMessageTable.CONTENT_URI)
                + count(FlymebbsDataContract.MyPhotoTable.CONTENT_URI) == 0 && AppMessageConfig.getDraft(context, "3") == null);

        // the server no longer takes the old token: the tab opened with it gets 10004 and the token dialog
        TestSupport.signIn("tok-alice", "1", "alice");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The newest dialog must be the token error dialog, found by its title.
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals(context.getString(R.string.token_error_dialog_title), title.getText().toString());
        assertNull(AppConfig.getAccessToken(context));
        assertEquals(View.VISIBLE, userTab(again).findViewById(R.id.user_center_login_layout).getVisibility());
    }

    /**
     * The cursor is closed by try-with-resources even if getCount throws.
     */
    private int count(android.net.Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void tokenDialogCancelTellsCallerOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the anonymous listener count calls in a value the test can
        // read.
        int[] negative = {0};
        TokenErrorDialog.show(main, null, new TokenErrorDialog.OnTokenErrorDialogClickListener() {
            public void onClickPositiveButton() {
            }

            public void onClickNegativeButton() {
                negative[0]++;
            }

            public void onCancel() {
            }
        }, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs posted callbacks, so a deferred second call to the negative handler would also be
        // counted.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, negative[0]);
    }
}
