/*
 * Edits the phone number used by the SMS action. The field starts with the stored number, and OK
 * saves it and closes only if InputValidator.isPhoneNumber accepts it; otherwise it marks the
 * field with an error and keeps the dialog open. Dismiss listeners registered through
 * getDismissListeners run once on dismiss and are then cleared, and isConfigured reports whether a
 * valid number is stored.
 */
package com.privenex.lockeye.actionparams;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privenex.lockeye.App;
import com.privenex.lockeye.ui.BaseDialogFragment;
import com.privenex.lockeye.util.InputValidator;
import com.privenex.lockeye.util.ThemeUtils;
import com.privenex.lockeye2.R;

public class SendSmsDialog extends BaseDialogFragment {
    public static String TAG = SendSmsDialog.class.getSimpleName();

    DismissCallbacks dismissListeners = new DismissCallbacks();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Checks the stored number, not the field, so it reflects only what OK has saved.
     */
    public static boolean isConfigured(){
        String phoneNumber = App.getSettings().getPhoneNumber();
        return InputValidator.isPhoneNumber(phoneNumber);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissListeners.dispatchDismiss(dialog);
        // Cleared after dispatch, so each listener runs once per dismissal.
        dismissListeners.clear();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity context = getActivity();
        final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_action_send_sms_params, null, false);

        final EditText phoneInput = (EditText) v.findViewById(R.id.phone_number);
        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(R.string.uiSettings_action_sendSms);

        phoneInput.setText(App.getSettings().getPhoneNumber());

        final AlertDialog dialog = new AlertDialog.Builder(context, ThemeUtils.getThemeDialogStyle(context))
                .setView(v).setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null).create();


        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialogInterface) {

                // getButton returns the button only after show, which is why the click handler is
                // installed here. Replacing it keeps AlertDialog from closing on OK, so an invalid
                // number leaves the dialog open.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        String phoneNumber = phoneInput.getText().toString();
                        if (InputValidator.isPhoneNumber(phoneNumber)) {
                            App.getSettings().setPhoneNumber(phoneNumber);
                            dialog.dismiss();
                        } else {
                            phoneInput.setError(getActivity().getResources().getString(R.string.msg_error_invalidPhoneNumber));
                            phoneInput.requestFocus();
                        }
                    }
                });
            }
        });


        return dialog;
    }

    public DismissCallbacks getDismissListeners() {
        return dismissListeners;
    }
}
