/*
 * Builds the settings screen, loading each control from App.getSettings() and writing changes back
 * as they happen. onCreate stores the handler and the MainActivity that the listeners set up in
 * onCreateView later use, and setupToggles creates the two action icons before any updateIcon
 * call. The alarm tone, email, SMS and photo switches each put turning on behind a permission or
 * device check and flip themselves back off when it fails. The email and SMS switches open their
 * parameter dialog when the action is not yet configured, and on its dismissal set the switch,
 * setting and icon from isConfigured. Spinners map shown labels to a parallel values array by
 * position.
 */
package com.privenex.lockeye.actionparams;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.privenex.lockeye.App;
import com.privenex.lockeye.MainActivity;
import com.privenex.lockeye.permission.PermissionDialogs;
import com.privenex.lockeye.ui.DialogUtils;
import com.privenex.lockeye.util.DeviceFeatures;
import com.privenex.lockeye.util.ThemeUtils;
import com.privenex.lockeye2.R;
import com.privenex.taflib.helpers.GeneralUtils;
import com.privenex.taflib.helpers.Logger;
import com.privenex.taflib.helpers.ViewUtils;

import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends Fragment {
    public static String TAG = SettingsFragment.class.getSimpleName();

    private static int DEFAULT_MODE = 0;
    private static int ALT_MODE = 1;

    Context appContext;

    Handler handler;

    Drawable enabledIcon;
    Drawable disabledIcon;

    /**
     * Set to DEFAULT_MODE by resetMode on each onCreate.
     */
    int mode;


    /**
     * The host is cast once, and the permission checks in the switch and icon listeners go through
     * it, so the fragment must be hosted by MainActivity.
     */
    MainActivity mainActivity;

    public SettingsFragment() {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        init();
    }

    void init() {
        resetMode();
        handler = new Handler();

        mainActivity = (MainActivity) getActivity();

    }

    void resetMode() {
        mode = DEFAULT_MODE;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        setupViews(view);
        ViewUtils.setupView(appContext, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logTagged(TAG, "onResume");
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewUtils.hideKeyboard(appContext, getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void refresh() {
    }


    void setupViews(View view) {
        setupGeneralSettings(view);
        setupCancelPassword(view) ;
        setupToggles(view);

    }

    private void setupGeneralSettings(View view) {
        setupLanguageSpinner(view);
    }

    private void setupCancelPassword(View view) {
        EditText passwordInput = (EditText) view.findViewById(R.id.cancel_pwd);

        passwordInput.setText(App.getSettings().getCancelPassword());

        // The password is saved when the field loses focus, not on each keystroke.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                final EditText p = (EditText)view;
                if (! hasFocus){
                    App.getSettings().setCancelPassword(p.getText().toString());
                }
            }
        });

        setupUnlockAttemptSpinner(view);
        setupAlarmDelaySpinner(view);
    }


    private void setupToggles(View view) {
        // Both icons are built once and shared by the alarm tone, email and SMS params buttons
        // through updateIcon.
        enabledIcon = ThemeUtils.tintedDrawable(getActivity(), R.drawable.ic_action_params, com.privenex.taflib.helpers.ThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent));
        disabledIcon = ThemeUtils.disabledIcon(getActivity(), R.drawable.ic_action_params);

        setupAlarmTone(view);
        setupEmail(view);
        setupSms(view);
        setupTakePicture(view);
    }

    private void setupAlarmTone(View view) {
        final ImageView params = (ImageView) view.findViewById(R.id.tone_params);
        final SwitchCompat sw = (SwitchCompat) view.findViewById(R.id.activate_alarm_tone);
        sw.setChecked(App.getSettings().isAlarmToneEnabled());
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reverting with setChecked(false) calls this listener again with false, which
                // takes the else branch and stores false with the disabled icon.
                if (isChecked && !PermissionDialogs.isNotificationPolicyAccessGranted()) {
                    PermissionDialogs.openNotificationPolicySettings();
                    buttonView.setChecked(false);
                } else {
                    App.getSettings().setAlarmToneEnabled(isChecked);
                    updateIcon(params, isChecked);
                }
            }
        });

        updateIcon(params, sw.isChecked());

        // The tone dialog opens whatever the switch state is.
        params.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmToneDialog dialog = new AlarmToneDialog();
                dialog.show(getActivity().getSupportFragmentManager(), null);
            }
        });
    }

    private void setupTakePicture(View view) {
        final SwitchCompat sw = (SwitchCompat) view.findViewById(R.id.take_picture);
        sw.setChecked(App.getSettings().isTakePictureEnabled());


        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Without a camera, turning the switch on shows an error and reverts it.
                if (isChecked && !DeviceFeatures.hasCamera(appContext)) {
                    DialogUtils.showErrorDialog(getActivity(), getResources().getString(R.string.msg_error_cameraNotFound));
                    buttonView.setChecked(false);
                }else {
                    // Camera presence is checked before permission. A denied permission reverts
                    // the switch, and the listener's second pass with false skips both checks and
                    // stores false.
                    if (isChecked)
                    {
                        boolean granted = mainActivity.checkCameraPermission();
                        if (!granted) {
                            buttonView.setChecked(false);
                            return;
                        }
                    }
                    App.getSettings().setTakePictureEnabled(isChecked);
                }

            }
        });
    }

    private void setupSms(View view) {
        final SwitchCompat sw = (SwitchCompat) view.findViewById(R.id.send_sms);
        final ImageView params = (ImageView) view.findViewById(R.id.sms_params);

        sw.setChecked(App.getSettings().isSendSmsEnabled());
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Permission is checked before telephony, so a device without telephony still gets
                // the permission request first.
                if (isChecked) {
                    boolean granted = mainActivity.checkSmsPermission();
                    if (!granted) {
                        buttonView.setChecked(false);
                        return;
                    }
                }

                if (isChecked && !DeviceFeatures.hasTelephony(appContext)) {
                    DialogUtils.showErrorDialog(getActivity(), getResources().getString(R.string.msg_error_smsNotSupported));
                    buttonView.setChecked(false);
                }else if (isChecked != App.getSettings().isSendSmsEnabled()) {
                    if (isChecked && !SendSmsDialog.isConfigured()) {
                        // Not configured yet: the setting stays as it was until the dialog closes,
                        // and its dismiss listener decides from the saved number.
                        SendSmsDialog dialog = new SendSmsDialog();
                        dialog.getDismissListeners().add(new DismissCallbacks.DismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                boolean configured = SendSmsDialog.isConfigured();
                                App.getSettings().setSendSmsEnabled(configured);
                                // When configured, the switch is already on, so this causes no
                                // change event.
                                sw.setChecked(configured);
                                updateIcon(params, configured);
                            }
                        });

                        dialog.show(getActivity().getSupportFragmentManager(), null);
                    } else {
                        App.getSettings().setSendSmsEnabled(isChecked);
                        params.setEnabled(isChecked);
                        updateIcon(params, isChecked);

                    }
                }

            }
        });

        updateIcon(params, sw.isChecked());
        params.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The params button opens the dialog only with SMS permission and registers no
                // dismiss listener, so the switch and the enabled setting are left as they are.
                if (mainActivity.checkSmsPermission()) {
                    SendSmsDialog dialog = new SendSmsDialog();
                    dialog.show(getActivity().getSupportFragmentManager(), null);
                }
            }
        });

    }

    private void setupEmail(View view) {
        final SwitchCompat sw = (SwitchCompat) view.findViewById(R.id.send_email);
        final ImageView params = (ImageView) view.findViewById(R.id.email_params);

        sw.setChecked(App.getSettings().isSendEmailEnabled());
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Accounts permission is required before the email action can be turned on.
                if (isChecked) {
                    boolean granted = mainActivity.checkAccountsPermission();
                    if (!granted) {
                        buttonView.setChecked(false);
                        return;
                    }
                }

                // Unlike the SMS switch, there is no check against the stored value, so the
                // re-entry from setChecked(false) in the dismiss listener lands in the else branch
                // and stores false again.
                if (isChecked && !SendEmailDialog.isConfigured()) {
                    SendEmailDialog dialog = new SendEmailDialog();

                    dialog.getDismissListeners().add(new DismissCallbacks.DismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            boolean configured = SendEmailDialog.isConfigured();
                            App.getSettings().setSendEmailEnabled(configured);
                            sw.setChecked(configured);
                            updateIcon(params, configured);
                        }
                    });

                    dialog.show(getActivity().getSupportFragmentManager(), null);
                } else {
                    App.getSettings().setSendEmailEnabled(isChecked);
                    params.setEnabled(isChecked);
                    updateIcon(params, isChecked);
                }
            }
        });

        updateIcon(params, sw.isChecked());
        params.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // As with SMS, there is no dismiss listener, so a token obtained here does not
                // turn the switch on.
                if (mainActivity.checkAccountsPermission()) {
                    SendEmailDialog dialog = new SendEmailDialog();
                    dialog.show(getActivity().getSupportFragmentManager(), null);
                }

            }
        });
    }

    /**
     * setEnabled runs first because the drawable is chosen from isEnabled, which then equals the
     * enabled argument.
     */
    private void updateIcon(ImageView imageView, boolean enabled) {
        imageView.setEnabled(enabled);
        imageView.setImageDrawable(imageView.isEnabled() ?
                enabledIcon.mutate() : disabledIcon.mutate()
        );
    }

   private void setupLanguageSpinner(View v) {
        final Spinner spinner = (Spinner) v.findViewById(R.id.lang_list);

        final List<String> languages =  Arrays.asList(appContext.getResources().getStringArray(R.array.prefLanguageValues));


        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.prefLanguageLabels,
                 R.layout.spinner_item_asvalue);
        spinner.setAdapter(adapter);

        // indexOf returns -1 when the stored language is not in the values array.
        spinner.setSelection(languages.indexOf(App.getSettings().getLanguage()));

        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                final String lang = languages.get(position);
                // Only a real change saves and recreates. A selection that matches the stored
                // language, such as the preselection above, does nothing, so the screen does not
                // recreate in a loop.
                if (! lang .equals(App.getSettings().getLanguage()) ) {
                    App.getSettings().setLanguage(lang);

                    // recreate is posted so it runs after this selection callback has returned.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().recreate();
                        }
                    });

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // unused

            }
        });

    }

    private void setupUnlockAttemptSpinner(View v) {
        Spinner spinner = (Spinner) v.findViewById(R.id.unlock_attemp_count);

        final List<String> values =  Arrays.asList(appContext.getResources().getStringArray(R.array.prefUnlockAttemptCountValues));


        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.prefUnlockAttemptCountLabels,
                R.layout.spinner_item_asvalue);
        spinner.setAdapter(adapter);


        // The setting is an int and the values are strings, so the int is turned into text for the
        // lookup; a stored count of 3 is looked up as "3".
        spinner.setSelection(values.indexOf("" + App.getSettings().getUnlockAttemptCount()));

        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The position picks the value string, not its label, and that string is turned
                // back into an int for settings.
                final int value = GeneralUtils.parseIntSafe(values.get(position));
                    App.getSettings().setUnlockAttemptCount(value);

            }

            public void onNothingSelected(AdapterView<?> parent) {
                // unused

            }
        });
    }

    private void setupAlarmDelaySpinner(View v) {
        Spinner spinner = (Spinner) v.findViewById(R.id.alarm_delay);

        final List<String> values =  Arrays.asList(appContext.getResources().getStringArray(R.array.prefAlarmDelayValues));


        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.prefAlarmDelayLabels,
                R.layout.spinner_item_asvalue);
        spinner.setAdapter(adapter);


        // Same int-to-string lookup as the unlock attempt spinner.
        spinner.setSelection(values.indexOf("" + App.getSettings().getAlarmDelay()));

        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The chosen string is turned back into an int before saving.
                final int value = GeneralUtils.parseIntSafe(values.get(position));
                Logger.log("setAlarmDelay "+value);
                App.getSettings().setAlarmDelay(value);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // unused

            }
        });
    }

}
