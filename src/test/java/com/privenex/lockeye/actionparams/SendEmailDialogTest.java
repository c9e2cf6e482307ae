/*
 * Drives the email settings dialog from the settings page of a started MainActivity, with
 * accounts, tokens and an authenticator set on Robolectric's AccountManager shadow. Most tests
 * open the dialog by checking the email switch, type a recipient and press OK. They then poll,
 * because the outcome of OK can arrive after the main looper has gone idle. The results are read
 * from App.getSettings(), the email switch, the messages of alert dialogs, the activity started
 * for a result and the permission requests.
 */
package com.privenex.lockeye.actionparams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.privenex.lockeye.App;
import com.privenex.lockeye.MainActivity;
import com.privenex.lockeye2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/**
 * The email settings dialog, opened from the settings page as MainActivity shows it: accounts,
 * recipient, the token request and the Pro-only photo.
 */
@RunWith(RobolectricTestRunner.class)
public class SendEmailDialogTest {
    /**
     * Tokens are set per account and token type. A token only answers the dialog's request when it
     * is set under this type.
     */
    private static final String TOKEN_TYPE = "oauth2:https://mail.google.com/";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountManager accounts = AccountManager.get(app);
    /**
     * A com.google account. In listsOnlyGoogleAccounts the account list leaves out the com.example
     * account added beside it.
     */
    private final Account account = new Account("a@gmail.com", "com.google");
    /**
     * These are set by start and openFromSwitch: the activity, the view of its settings page and
     * the email dialog.
     */
    private MainActivity activity;
    private View page;
    private AlertDialog dialog;

    @Before
    public void grantAccounts() {
        // With GET_ACCOUNTS granted, turning the email switch on goes straight to the dialog.
        // Without it, the switch requests the permission first, as SettingsFragmentTest shows.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @Test
    public void listsOnlyGoogleAccounts() {
        openFromSwitch(account, new Account("b@example.com", "com.example"));

        Spinner list = dialog.findViewById(R.id.account_list);
        assertEquals(1, list.getCount());
        assertEquals("a@gmail.com", list.getItemAtPosition(0));
    }

    @Test
    public void withoutAccountShowsTheErrorAndCloses() {
        // No account is added, so the dialog finds none to offer.
        openFromSwitch();

        assertEquals(app.getString(R.string.msg_error_gmailAccountNotFound), latestMessage());
        assertFalse(dialog.isShowing());
        assertFalse(((CompoundButton) page.findViewById(R.id.send_email)).isChecked());
    }

    @Test
    public void invalidRecipientKeepsTheDialogOpen() {
        openFromSwitch(account);
        // A recipient that is not an email address sets an error on the field, and OK does not
        // close the dialog.
        ok("nope");

        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.msg_error_invalidEmail),
                ((EditText) dialog.findViewById(R.id.recipient)).getError().toString());
    }

    @Test
    public void tokenStoresAccountAndClosesAndTheSwitchFollows() throws Exception {
        openFromSwitch(account);
        // Setting the token after the dialog has opened but before OK is enough, since the token
        // is requested on OK.
        accounts.setAuthToken(account, TOKEN_TYPE, "tok");
        ok("r@example.com");
        await(() -> !dialog.isShowing());

        assertEquals("a@gmail.com", App.getSettings().getSenderAccount());
        assertEquals("tok", App.getSettings().getSenderToken());
        assertEquals("r@example.com", App.getSettings().getRecipientEmail());
        assertTrue(App.getSettings().isSendEmailEnabled());
        assertTrue(((CompoundButton) page.findViewById(R.id.send_email)).isChecked());
    }

    @Test
    public void approvalIntentStartsActivityAndAsksAgainOnOk() throws Exception {
        openFromSwitch(account);
        // An authenticator with no stored token makes the request come back with an approval
        // intent, which the activity starts for a result.
        shadowOf(accounts).addAuthenticator("com.google");
        ok("r@example.com");
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because a request started from a support-library
        // fragment carries the fragment's index in the upper bits.
        assertEquals(55000, started.requestCode & 0xffff);

        // With a token now stored, a RESULT_OK for the started intent makes the dialog ask again,
        // and this time it succeeds.
        accounts.setAuthToken(account, TOKEN_TYPE, "tok");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        await(() -> !dialog.isShowing());
        assertEquals("tok", App.getSettings().getSenderToken());
    }

    @Test
    public void failedTokenRequestShowsTheErrorAndTurnsEmailOff() throws Exception {
        // Email starts enabled, so the dialog is opened from email_params rather than from the
        // switch. No token and no authenticator are set, so the request fails.
        shadowOf(accounts).addAccount(account);
        App.getSettings().setSendEmailEnabled(true);
        start();
        page.findViewById(R.id.email_params).performClick();
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ok("r@example.com");

        String error = app.getString(R.string.msg_error_mailServiceNotAllowed);
        // Polls until the error message is showing and email is turned off in the settings.
        await(() -> error.equals(latestMessage()) && !App.getSettings().isSendEmailEnabled());
    }

    @Test
    public void sendPhotoWithoutProOffersTheUpgradeThatNeedsAnAppStore() {
        openFromSwitch(account);
        CompoundButton photo = dialog.findViewById(R.id.send_photo);
        // Without Pro the photo switch turns itself back off and offers the upgrade in a dialog.
        photo.setChecked(true);
        idle();

        assertFalse(photo.isChecked());
        assertEquals(app.getString(R.string.pro_featureMessage), latestMessage());
        // Accepting the upgrade leads to the app-store-needed message in this host, and Pro stays
        // locked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.pro_appstoreNeededMessage), latestMessage());
        assertFalse(App.isPro());
    }

    @Test
    public void sendPhotoWithProIsStoredOnOk() throws Exception {
        // With Pro unlocked the photo switch stays on, and the option is saved once OK succeeds.
        App.getSettings().setProUnlocked(true);
        openFromSwitch(account);
        accounts.setAuthToken(account, TOKEN_TYPE, "tok");
        CompoundButton photo = dialog.findViewById(R.id.send_photo);
        photo.setChecked(true);
        assertTrue(photo.isChecked());

        ok("r@example.com");
        await(() -> !dialog.isShowing());
        assertTrue(App.getSettings().isSendPhotoEnabled());
    }

    @Test
    public void sendLocationAsksForLocationPermission() {
        openFromSwitch(account);
        CompoundButton location = dialog.findViewById(R.id.send_location);
        // Checking location requests a permission under request code 55005, and the switch does
        // not stay on.
        location.setChecked(true);

        assertEquals(55005, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(location.isChecked());
    }

    /**
     * Selects pager item 2, the settings page, drains the looper and keeps the page's view for the
     * lookups.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(2, false);
        idle();
        page = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
    }

    private void openFromSwitch(Account... added) {
        // Accounts are added before the activity starts, so they exist when the switch opens the
        // dialog.
        for (Account a : added) {
            shadowOf(accounts).addAccount(a);
        }
        start();
        ((CompoundButton) page.findViewById(R.id.send_email)).setChecked(true);
        idle();
        // getShownDialogs keeps every dialog shown during the test, closed ones too. The email
        // dialog is found by its recipient field, even if it has already closed or an error dialog
        // was shown after it. get() fails the test if no such dialog was shown.
        dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.recipient) != null).findFirst().get();
    }

    /**
     * Fills in the recipient, presses OK and drains the looper. Effects that arrive later still
     * need await.
     */
    private void ok(String recipient) {
        ((EditText) dialog.findViewById(R.id.recipient)).setText(recipient);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Runs at most 200 rounds of a 50 ms sleep plus a looper drain, about 10 seconds, then asserts
     * the condition once more so that a timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * String.valueOf turns a missing message into the text null instead of throwing, so the
     * comparison simply fails.
     */
    private static String latestMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
