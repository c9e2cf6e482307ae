package com.privenex.lockeye.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.privenex.lockeye2.R;

/**
 * Shows the lock state in words and colour; a click asks for the opposite state.
 */
public class ActivationButton extends Button {
    private boolean active = false;

    public ActivationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(boolean active) {
        this.active = active;
        setText(active ? R.string.uiActivation_stateActive : R.string.uiActivation_stateInactive);
        setBackgroundColor(getContext().getColor(active ? R.color.activation_active : R.color.activation_inactive));
    }

    public boolean isActivationRequested() {
        return !active;
    }
}
