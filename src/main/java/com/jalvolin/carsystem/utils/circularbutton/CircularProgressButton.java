/*
 * Draws the button's state over its normal look. setProgress picks the text and requests a redraw,
 * and onDraw reads progress to choose the frame width and colour and the mark inside. In
 * indeterminate mode every frame advances spinAngle and schedules the next one, so the ring keeps
 * turning until progress leaves 1 to 99.
 */
package com.jalvolin.carsystem.utils.circularbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button whose progress shows its state: 0 idle, 100 complete, -1 error, 1 to 99 in progress.
 * Idle shows the idle text in a plain frame, complete the complete text in a thick frame with a
 * check mark, error the error text in a red frame with a cross, and progress a ring in place of
 * the text (spinning after setIndeterminateProgressMode(true)).
 */
public class CircularProgressButton extends Button {

    private static final int IDLE_STATE_PROGRESS = 0;
    private static final int SUCCESS_STATE_PROGRESS = 100;
    private static final int ERROR_STATE_PROGRESS = -1;

    private static final float STROKE_WIDTH_DP = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * The screen density turns STROKE_WIDTH_DP into pixels.
     */
    private final float density;

    private CharSequence idleText;
    private CharSequence completeText;
    private CharSequence errorText;
    private int strokeColor = Color.DKGRAY;
    private boolean indeterminateProgressMode;
    private int progress = IDLE_STATE_PROGRESS;
    private float spinAngle;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        // All three texts start as the text from the layout, so any text not set later shows that
        // text.
        idleText = getText();
        completeText = idleText;
        errorText = idleText;
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The text setters only store the text; what is shown changes at the next setProgress call.
     */
    public void setIdleText(String text) {
        idleText = text;
    }

    public void setCompleteText(String text) {
        completeText = text;
    }

    public void setErrorText(String text) {
        errorText = text;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    /**
     * Takes effect at the next draw, since this setter does not call invalidate.
     */
    public void setIndeterminateProgressMode(boolean indeterminate) {
        indeterminateProgressMode = indeterminate;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progress == IDLE_STATE_PROGRESS) {
            setText(idleText);
        } else if (progress == SUCCESS_STATE_PROGRESS) {
            setText(completeText);
        } else if (progress == ERROR_STATE_PROGRESS) {
            setText(errorText);
        } else {
            // The text is cleared while in progress, so the ring is not drawn over it.
            setText("");
        }
        invalidate();
    }

    /**
     * Only 1 to 99 count as progress; a value such as 150 or -5 matches no state, so it shows a
     * blank text and the plain frame.
     */
    private boolean isInProgress() {
        return progress > IDLE_STATE_PROGRESS && progress < SUCCESS_STATE_PROGRESS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = STROKE_WIDTH_DP * density;
        // With density 2 the stroke is 4 px, and the complete state doubles it to 8 px.
        paint.setStrokeWidth(progress == SUCCESS_STATE_PROGRESS ? 2 * stroke : stroke);
        paint.setColor(progress == ERROR_STATE_PROGRESS ? Color.RED : strokeColor);
        // Insetting the frame by a full stroke keeps the centred stroke inside the view.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawRect(bounds, paint);

        float h = getHeight();
        if (isInProgress()) {
            // The ring's diameter is two thirds of the height: a 90 px tall button gives a 60 px
            // ring centred in the view.
            float radius = h / 3;
            bounds.set(getWidth() / 2f - radius, h / 2 - radius, getWidth() / 2f + radius, h / 2 + radius);
            paint.setColor(getCurrentTextColor());
            if (indeterminateProgressMode) {
                canvas.drawArc(bounds, spinAngle, 270, false, paint);
                // At 8 degrees per frame the 270-degree arc makes a full turn every 45 frames.
                spinAngle = (spinAngle + 8) % 360;
                // Redraws are requested only from this branch, so the spinning stops once progress
                // leaves 1 to 99.
                postInvalidateOnAnimation();
            } else {
                // The arc starts at the top (-90 degrees) and grows clockwise: progress 25 sweeps
                // 360 * 25 / 100 = 90 degrees.
                canvas.drawArc(bounds, -90, 360f * progress / SUCCESS_STATE_PROGRESS, false, paint);
            }
        } else if (progress == SUCCESS_STATE_PROGRESS) {
            // check mark at the left edge
            canvas.drawLine(h * 0.3f, h * 0.5f, h * 0.45f, h * 0.65f, paint);
            // Both strokes share the point (0.45h, 0.65h), so they join into one mark, and scaling
            // by the height keeps its shape at any size.
            canvas.drawLine(h * 0.45f, h * 0.65f, h * 0.75f, h * 0.35f, paint);
        } else if (progress == ERROR_STATE_PROGRESS) {
            // cross at the left edge
            canvas.drawLine(h * 0.35f, h * 0.35f, h * 0.65f, h * 0.65f, paint);
            // The two diagonals cross at (0.5h, 0.5h).
            canvas.drawLine(h * 0.65f, h * 0.35f, h * 0.35f, h * 0.65f, paint);
        }
    }
}
