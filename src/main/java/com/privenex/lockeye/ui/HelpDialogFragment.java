/*
 * Builds a help dialog from the dialog_help layout with a Close button, themed with the value
 * stored by setTheme. Both Close and cancellation forward to the optional onDismissListener, so
 * the caller learns the dialog went away by either route.
 */
package com.privenex.lockeye.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.privenex.lockeye2.R;

public class HelpDialogFragment extends BaseDialogFragment
{
    private int theme;


    DialogInterface.OnDismissListener onDismissListener;


    /**
     * Must be called before the dialog is created, since onCreateDialog reads it; the default is
     * 0.
     */
    public void setTheme(int theme)
    {
        this.theme = theme;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), theme);

        alertBuilder.setIcon(R.drawable.ic_help_mini);


        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_help, null);

        alertBuilder.setView(dialogContent);

        alertBuilder.setTitle(R.string.uiHelp_dialogTitle);

        alertBuilder.setNegativeButton(R.string.close,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ( onDismissListener!=null )
                {
                    onDismissListener.onDismiss(dialog);
                }


            }
        });


        return alertBuilder.create();

    }



    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancelling, for example with the back key, reports through the same listener as Close.
        if ( onDismissListener!=null )
        {
            onDismissListener.onDismiss(dialog);
        }
    }
}
