package ch.swift.engine.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.swift.engine.model.Test;

import com.nastylion.itheorie.R;

import java.util.List;

/**
 * Tests as tiles (ui_tile_base): the date in the given text view, below it the percent reached
 * and whether the test is open, passed or failed, in the test's colour.
 */
public class TestAdapter extends TileAdapter<Test> {

    private final int mTextViewId;

    public TestAdapter(Context context, int textViewId, List<Test> items) {
        super(context, textViewId, R.layout.ui_test_row, items);
        mTextViewId = textViewId;
    }

    @Override
    protected void bind(View tile, Test test) {
        ((TextView) tile.findViewById(mTextViewId)).setText(DateUtils.formatDateTime(getContext(), test.getCreated(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
        ((TextView) tile.findViewById(R.id.test_percent)).setText(
                getContext().getString(R.string.view_percent, (int) Math.round(test.getPercent() * 100)));
        TextView state = (TextView) tile.findViewById(R.id.test_state);
        state.setText(!test.getIsCompleted() ? R.string.view_test_open
                : (test.isPassed() ? R.string.view_test_passed : R.string.view_test_failed));
        state.setTextColor(ContextCompat.getColor(getContext(), test.color()));
    }
}
