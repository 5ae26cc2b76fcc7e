package com.jalvolin.carsystem.utils.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A menu of the FloatingActionButtons it holds in the layout, shown and hidden by its own main
 * button, which it adds last.
 */
public class FloatingActionMenu extends LinearLayout {

    private static final String OPEN_LABEL = "Menu";
    private static final String CLOSE_LABEL = "Close";

    private FloatingActionButton menuButton;
    private boolean opened = false;
    private boolean closedOnTouchOutside = false;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuButton = new FloatingActionButton(getContext());
        menuButton.setText(OPEN_LABEL);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) {
                    close(true);
                } else {
                    open();
                }
            }
        });
        addView(menuButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setItemsVisibility(View.GONE);
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    public void open() {
        setItemsVisibility(View.VISIBLE);
        menuButton.setText(CLOSE_LABEL);
        opened = true;
    }

    /**
     * Hides the menu's buttons; the change is immediate whether or not it is animated.
     */
    public void close(boolean animate) {
        setItemsVisibility(View.GONE);
        menuButton.setText(OPEN_LABEL);
        opened = false;
    }

    private void setItemsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != menuButton) {
                child.setVisibility(visibility);
            }
        }
    }

    /**
     * Touches that reach the menu itself missed its buttons: while open they close it, while
     * closed they pass on to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (opened && closedOnTouchOutside) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                close(true);
            }
            return true;
        }
        return false;
    }
}
