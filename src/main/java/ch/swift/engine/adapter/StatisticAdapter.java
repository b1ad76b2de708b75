/*
 * Shows categories as ArrayAdapter tiles built from two layouts. On first inflation the row layout
 * is placed inside the tile's content area. On every getView the name, a MultiProcessBar fed with
 * five counts and a rounded percentage are bound again. The counts are only as current as the
 * category's last updatePercentage.
 */
package ch.swift.engine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.swift.engine.model.Category;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.view.MultiProcessBar;

import com.nastylion.itheorie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories as tiles: the tile layout shows the name, the row layout inside it the answer states
 * of the category's questions (as last counted by Category.updatePercentage) and its percentage.
 */
public class StatisticAdapter extends ArrayAdapter<Category> {

    private final int mTileLayout;
    private final int mRowLayout;

    public StatisticAdapter(Context context, int tileLayout, List<Category> items, int rowLayout) {
        // The list is copied, so clear and addAll in setItems never change the caller's list; a
        // null list starts the adapter empty.
        super(context, tileLayout, R.id.tile_text, items != null ? new ArrayList<>(items) : new ArrayList<Category>());
        mTileLayout = tileLayout;
        mRowLayout = rowLayout;
    }

    public void setItems(List<Category> items) {
        // With notifying off, clear and addAll do not each refresh the list; the single
        // notifyDataSetChanged below does that and also turns the flag back on in ArrayAdapter.
        setNotifyOnChange(false);
        clear();
        if (items != null) {
            addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tile = convertView;
        if (tile == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            tile = inflater.inflate(mTileLayout, parent, false);
            // This happens only for a fresh tile; a recycled convertView already holds the row
            // layout, and inflating it again would nest a second copy.
            inflater.inflate(mRowLayout, (ViewGroup) tile.findViewById(R.id.tile_content), true);
        }
        // The progress bar takes five counts: correct several times, correct, wrong, wrong several
        // times, and the total.
        Category category = getItem(position);
        ((TextView) tile.findViewById(R.id.tile_text)).setText(category.getName());
        ((MultiProcessBar) tile.findViewById(R.id.progressBar)).setProgress(
                category.getCount(QuestionDao.NUMBER_TYPE.correctMultiple),
                category.getCount(QuestionDao.NUMBER_TYPE.correct),
                category.getCount(QuestionDao.NUMBER_TYPE.wrong),
                category.getCount(QuestionDao.NUMBER_TYPE.wrongMultiple),
                category.getCount(QuestionDao.NUMBER_TYPE.all));
        ((TextView) tile.findViewById(R.id.tile_percent)).setText(
                getContext().getString(R.string.view_percent, Math.round(category.getPercentage() * 100)));
        // getPercentage lies in 0..1 and is rounded to a whole percent; for example, 0.456 shows
        // as 46.
        return tile;
    }
}
