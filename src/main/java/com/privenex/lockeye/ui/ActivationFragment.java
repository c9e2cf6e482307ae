/*
 * Lets the user turn the lock feature on and off with one toggle button. Turning it on needs
 * device-admin rights. If DeviceAdminManager reports admin as inactive, the dialog built in
 * onCreate asks the user to grant it, and onActivityResult hands results to the manager first.
 * Turning it off disables the admin and then the lock feature. After each toggle the button is
 * reset from LockFeature.isLockActive(), so it shows the real feature state rather than what was
 * clicked.
 */
package com.privenex.lockeye.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.lockeye.App;
import com.privenex.lockeye.logic.DeviceAdminManager;
import com.privenex.lockeye.logic.LockFeature;
import com.privenex.lockeye.permission.PermissionDialogs;
import com.privenex.lockeye2.R;
import com.privenex.taflib.helpers.Logger;
import com.privenex.taflib.helpers.ViewUtils;

public class ActivationFragment extends Fragment   {

    public static String TAG = ActivationFragment.class.getSimpleName();

    private Context context;


    Handler handler;


    DeviceAdminManager adminManager;

    ActivationButton activationButton;

    /**
     * Created once in onCreate, before any view exists, so initViews and activate can use it;
     * onPause hides it and onDestroy dismisses it.
     */
    protected AppCompatDialog  activationDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logTagged(TAG,"onCreate");

        this.context = getActivity().getApplicationContext();
        initialize();

    }



    private void initialize() {

        handler  = new Handler();
        setHasOptionsMenu(true);

        adminManager = DeviceAdminManager.getInstance();



        activationDialog = PermissionDialogs.createEnableDevAdminDialog(this);

    }




    @Override
    public void onPause() {
        super.onPause();

        // hide() rather than dismiss() keeps the same dialog reusable when the fragment resumes.
        if ( activationDialog.isShowing() )
            activationDialog.hide();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here, so its window does not outlive the activity.
        activationDialog.dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation, container, false);

        initViews(view);
        ViewUtils.setupView(context, view);
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The manager sees each result first; only results it reports as not its own go to the
        // superclass.
        if (!adminManager.handleActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void initViews(View view) {
        activationButton = (ActivationButton) view.findViewById(R.id.activate);
        // The initial button state comes from the feature itself, not from saved view state.
        activationButton.setState(LockFeature.isLockActive());
        activationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toggleActivation();
            }
        });



        //Uninstall note
        View uninstallNote = view.findViewById(R.id.uninstall_note);
        // The note stays visible only when the settings say there is one.
        if ( !App.getSettings().hasUninstallNote() )
            uninstallNote.setVisibility(View.GONE);

    }


    private void toggleActivation()
    {

        Logger.logTagged(TAG,"LockFeature.isLockActive() " + LockFeature.isLockActive());
        // isActivationRequested() is read after the click and before the state refresh below, so
        // it reflects the direction the user asked for.
        if (activationButton.isActivationRequested())
        {
            activate();
        }
        else
        {

            deactivate();
        }


        // Runs after both paths; when only the permission dialog was shown, the lock is still
        // inactive and the button goes back to off.
        activationButton.setState(LockFeature.isLockActive());
    }



    private void activate()
    {
        // Without admin rights the lock is not enabled here; only the dialog is shown.
        if ( !adminManager.isAdminActive())
        {
            activationDialog.show();
        }
        else
        {
            LockFeature.enableLockFeature();
            activationButton.setState(LockFeature.isLockActive());
        }
    }


    private void deactivate()
    {
        // Admin rights are removed before the lock feature is turned off.
        DeviceAdminManager.getInstance().disableAdmin();
        LockFeature.disableLockFeature();
        activationButton.setState(LockFeature.isLockActive());
    }







}
