/*
 * Both onTextChanged and onSizeChanged lead to refitText. refitText measures the text with a copy
 * of the view's paint and steps down from the layout size one pixel at a time until the text fits
 * or the minimum is reached. The chosen size is then set in pixels.
 */
package com.telvodor.taxiexplorer.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line text that shrinks until it fits the view's width, down to MIN_TEXT_SIZE_SP. The
 * size set in the layout is the largest used.
 */
public class AutofitTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8.0f;
    /**
     * How much each try lowers the size, in pixels. The loop runs at most about (max − min) /
     * STEP_PX times.
     */
    private static final float STEP_PX = 1.0f;

    private final Paint testPaint = new Paint();
    /**
     * Taken in init from the size the layout set, before any refit lowers it. Every refit starts
     * again from this value, so text can grow back after being shrunk.
     */
    private float maxTextSize;

    public AutofitTextView(Context context) {
        super(context);
        init();
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // getWidth is 0 before layout, so text set early is skipped here and fitted later by
        // onSizeChanged.
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height alone does not affect the fit, so it does not trigger a refit.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }

    private void refitText(String text, int viewWidth) {
        // maxTextSize is still 0 while the super constructor sets the first text.
        if (viewWidth <= 0 || maxTextSize <= 0) {
            return;
        }
        int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // The copy is measured at trial sizes, so the paint used for drawing is not changed during
        // the loop.
        testPaint.set(getPaint());
        float size = maxTextSize;
        testPaint.setTextSize(size);
        // For example, with a maximum of 20 px, a minimum of 16 px and 100 px of room, text that
        // measures 120 px at 20 px is tried at 19, 18 and so on. It stops at the first size that
        // fits, or at 16.
        while (size > minTextSize && testPaint.measureText(text) > availableWidth) {
            // Math.max keeps the last step from going below the minimum. With a minimum of 16.5
            // and a size of 17, the next size is 16.5, not 16.
            size = Math.max(minTextSize, size - STEP_PX);
            testPaint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
