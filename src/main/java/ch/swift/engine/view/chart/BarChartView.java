/*
 * Draws a chart from the ChartDataDelegate given to setDelegate. onDraw hands off to drawChart,
 * which keeps text rows free for an optional title above and slot labels below. It then splits the
 * series into bar and line series by type, draws the bars in equal slots and draws the lines
 * across the full width. Bar heights and line positions go through fraction, which clamps value /
 * max to 0..1. Any exception from the delegate while drawing is caught, so the chart stays partly
 * drawn until the next invalidate.
 */
package ch.swift.engine.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart drawn from a ChartDataDelegate: every "bar" series fills getFullBarCount() slots side
 * by side (slots past getValueCount are drawn faded), every "line" series is a horizontal line
 * with its label (the goal). Heights are value / getValueMax.
 */
public class BarChartView extends View {

    private static final String TYPE_BAR = "bar";
    /**
     * Alpha out of 255, used for slots past a bar series' value count.
     */
    private static final int FADED_ALPHA = 60;

    private ChartDataDelegate mDelegate;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartView(Context context) {
        super(context);
        init();
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.view_chart_text_size));
        mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.view_chart_text));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The stroke width only affects drawLine; the bars use drawRect with the paint's default
        // fill style.
        mPaint.setStrokeWidth(getResources().getDimension(R.dimen.view_chart_line_width));
    }

    public void setDelegate(ChartDataDelegate delegate) {
        mDelegate = delegate;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height comes from a resource, and resolveSize lets the parent's limit shrink it.
        int height = getResources().getDimensionPixelSize(R.dimen.view_chart_height);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDelegate == null) {
            return;
        }
        try {
            drawChart(canvas);
        } catch (Exception e) {
            // The delegate's data may not be loaded yet; the next invalidate draws it.
            if (Config.getInstance().getIsLogging()) {
                Log.i(BarChartView.class.getName(), "Chart not drawn: " + e);
            }
        }
    }

    private void drawChart(Canvas canvas) {
        // The text size serves as the height of one text row in the layout below.
        float textHeight = mTextPaint.getTextSize();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + textHeight;
        // bottom leaves 1.5 rows free for the slot labels, whose baseline sits 1.2 rows below it.
        float bottom = getHeight() - getPaddingBottom() - textHeight * 1.5f;

        String title = mDelegate.getChartTitle();
        if (title != null) {
            canvas.drawText(title, (left + right) / 2f, getPaddingTop() + textHeight, mTextPaint);
            // With a title, the plot starts another 1.5 rows lower, so tall bars don't run into
            // the title.
            top += textHeight * 1.5f;
        }
        // A view too small for the reserved text rows draws nothing beyond the title.
        if (bottom <= top || right <= left) {
            return;
        }

        List<Integer> bars = new ArrayList<>();
        List<Integer> lines = new ArrayList<>();
        // The slot count is the larger of getFullBarCount and the longest bar series. Example: a
        // full count of 7 and a bar series of 5 values give 7 slots, and slots 5 and 6 are drawn
        // faded.
        int slots = mDelegate.getFullBarCount();
        for (int s = 0; s < mDelegate.getSeriesCount(); s++) {
            if (TYPE_BAR.equals(mDelegate.getSeriesType(s))) {
                bars.add(s);
                slots = Math.max(slots, mDelegate.getValueCount(s));
            } else {
                lines.add(s);
            }
        }

        float chartHeight = bottom - top;
        if (slots > 0 && bars.size() > 0) {
            // Each slot keeps 15% padding on both sides, and the middle 70% is split among the bar
            // series. Example: width 700 and 7 slots give 100 px slots; with 2 bar series, each
            // bar is 35 px wide and the first starts 15 px into the slot.
            float slotWidth = (right - left) / slots;
            float barWidth = slotWidth * 0.7f / bars.size();
            for (int i = 0; i < slots; i++) {
                float x = left + i * slotWidth + slotWidth * 0.15f;
                for (int b = 0; b < bars.size(); b++) {
                    int s = bars.get(b);
                    float h = chartHeight * fraction(mDelegate.getValue(s, i), mDelegate.getValueMax(s));
                    // setColor resets the alpha to the colour's own, so the faded alpha set below
                    // lasts only for this one rectangle.
                    mPaint.setColor(ContextCompat.getColor(getContext(), mDelegate.getValueColor(s, i)));
                    // getValue is still called for these indices. The delegate must answer them,
                    // or the catch in onDraw stops the drawing.
                    if (i >= mDelegate.getValueCount(s)) {
                        mPaint.setAlpha(FADED_ALPHA);
                    }
                    canvas.drawRect(x + b * barWidth, bottom - h, x + (b + 1) * barWidth, bottom, mPaint);
                }
                // Slot labels come from the first bar series only, centred under the slot.
                String label = mDelegate.getValueLabel(bars.get(0), i);
                if (label != null) {
                    canvas.drawText(label, left + (i + 0.5f) * slotWidth, bottom + textHeight * 1.2f, mTextPaint);
                }
            }
        }

        for (int s : lines) {
            for (int j = 0; j < mDelegate.getValueCount(s); j++) {
                // y is measured up from bottom. A value at or above max sits at top; zero or NaN
                // sits at bottom.
                float y = bottom - chartHeight * fraction(mDelegate.getValue(s, j), mDelegate.getValueMax(s));
                int color = ContextCompat.getColor(getContext(), mDelegate.getValueColor(s, j));
                mPaint.setColor(color);
                canvas.drawLine(left, y, right, y, mPaint);
                String label = mDelegate.getValueLabel(s, j);
                if (label != null) {
                    // The label is right-aligned at the right edge, just above the line, in the
                    // line's colour. Align and colour are restored afterwards because the slot
                    // labels rely on the centred default.
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    int textColor = mTextPaint.getColor();
                    mTextPaint.setColor(color);
                    canvas.drawText(label, right, y - textHeight * 0.3f, mTextPaint);
                    mTextPaint.setColor(textColor);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                }
            }
        }
    }

    private static float fraction(double value, double max) {
        if (max <= 0 || Double.isNaN(value)) {
            return 0;
        }
        // Example: value 15 with max 10 clamps to 1, and value -3 clamps to 0. A max of zero or
        // less returns 0 before the division.
        return (float) Math.max(0, Math.min(1, value / max));
    }
}
