/*
 * Shows a dialog with one switch that both shows and changes device-admin state through the
 * DeviceAdminManager singleton. onCreateDialog inflates the layout and wires the switch through
 * setupSwitch, and onResume then re-syncs the switch with the current admin state. setTheme must
 * be called before the dialog is created, and onResume relies on permissionSwitch having been set
 * during onCreateDialog.
 */
package com.privenex.lockeye.permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.privenex.lockeye.logic.DeviceAdminManager;
import com.privenex.lockeye.ui.BaseDialogFragment;
import com.privenex.lockeye2.R;

public class PermissionDialogFragment extends BaseDialogFragment {
    private int theme;

    /**
     * Style resource passed to the AlertDialog builder; it only takes effect if set before
     * onCreateDialog runs.
     */
    public void setTheme(int id)
    {
        theme = id;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),theme);
        builder.setIcon(R.mipmap.ic_launcher);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_permissions, null);

        setupSwitch(view);
        builder.setView(view);

        builder.setTitle(R.string.perm_title_permissions);

        // The listener is empty because the AlertDialog dismisses itself when the button is
        // clicked.
        builder.setNegativeButton(R.string.close,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );


        return builder.create();
    }


    SwitchCompat permissionSwitch;
    void setupSwitch(View view)
    {
        permissionSwitch = (SwitchCompat)view.findViewById(R.id.perm1_switcher);
        permissionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked)
            {
                // Acts only when the switch disagrees with the real state, so the setChecked call
                // in onResume, which fires this listener with the matching value, starts no
                // request.
                if (checked != DeviceAdminManager.getInstance().isAdminActive())
                {
                    if (checked)
                    {
                        DeviceAdminManager.getInstance().requestAdmin(PermissionDialogFragment.this);
                    }
                    else
                    {
                        DeviceAdminManager.getInstance().disableAdmin();
                    }
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the switch shows admin state that changed while the dialog was
        // in the background.
        permissionSwitch.setChecked(DeviceAdminManager.getInstance().isAdminActive());
    }

}
