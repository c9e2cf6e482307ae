/*
 * Builds an Android Dialog whose title, message or custom content, colors, icon and buttons come
 * from settings collected on the outer dialog and from theme attributes. The public setters only
 * write fields of a private builder, and that builder holds the outer object through a weak
 * reference. Nothing reaches the views until the builder's create and setupDialog run: setupDialog
 * sizes the window, then bindViews does the binding. bindViews reads the base theme, overlays an
 * optional custom theme, applies the type-specific title style and builds buttons last. Setters
 * must therefore be called before that pass, or inside the createContentView hook, which bindViews
 * calls first. The notify methods pass events on to the DialogListener objects held in listeners.
 */
package com.privenex.taflib.ui.windows;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenex.taflib.AppConfig;
import com.privenex.taflib.R;
import com.privenex.taflib.helpers.ResourceUtils;
import com.privenex.taflib.helpers.ThemeUtils;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.ListenerList;

import java.lang.ref.WeakReference;

/**
 * Holds no view state itself. Every setting lives in the builder created in initialize, which is
 * why initialize must run before any setter.
 */
public class TafDefaultDialog extends TafBaseDialog {
    public static String logTag = TafDefaultDialog.class.getSimpleName();

    private ListenerList<DialogListener> listeners;
    private DefaultDialogBuilder builder;

    public TafDefaultDialog(Context context) {
        super(context);
        initialize();
    }

    /**
     * Creates the builder first so the setters have a target. It then applies the light theme to
     * the base class and records it as the builder's base theme, which create uses for the Dialog
     * and bindViews reads for default attributes.
     */
    private void initialize(){
        builder = new DefaultDialogBuilder(this);

        listeners = new ListenerList<>();
        int currentTheme = R.style.TafDefaultDialog_Light;
        // Calls the base implementation directly because this class's own setTheme only records an
        // overlay theme.
        super.setTheme(currentTheme);
        builder.themeResId = currentTheme;
        setBuilder(builder);
    }

    /**
     * Does not change the base theme. The id becomes a second attribute source that bindViews
     * reads after the base theme, so only the attributes it defines override the defaults; 0 turns
     * the overlay off.
     */
    @Override
    public void setTheme(int theme){
        builder.customThemeResId = theme;
    }
    /**
     * Values 1 to 4 make bindViews replace the theme title colors and icon with fixed resources.
     * Any other nonzero value goes through applyDialogTypeStyle but keeps the theme colors.
     */
    public void setDialogType(int type){
        builder.dialogType = type;
    }
    public void setTitle(String title){
        builder.title = title;
    }

    /**
     * The text and listener are used only when buttonCount is 0. The positive button is then added
     * after the negative one, and a null text means no positive button.
     */
    public void setPositiveButton(String text, View.OnClickListener clickListener){
        builder.positiveButtonText = text;
        builder.positiveListener = clickListener;
    }



    /**
     * Turns the collected settings into a Dialog. Fields filled by readStyleAttributes persist
     * between create calls, so a value from an earlier pass stays when neither theme defines it in
     * a later pass.
     */
    static private class DefaultDialogBuilder extends BaseDialogBuilder {
        public static String logTag = DefaultDialogBuilder.class.getSimpleName();
        /**
         * Weak so the builder does not keep the outer dialog alive. Every method that needs it
         * checks for null and returns without doing the work.
         */
        private WeakReference<TafDefaultDialog> dialogRef;

        int themeResId = 0;
        /**
         * 0 means no overlay theme.
         */
        int customThemeResId = 0;

        int titleTextColor;
        int titleDividerColor;
        int buttonPanelDividerColor;
        int buttonTextColor;
        int buttonDividerColor;
        int messageTextColor;

        Drawable backgroundDrawable;

        ColorDrawable buttonNormalBackground;
        ColorDrawable buttonPressedBackground;
        ColorDrawable buttonFocusedBackground;

        float messageTextSize;

        // resolved views
        LinearLayout contentPanel;
        TextView titleView;
        TextView messageView;
        ImageView iconView;
        ImageView messageIconView;
        View titleDividerView;
        View buttonPanelDividerView;

        Context dialogContext;


        String title                      = null;
        String message                    = null;
        String positiveButtonText         = null;
        String negativeButtonText         = null;
        String extraText                  = null;
        View.OnClickListener positiveListener       = null;
        View.OnClickListener negativeListener       = null;
        View.OnClickListener neutralListener        = null;

        Drawable iconDrawable              = null;
        Drawable messageIconDrawable              = null;

        int dialogType = 0; // 0 default , 1 info , 2 warning , 3 : success, 4:error

        // 0 default , 1 one btn , 2 two btns
        int buttonCount = 0;
        /**
         * Reads nothing from the parcel, so the result has default fields and a null dialogRef.
         * setupDialog on such a builder only records the context and returns, leaving the Dialog
         * without a layout.
         */
        public DefaultDialogBuilder(Parcel parcel) {
        }
        public DefaultDialogBuilder(TafDefaultDialog weakDialog){
            super();
            this.dialogRef = new WeakReference<>(weakDialog);
        }

        @Override
        public Dialog create(Context context) {
            // Uses themeResId, the base theme set by initialize, and not the custom overlay.
            Dialog dialog = new Dialog(context, themeResId);
            setupDialog(dialog);
            return dialog;
        }

        @Override
        public void setupDialog(Dialog dialog){
            dialogContext = dialog.getContext();

            if(this.dialogRef == null)
                return;

            TafDefaultDialog weakDialog = dialogRef.get();

            // The created hook runs before the layout is set, so an override sees a Dialog with no
            // content views yet.
            if(weakDialog != null)
                weakDialog.onDialogCreated(dialog);

            // Must come before setContentView, because Android rejects window feature requests
            // once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.taf_default_dialog);

            // Sizing comes before binding, and bindViews itself never touches the window size.
            sizeWindow(dialog);
            bindViews(dialog);
        }

        void bindViews(Dialog dialog){
            TafDefaultDialog weakDialog = dialogRef.get();
            // If the outer dialog has been collected, the layout keeps its defaults and no buttons
            // are added.
            if(weakDialog == null)
                return;

            contentPanel = (LinearLayout)dialog.findViewById(R.id.llContentPanel);
            titleView = (TextView)dialog.findViewById(R.id.tvTitle);
            messageView = (TextView)dialog.findViewById(R.id.tvMessage);
            iconView = (ImageView) dialog.findViewById(R.id.ivIcon);
            messageIconView = (ImageView) dialog.findViewById(R.id.ivMessageIcon);
            titleDividerView = dialog.findViewById(R.id.vTitleDivider);
            buttonPanelDividerView = dialog.findViewById(R.id.vButtonPanelDivider);

            // a custom content view, if any, replaces the message area
            View customView = weakDialog.createContentView(dialog);

            if(title != null) {
                titleView.setText(title);
            }

            // A non-null custom view first removes all existing children of contentPanel and is
            // then added at full size. message and messageIconDrawable are not applied in that
            // case.
            if (customView != null){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );

                contentPanel.removeAllViews();
                contentPanel.addView(customView, params);
            }else {
                if (message != null) {
                    messageView.setText(message);
                }

                // GONE rather than an empty image, so the icon takes no layout space.
                if(messageIconDrawable != null) {
                    messageIconView.setVisibility(View.VISIBLE);
                    messageIconView.setImageDrawable(messageIconDrawable);
                }else {
                    messageIconView.setVisibility(View.GONE);
                }
            }


            TypedArray attributes;
            TypedArray customAttributes;

            // The base theme is read first so that every field has a value before the overlay
            // pass.
            attributes = ThemeUtils.obtainAttributes(dialogContext,
                    themeResId,
                    R.styleable.tafDialog);

            readStyleAttributes(attributes);

            // The overlay pass assigns only the attributes present in the custom theme. Example:
            // if the base theme gives a red title color and the custom theme only a blue one,
            // titleTextColor ends blue while every other field keeps the base value.
            if(customThemeResId!=0){
                customAttributes = ThemeUtils.obtainAttributes(dialogContext,
                        customThemeResId,
                        R.styleable.tafDialog);
                readStyleAttributes(customAttributes);
            }else{
                // Aliasing lets the recycle step below tell whether a second array exists.
                customAttributes = attributes;
            }

            // Color and size are applied only when message is set. messageTextSize is in pixels,
            // matching COMPLEX_UNIT_PX.
            if(message != null) {
                messageView.setTextColor(messageTextColor);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
            }

            dialog.getWindow().setBackgroundDrawable(backgroundDrawable);
            buttonPanelDividerView.setBackgroundColor(buttonPanelDividerColor);

            // Type 0 uses the theme title colors. Any other type goes through
            // applyDialogTypeStyle, which for types 1 to 4 also sets iconDrawable, so the icon
            // check below must run after it.
            if(dialogType == 0) {
                titleView.setTextColor(titleTextColor);
                titleDividerView.setBackgroundColor(titleDividerColor);
            }else{
                applyDialogTypeStyle(attributes);
            }

            if(iconDrawable!=null){
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(iconDrawable);
            }else{
                iconView.setVisibility(View.GONE);
            }

            // With buttonCount 0, buttons are built from the texts set through the setters; with 1
            // or 2, fixed close or yes/no buttons are built.
            if(buttonCount == 0) {
                buildDefaultButtons(dialog, customAttributes);
            }else{
                buildCustomButtons(dialog, attributes);
            }

            // Recycled only when it is a separate array, so the base array is not recycled twice.
            if(customAttributes != attributes)
                customAttributes.recycle();

            attributes.recycle();

        }

        /**
         * Loops up to getIndexCount, which covers only the attributes the theme actually sets. An
         * absent attribute therefore leaves its field unchanged instead of resetting it to the 0
         * fallback.
         */
        private void readStyleAttributes(TypedArray attributes){
            int attr;
            for (int i = 0; i < attributes.getIndexCount(); i++) {
                attr = attributes.getIndex(i);
                if (attr == R.styleable.tafDialog_tafDialog_titleTextColor) {
                    titleTextColor = attributes.getColor(R.styleable.tafDialog_tafDialog_titleTextColor,0);
                }else if (attr == R.styleable.tafDialog_tafDialog_titleDividerColor) {
                    titleDividerColor = attributes.getColor(R.styleable.tafDialog_tafDialog_titleDividerColor,0);
                }else if (attr == R.styleable.tafDialog_tafDialog_buttonPanelDividerColor) {
                    buttonPanelDividerColor = attributes.getColor(R.styleable.tafDialog_tafDialog_buttonPanelDividerColor,0);
                }else if (attr == R.styleable.tafDialog_tafDialog_background) {
                    backgroundDrawable = attributes.getDrawable(R.styleable.tafDialog_tafDialog_background);
                }else if (attr == R.styleable.tafDialog_tafDialog_buttonTextColor) {
                    buttonTextColor = attributes.getColor(R.styleable.tafDialog_tafDialog_buttonTextColor, 0);
                }else if (attr == R.styleable.tafDialog_tafDialog_buttonDividerColor) {
                    buttonDividerColor = attributes.getColor(R.styleable.tafDialog_tafDialog_buttonDividerColor,0);
                }else if (attr == R.styleable.tafDialog_tafDialog_buttonBackgroundColorNormal) {
                    buttonNormalBackground
                            = new ColorDrawable(attributes.getColor(R.styleable.tafDialog_tafDialog_buttonBackgroundColorNormal,0));
                }else if (attr == R.styleable.tafDialog_tafDialog_buttonBackgroundColorPressed) {
                    buttonPressedBackground
                            = new ColorDrawable(attributes.getColor(R.styleable.tafDialog_tafDialog_buttonBackgroundColorPressed,0));
                }else if (attr == R.styleable.tafDialog_tafDialog_buttonBackgroundColorFocused) {
                    buttonFocusedBackground
                            = new ColorDrawable(attributes.getColor(R.styleable.tafDialog_tafDialog_buttonBackgroundColorFocused, 0));
                }else if (attr == R.styleable.tafDialog_tafDialog_messageTextColor) {
                    messageTextColor = attributes.getColor(R.styleable.tafDialog_tafDialog_messageTextColor,0);
                }else if (attr == R.styleable.tafDialog_tafDialog_messageTextSize) {
                    // The 16f fallback is never used here, since an index is returned only for
                    // attributes that are present. getDimension returns pixels, which are then
                    // passed to setTextSize as pixels.
                    messageTextSize = attributes.getDimension(R.styleable.tafDialog_tafDialog_messageTextSize, 16f);
                }
             }
        }

        /**
         * Replaces the title colors and icon with fixed resources for each type. For a type
         * outside 1 to 4 nothing is replaced, and the theme colors already read are applied.
         */
        private void applyDialogTypeStyle(TypedArray attributes){
            if(dialogType == 3) {
                titleTextColor = ResourceUtils.getColor(dialogContext, R.color.taf_dialogSuccess_title_tc);
                titleDividerColor = ResourceUtils.getColor(dialogContext, R.color.taf_dialogSuccess_titleDivider);
                iconDrawable = ResourceUtils.getDrawable(dialogContext, R.drawable.ic_alert_success_small);
            }else if(dialogType == 4){
                titleTextColor = ResourceUtils.getColor(dialogContext, R.color.taf_dialogError_title_tc);
                titleDividerColor = ResourceUtils.getColor(dialogContext, R.color.taf_dialogError_titleDivider);
                iconDrawable = ResourceUtils.getDrawable(dialogContext, R.drawable.ic_alert_error_small);
            }else if(dialogType == 1) {
                titleTextColor = ResourceUtils.getColor(dialogContext, R.color.taf_dialogInfo_title_tc);
                titleDividerColor = ResourceUtils.getColor(dialogContext, R.color.taf_dialogInfo_titleDivider);
                iconDrawable = ResourceUtils.getDrawable(dialogContext, R.drawable.ic_alert_info_small);
            }else if(dialogType == 2){
                titleTextColor = ResourceUtils.getColor(dialogContext, R.color.taf_dialogWarning_title_tc);
                titleDividerColor = ResourceUtils.getColor(dialogContext, R.color.taf_dialogWarning_titleDivider);
                iconDrawable = ResourceUtils.getDrawable(dialogContext, R.drawable.ic_alert_warning_small);
            }

            // Applied after the branch, so every nonzero type sets both title views.
            titleView.setTextColor(titleTextColor);
            titleDividerView.setBackgroundColor(titleDividerColor);
        }

        /**
         * Labels come from string resources, not from positiveButtonText or negativeButtonText.
         * For any buttonCount other than 1 or 2 the panel stays empty.
         */
        private void buildCustomButtons(final Dialog dialog, TypedArray attributes){
            final TafDefaultDialog weakDialog = dialogRef.get();
            if(weakDialog == null)
                return;


            createButtonBackground(attributes);

            Drawable dividerDrawable = createDividerDrawable(buttonDividerColor);

            LinearLayout buttonPanel = (LinearLayout)dialog.findViewById(R.id.llButtonPanel);
            LayoutInflater inflater = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // LinearLayout's setDividerDrawable exists from API 14 onward, hence the version
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                buttonPanel.setDividerDrawable(dividerDrawable);
            }


            Button btn;
            // The single button gets the positive id but acts as close: it notifies listeners of
            // dismissal and then dismisses.
            if(buttonCount ==1 ) {
                btn = (Button) inflater.inflate(R.layout.taf_default_dialog_button_view, buttonPanel, false);
                btn.setId(R.id.tafDefaultDialog_positiveButton);
                btn.setText(ResourceUtils.getString(dialogContext, R.string.tafDialog_close));
                btn.setTextColor(buttonTextColor);

                ViewHelper.setBackground(dialogContext, btn, createButtonBackground(attributes));

                btn.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         weakDialog.notifyDismissed(dialog);
                         dialog.dismiss();
                     }
                 });
                buttonPanel.addView(btn);
            }else if(buttonCount ==2 ){
                // The yes button calls notifyShown and leaves the dialog open; only the no button
                // below dismisses.
                btn = (Button) inflater.inflate(R.layout.taf_default_dialog_button_view, buttonPanel, false);
                btn.setId(R.id.tafDefaultDialog_positiveButton);
                btn.setText(ResourceUtils.getString(dialogContext,R.string.tafDialog_yes));
                btn.setTextColor(buttonTextColor);
                ViewHelper.setBackground(dialogContext, btn, createButtonBackground(attributes));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        weakDialog.notifyShown(dialog);
                    }
                });
                buttonPanel.addView(btn);

                // btn is reused for the second inflation, since the first button is already in the
                // panel.
                btn = (Button) inflater.inflate(R.layout.taf_default_dialog_button_view, buttonPanel, false);
                btn.setId(R.id.tafDefaultDialog_negativeButton);
                btn.setText(ResourceUtils.getString(dialogContext, R.string.tafDialog_no));

                btn.setTextColor(buttonTextColor);
                ViewHelper.setBackground(dialogContext, btn, createButtonBackground(attributes));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        weakDialog.notifyDismissed(dialog);
                        dialog.dismiss();
                    }
                });
                buttonPanel.addView(btn);
            }

        }

        /**
         * Adds buttons only for non-null texts, negative first and positive second. If both texts
         * are null the panel stays empty.
         */
        private void buildDefaultButtons(Dialog dialog, TypedArray attributes){

            createButtonBackground(attributes);

            Drawable dividerDrawable = createDividerDrawable(buttonDividerColor);

            LinearLayout buttonPanel = (LinearLayout)dialog.findViewById(R.id.llButtonPanel);
            LayoutInflater inflater = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                buttonPanel.setDividerDrawable(dividerDrawable);
            }

            if(negativeButtonText != null) {
                Button btn = (Button) inflater.inflate(R.layout.taf_default_dialog_button_view, buttonPanel, false);
                btn.setId(R.id.tafDefaultDialog_negativeButton);
                btn.setText(negativeButtonText);
                btn.setTextColor(buttonTextColor);
                // Each button gets its own StateListDrawable built from the three shared
                // ColorDrawable fields.
                ViewHelper.setBackground(dialogContext, btn, createButtonBackground(attributes));
                btn.setOnClickListener(negativeListener);
                buttonPanel.addView(btn);
            }

            if(positiveButtonText != null) {
                Button btn = (Button) inflater.inflate(R.layout.taf_default_dialog_button_view, buttonPanel, false);
                btn.setId(R.id.tafDefaultDialog_positiveButton);
                btn.setText(positiveButtonText);
                btn.setTextColor(buttonTextColor);
                ViewHelper.setBackground(dialogContext, btn, createButtonBackground(attributes));
                btn.setOnClickListener(positiveListener);
                buttonPanel.addView(btn);
            }

        }

        /**
         * States are matched in the order they are added and the first match wins, so a button
         * that is both pressed and focused shows the pressed color. WILD_CARD matches any state
         * and must stay last, or it would shadow the others.
         */
        private StateListDrawable createButtonBackground(TypedArray attributes){
            StateListDrawable buttonDrawable = new StateListDrawable();


            buttonDrawable.addState(new int[] { android.R.attr.state_pressed },
                    buttonPressedBackground);
            buttonDrawable.addState(new int[] { android.R.attr.state_focused },
                    buttonFocusedBackground);
            buttonDrawable.addState(StateSet.WILD_CARD, buttonNormalBackground);
            return buttonDrawable;
        }


        /**
         * mutate gives this drawable its own state, so setColor does not recolor other users of
         * the same divider resource. The resource must be a shape for the GradientDrawable cast to
         * succeed.
         */
        private Drawable createDividerDrawable(int color){

            GradientDrawable drawable =
                    (GradientDrawable)dialogContext.getResources().getDrawable(R.drawable.taf_default_dialog_button_divider).mutate();

            drawable.setColor(color);
            return drawable;
        }

        /**
         * Uses 85 percent of each screen dimension. Example: a 1080 x 1920 screen gives a 918 x
         * 1632 window, since 1080 * 0.85 = 918 and 1920 * 0.85 = 1632 after truncation to int.
         */
        void sizeWindow(Dialog dialog){
            final int screenWidth = AppConfig.getScreenWidth(dialogContext);
            final int screenHeight = AppConfig.getScreenHeight(dialogContext);
            int marginRatio = 85;

            int dialogWidth = (int)(screenWidth * (marginRatio / 100f));
            int dialogHeight = (int)(screenHeight * (marginRatio / 100f));

            dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        }

        /**
         * Forwards to the outer dialog's shown hook only while dialogRef is set and its target
         * still exists. WebPageDialog uses this hook to start loading its page.
         */
        @Override
        public void dispatchShown(Dialog dialog){
            if(dialogRef!= null) {
                TafDefaultDialog weakDialog = dialogRef.get();
                if(weakDialog!=null)
                    weakDialog.onDialogShown(dialog);
            }
        }

        /**
         * Uses the same guards as dispatchShown. onCleanup is where subclasses release views such
         * as a WebView.
         */
        @Override
        public void dispatchCleanup() {
            if(dialogRef != null) {
                TafDefaultDialog weakDialog = dialogRef.get();
                if(weakDialog!=null)
                    weakDialog.onCleanup();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes nothing; the Parcel constructor shows what a restored builder contains.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public static final Parcelable.Creator<DefaultDialogBuilder> CREATOR
                = new Parcelable.Creator<DefaultDialogBuilder>() {
            @Override
            public DefaultDialogBuilder createFromParcel(Parcel in) {
                return new DefaultDialogBuilder(in);
            }

            @Override
            public DefaultDialogBuilder[] newArray(int size) {
                return new DefaultDialogBuilder[size];
            }
        };
    }



    /**
     * All callbacks are empty, so a listener overrides only the events it needs.
     */
    public static class DialogListener {
        public void onCreated(Dialog dialog){}
        public void onShown(Dialog dialog){}
        public void onDismissed(Dialog dialog){}
    }

    /**
     * Runs from setupDialog before the content layout is set.
     */
    protected void onDialogCreated(Dialog dialog){}

    /**
     * Returning a view replaces the standard message area. bindViews calls this before it reads
     * dialogType and the button settings, so setters called inside take effect for the same
     * dialog.
     */
    protected View createContentView(Dialog dialog) { return null; }

    /**
     * Called when the dialog is shown.
     * @param dialog
     */

    public void onDialogShown(Dialog dialog){}

    public void onCleanup(){}

    /**
     * Each notify method calls the matching DialogListener callback on every listener, passing the
     * same Dialog.
     */
    public void notifyCreated(Dialog dialog){
        for(DialogListener listener : listeners){
            listener.onCreated(dialog);
        }
    }

    public void notifyShown(Dialog dialog){
        for(DialogListener listener : listeners){
            listener.onShown(dialog);
        }
    }
    public void notifyDismissed(Dialog dialog){
        for(DialogListener listener : listeners){
            listener.onDismissed(dialog);
        }
    }
}
