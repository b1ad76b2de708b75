/*
 * Draws a horizontal progress bar. setProgress stores four answer counts and a total. onDraw
 * paints the not-answered colour across the whole padded area, then lays the four segments over it
 * from left to right, each width * value / total wide. setTextShown makes onMeasure use a taller
 * height and labels each segment whose percentage fits inside it. init reads the colours once, in
 * the same order as mValues.
 */
package ch.swift.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nastylion.itheorie.R;

/**
 * Horizontal bar of stacked segments: correct multiple, correct, wrong, wrong multiple, each as
 * its share of the total; the rest (not answered) stays in the background colour. With the text
 * shown, each segment wide enough carries its percentage.
 */
public class MultiProcessBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    /**
     * Indices match mValues: 0 correct multiple, 1 correct, 2 wrong, 3 wrong multiple. init and
     * setProgress must keep this order.
     */
    private final int[] mColors = new int[4];
    private final int[] mValues = new int[4];
    private int mTotal;
    private boolean mTextShown;

    public MultiProcessBar(Context context) {
        super(context);
        init();
    }

    public MultiProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiProcessBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mColors[0] = ContextCompat.getColor(getContext(), R.color.view_progress_correct_multiple);
        mColors[1] = ContextCompat.getColor(getContext(), R.color.view_progress_correct);
        mColors[2] = ContextCompat.getColor(getContext(), R.color.view_progress_wrong);
        mColors[3] = ContextCompat.getColor(getContext(), R.color.view_progress_wrong_multiple);
        mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.view_progress_text));
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.view_progress_text_size));
    }

    public void setTextShown(boolean textShown) {
        mTextShown = textShown;
        // requestLayout is needed because the measured height depends on mTextShown; invalidate
        // alone would redraw at the old height.
        requestLayout();
        invalidate();
    }

    public void setProgress(int correctMultiple, int correct, int wrong, int wrongMultiple, int total) {
        mValues[0] = correctMultiple;
        mValues[1] = correct;
        mValues[2] = wrong;
        mValues[3] = wrongMultiple;
        mTotal = total;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getResources().getDimensionPixelSize(
                mTextShown ? R.dimen.view_progress_height_text : R.dimen.view_progress_height);
        // Width takes what the parent offers. The height asks for the resource dimension, but
        // resolveSize lets an exact or at-most spec cut it down.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();

        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.view_progress_not_answered));
        canvas.drawRect(left, top, left + width, bottom, mPaint);
        // With no total there are no shares to compute. Returning here also avoids dividing by
        // zero and leaves only the background.
        if (mTotal <= 0) {
            return;
        }

        for (int i = 0; i < mValues.length; i++) {
            // Empty or negative counts draw nothing, take no width and get no 0% label.
            if (mValues[i] <= 0) {
                continue;
            }
            // width is a float, so this is float division, not integer division. Example: width
            // 300, value 5, total 20 gives a 75 px segment.
            float segment = width * mValues[i] / mTotal;
            mPaint.setColor(mColors[i]);
            canvas.drawRect(left, top, left + segment, bottom, mPaint);

            if (mTextShown) {
                // Example: 5 of 20 gives 100f * 5 / 20 = 25.0, which rounds to "25%".
                String text = Math.round(100f * mValues[i] / mTotal) + "%";
                mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
                // The label is drawn only when its measured width is less than the segment's. It
                // is centred horizontally, and its baseline is set so the text bounds sit in the
                // vertical middle.
                if (mTextBounds.width() < segment) {
                    canvas.drawText(text, left + (segment - mTextBounds.width()) / 2f,
                            (top + bottom + mTextBounds.height()) / 2f, mTextPaint);
                }
            }
            // The next segment starts where this one ended, so the segments stack.
            left += segment;
        }
    }
}
