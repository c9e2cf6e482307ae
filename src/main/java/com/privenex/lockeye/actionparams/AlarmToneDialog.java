/*
 * Lets the user pick an alarm tone from a spinner, plays each newly chosen tone as a preview, and
 * saves the choice to App.getSettings() only when OK is pressed. The spinner shows labels from one
 * string array, while selectedTone holds the entry at the same position in a parallel values
 * array, so both arrays must keep the same order and length. The SoundPlayer is created in
 * onCreate, set up in onResume and torn down in onPause, so previews play only while the dialog is
 * resumed.
 */
package com.privenex.lockeye.actionparams;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.privenex.lockeye.App;
import com.privenex.lockeye.logic.SoundPlayer;
import com.privenex.lockeye.ui.BaseDialogFragment;
import com.privenex.lockeye.util.ThemeUtils;
import com.privenex.lockeye2.R;

import java.util.Arrays;
import java.util.List;

public class AlarmToneDialog extends BaseDialogFragment {
    public static String TAG = AlarmToneDialog.class.getSimpleName();

    Handler handler;

    SoundPlayer toneManager;

    /**
     * Stays empty until the spinner reports a selection; while it is empty, OK leaves the stored
     * tone unchanged.
     */
    String selectedTone = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        toneManager = new SoundPlayer(getActivity().getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        toneManager.setup();
    }
    @Override
    public void onPause() {
        super.onPause();
        toneManager.teardown();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity context = getActivity();
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_action_play_note_params, null, false);

        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(R.string.uiSettings_action_activateAlarmTone);

        setupToneList(v);

        AlertDialog dialog = new AlertDialog.Builder(context, ThemeUtils.getThemeDialogStyle(context))
                .setView(v).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (!selectedTone.isEmpty())
                            App.getSettings().setAlarmTone(selectedTone);
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();

        return dialog;
    }


    private void setupToneList(View v) {
        final Spinner toneList = (Spinner) v.findViewById(R.id.tone_list);

        // These are values, not labels: position i in the spinner maps to tones.get(i), which is
        // the string saved as the alarm tone.
        final List<String> tones =  Arrays.asList(getActivity().getResources().getStringArray(R.array.prefAlarmToneValues));


        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.prefAlarmToneLabels,
                R.layout.spinner_item_asvalue);
        toneList.setAdapter(adapter);

        // indexOf returns -1 when the stored tone is not among the values.
        toneList.setSelection(tones.indexOf(App.getSettings().getAlarmTone()));

        toneList.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            // the first selection comes from setSelection and must not play the tone
            boolean first=true;

            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
               // Recorded even on the first, programmatic selection, so pressing OK without
               // touching the spinner writes back the current tone.
               selectedTone = tones.get(position);

                if (! first) {
                    toneManager.playTone(selectedTone);
                }
                first=false;
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // unused

            }
        });

    }

}
