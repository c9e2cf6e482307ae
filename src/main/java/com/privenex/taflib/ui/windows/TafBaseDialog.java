package com.privenex.taflib.ui.windows;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;

import com.privenex.taflib.helpers.Logger;

/**
 * Base of the library dialogs: the builder set by a subclass creates the real Dialog, which is
 * shown through a framework DialogFragment.
 */
public abstract class TafBaseDialog {
    public static String logTag = TafBaseDialog.class.getSimpleName();

    private static final String ARG_BUILDER = "builder";
    private static final String ARG_THEME = "theme";

    private Context context;
    private int theme = 0;
    private BaseDialogBuilder builder;

    public TafBaseDialog(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setBuilder(BaseDialogBuilder builder) {
        this.builder = builder;
    }

    public void show(FragmentManager fragmentManager) {
        DialogHostFragment fragment = new DialogHostFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_BUILDER, builder);
        args.putInt(ARG_THEME, theme);
        fragment.setArguments(args);
        // Builders hold their owner weakly, so the fragment keeps the owner alive while it shows.
        fragment.owner = this;
        fragment.builder = builder;

        try {
            fragment.show(fragmentManager, logTag);
        } catch (Exception e) {
            Logger.reportException(e);
        }
    }

    /**
     * Creates and sets up the real Dialog and forwards its show and cleanup events to the owner.
     */
    public static abstract class BaseDialogBuilder implements Parcelable {
        public abstract Dialog create(Context context);

        public abstract void setupDialog(Dialog dialog);

        public abstract void dispatchShown(Dialog dialog);

        public abstract void dispatchCleanup();
    }

    /**
     * A fragment rebuilt by the system gets its builder back from the arguments.
     */
    public static class DialogHostFragment extends DialogFragment {
        TafBaseDialog owner;
        BaseDialogBuilder builder;
        private boolean cleanedUp = false;

        public DialogHostFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (builder == null && getArguments() != null) {
                builder = getArguments().getParcelable(ARG_BUILDER);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (builder == null) {
                return super.onCreateDialog(savedInstanceState);
            }

            Context context = getActivity();
            int theme = getArguments().getInt(ARG_THEME, 0);
            if (theme != 0) {
                context = new ContextThemeWrapper(context, theme);
            }

            final Dialog dialog = builder.create(context);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    builder.dispatchShown(dialog);
                }
            });
            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            cleanup();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            cleanup();
        }

        private void cleanup() {
            if (cleanedUp || builder == null)
                return;

            cleanedUp = true;
            builder.dispatchCleanup();
        }
    }
}
