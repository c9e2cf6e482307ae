/*
 * Edits the email action: the recipient address, the sender Google account, and whether to attach
 * a photo or location. Pressing OK validates the recipient, saves the switches and recipient, and
 * asks MessageActions.requestAuthToken for a token, handing it this dialog, which is an
 * AccountManagerCallback. The result is read in run on a worker thread. A token stores the account
 * and token and dismisses the dialog, while a returned intent is started for result; on RESULT_OK
 * in onActivityResult the token request is repeated. On dismiss, the registered DismissCallbacks
 * fire once and are cleared, and isConfigured lets other screens check that sender, token and
 * recipient are all set.
 */
package com.privenex.lockeye.actionparams;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.privenex.lockeye.App;
import com.privenex.lockeye.MainActivity;
import com.privenex.lockeye.dialogs.ProFeatureDialogs;
import com.privenex.lockeye.logic.actions.MessageActions;
import com.privenex.lockeye.permission.PermissionUtils;
import com.privenex.lockeye.ui.BaseDialogFragment;
import com.privenex.lockeye.ui.DialogUtils;
import com.privenex.lockeye.util.InputValidator;
import com.privenex.lockeye.util.ThemeUtils;
import com.privenex.lockeye2.R;
import com.privenex.taflib.helpers.Logger;
import com.privenex.taflib.helpers.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SendEmailDialog extends BaseDialogFragment implements AccountManagerCallback<Bundle>{
    public static String TAG = SendEmailDialog.class.getSimpleName();

    Context appContext;
    private Spinner accountSpinner;
    private ProgressBar progressBar;

    EditText recipientInput;

    AlertDialog dialog ;
    private Handler handler;
    /**
     * Set when no Google account exists; the show listener then closes the dialog as soon as it
     * appears.
     */
    private boolean dismissOnShow = false ;

    /**
     * Listeners added by the caller before show; onDismiss runs them and then clears the list.
     */
    DismissCallbacks dismissListeners = new DismissCallbacks();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        handler = new Handler();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("onActivityResult "+ requestCode);
        // 55000 is the request code used when starting the intent returned in run. RESULT_OK here
        // starts a fresh token request, whose result arrives in run again.
        if (requestCode == 55000) {
            if (resultCode == Activity.RESULT_OK) {
                // success
                MessageActions.requestAuthToken(appContext, this);
            }
        }
    }

    /**
     * True only when a sender account and a token are stored and the recipient passes the email
     * check; for example, a valid recipient with no token yet gives false.
     */
    public static boolean isConfigured(){
        String senderAccount = App.getSettings().getSenderAccount();
        String senderToken = App.getSettings().getSenderToken();
        String recipient = App.getSettings().getRecipientEmail();

        return  (InputValidator.isNotBlank(senderAccount)
            && InputValidator.isNotBlank(senderToken)
            && InputValidator.isEmailAddress(recipient));
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissListeners.dispatchDismiss(dialog);
        // Clearing after dispatch means each listener runs once, and a later dismiss of the same
        // fragment fires nothing.
        dismissListeners.clear();
        // Also hides the progress bar if the dialog closes while a request is under way.
        hideProgress();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity context = getActivity();
        final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_action_send_email_params, null, false);

        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        recipientInput = (EditText) v.findViewById(R.id.recipient);
        final SwitchCompat sendPhotoSwitch = (SwitchCompat) v.findViewById(R.id.send_photo);
        final SwitchCompat sendLocationSwitch = (SwitchCompat) v.findViewById(R.id.send_location);
        TextView tv = (TextView) v.findViewById(R.id.title);

        // Posted through the handler, so the bar is hidden after this creation pass has finished.
        hideProgress();
        setupAccountSpinner(v);



        tv.setText(R.string.uiSettings_action_sendEmail);
        recipientInput.setText(App.getSettings().getRecipientEmail());
        // Starts off when location permission is missing, even if the setting is on.
        sendLocationSwitch.setChecked(App.getSettings().isSendLocationEnabled()
                        && PermissionUtils.hasLocationPermission());

        sendLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on asks MainActivity for location permission; when that
                // returns false, the switch flips back off.
                if (isChecked) {
                    MainActivity activity = (MainActivity)getActivity();
                    boolean granted = activity.checkLocationPermission();
                    if (! granted) {
                        buttonView.setChecked(false);
                    }
                }
            }
        });

        sendPhotoSwitch.setChecked(App.getSettings().isSendPhotoEnabled());
        sendPhotoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For non-Pro users, turning the switch on shows the upgrade offer and flips the
                // switch back; the purchase starts only if the offer is accepted.
                if (isChecked && !App.isPro()) {
                    Runnable onProAccepted = new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) getActivity()).getLockManager().purchase();
                        }
                    };
                    ProFeatureDialogs.showProFeatureDialog(getActivity(), onProAccepted);
                    buttonView.setChecked(false);

                }
            }
        });

        // The OK button gets a null listener here; its real handler is set in onShow.
        dialog = new AlertDialog.Builder(context, ThemeUtils.getThemeDialogStyle(context))
                .setView(v).setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // The dialog only exists once shown, so the no-account case from
                // setupAccountSpinner is handled here, leaving the error dialog on screen.
                if (dismissOnShow) {
                    dialogInterface.dismiss();
                }

                // getButton returns the button only after show. Replacing its click listener stops
                // AlertDialog from closing on OK by itself, so an invalid recipient keeps the
                // dialog open for correction.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // license limitation
                        App.getSettings().setSendPhotoEnabled(sendPhotoSwitch.isChecked() && App.isPro());
                        // The switch values are saved before sendEmail runs, so they persist even
                        // if validation then fails.
                        App.getSettings().setSendLocationEnabled(sendLocationSwitch.isChecked());
                        sendEmail();
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Saves the recipient and starts the token request only for a valid recipient and a selected
     * account that is itself an email address. Otherwise the dialog stays open, and an invalid
     * recipient gets an error on its field.
     */
    private void sendEmail(){
        String recipient = recipientInput.getText().toString();
        if (! InputValidator.isEmailAddress(recipient)) {
            recipientInput.setError(getActivity().getResources().getString(R.string.msg_error_invalidEmail));
            recipientInput.requestFocus();
        } else {
            App.getSettings().setRecipientEmail(recipient);

            // The sender account is not saved here; the spinner listener stores it on each
            // selection, and run stores the name returned with the token.
            String account = (String)accountSpinner.getSelectedItem();
            if (InputValidator.isEmailAddress(account)) {
                showProgress();
                boolean res = MessageActions.requestAuthToken(appContext, this);
                // A false return closes the dialog and turns the email action off in settings.
                if (!res) {
                    dismiss();
                    App.getSettings().setSendEmailEnabled(false);
                }
            }
        }
    }

   private void setupAccountSpinner(View v) {
        accountSpinner = (Spinner) v.findViewById(R.id.account_list);

        // Null means there is no Google account; getGoogleAccounts has already shown an error.
        List<Account> accounts = getGoogleAccounts(getActivity());
        if (accounts == null) {
            dismissOnShow = true;
            return;
        }

        final List<String> names = new ArrayList<>();
        for(Account account: accounts)
            names.add(account.name);

        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(),
                R.layout.spinner_item_asvalue, names);
        accountSpinner.setAdapter(dataAdapter);

        // Preselects the stored sender; indexOf gives -1 when that account is not on the device.
        accountSpinner.setSelection(names.indexOf(App.getSettings().getSenderAccount()));

        accountSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            // Each reported selection is written straight to settings, before OK is pressed.
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                String selectedAccount = names.get(position);
                App.getSettings().setSenderAccount(selectedAccount);


            }

            public void onNothingSelected(AdapterView<?> parent) {
                // unused

            }
        });

    }

    /**
     * Returns the accounts of type com.google, or null after showing an error dialog when there
     * are none.
     */
    private List<Account> getGoogleAccounts(Activity activity) {
        List<Account> res;

        String googleAccount = "com.google";
        Account[] accounts = AccountManager.get(activity).getAccountsByType(googleAccount);

        if (accounts == null || accounts.length == 0) {
            String errMsg = activity.getResources().getString(R.string.msg_error_gmailAccountNotFound);

            DialogUtils.showErrorDialog(getActivity(), errMsg);
            res = null;
        } else {
            res = Arrays.asList(accounts);
        }

        return res;
    }



    /**
     * Visibility changes go through the handler created in onCreate, so they run on that thread
     * even when called from the worker thread in run.
     */
    private void showProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

    }

    private void hideProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public DismissCallbacks getDismissListeners() {
        return dismissListeners;
    }

    /**
     * AccountManagerFuture.getResult blocks, so it is called on a new thread rather than on the
     * thread that delivers this callback.
     */
    @Override
    public void run(final AccountManagerFuture<Bundle> future) {
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    Bundle bundle = future.getResult();
                    String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    String user = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                    final Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
                    Logger.log("AccountManagerFuture callback");
                    Logger.log("user "+user);
                    Logger.log("OnTokenAcquired "+(authToken != null));

                    hideProgress();


                    // There are three outcomes. A token stores the account and token and
                    // dismisses, which fires the dismiss listeners. An intent means the user must
                    // approve access, so it is started with request code 55000. Neither leaves the
                    // dialog open with nothing stored.
                    if (authToken != null) {
                        App.getSettings().setSenderAccount(user);
                        App.getSettings().setSenderToken(authToken);
                        dialog.dismiss();

                    } else if (intent != null) {
                        startActivityForResult(intent, 55000);
                    }
                } catch (Exception e){
                    // Any failure, including a cancelled request, reports the exception, shows an
                    // error and turns the email action off.
                    Logger.reportException(e);
                    String errMsg = ResourceUtils.getString(appContext,R.string.msg_error_mailServiceNotAllowed);
                    DialogUtils.showErrorDialog(getActivity(), errMsg);
                    App.getSettings().setSendEmailEnabled(false);

                    hideProgress();
                }

            }});

        thread.start();
    }




}
