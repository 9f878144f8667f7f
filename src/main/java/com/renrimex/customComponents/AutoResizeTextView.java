package com.renrimex.customComponents;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, one pixel at a time from the size last set, until the text
 * fits its box (and its line limit, if it has one).
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 8;

    private float maxTextSize;
    private boolean resizing;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!resizing) {
            maxTextSize = getTextSize();
            requestLayout();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0 || getText().length() == 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            if (layout.getHeight() <= height && (getMaxLines() < 0 || layout.getLineCount() <= getMaxLines())) {
                break;
            }
            size -= 1;
        }
        resizing = true;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        resizing = false;
    }
}
