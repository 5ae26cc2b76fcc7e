/*
 * Gives a plain button a background that switches between two colours while pressed; each colour
 * setter resolves a colour resource and rebuilds the background at once.
 */
package com.jalvolin.carsystem.utils.floatingactionmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button of a FloatingActionMenu; it shows its text as its label and takes its normal and
 * pressed background colours from resources.
 */
public class FloatingActionButton extends Button {

    private int colorNormal;
    private int colorPressed;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.buttonStyle);
        // Framework colours serve as defaults until the setters replace them.
        colorNormal = getResources().getColor(android.R.color.darker_gray);
        colorPressed = getResources().getColor(android.R.color.background_dark);
        updateBackground();
    }

    public void setColorNormalResId(int colorResId) {
        colorNormal = getResources().getColor(colorResId);
        updateBackground();
    }

    public void setColorPressedResId(int colorResId) {
        colorPressed = getResources().getColor(colorResId);
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        // The pressed entry must come first: StateListDrawable uses the first matching entry, and
        // the empty state set matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorPressed));
        background.addState(new int[]{}, new ColorDrawable(colorNormal));
        // Replaces any background set by the layout or style.
        setBackground(background);
    }
}
