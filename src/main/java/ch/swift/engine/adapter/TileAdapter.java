package ch.swift.engine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nastylion.itheorie.R;

import java.util.List;

/**
 * Base of the lists whose rows are tiles (ui_tile_base): each tile holds the given row layout in
 * its content area, and bind fills a tile with its item.
 */
public abstract class TileAdapter<T> extends ArrayAdapter<T> {

    private final int mRowLayout;

    public TileAdapter(Context context, int textViewId, int rowLayout, List<T> items) {
        super(context, R.layout.ui_tile_base, textViewId, items);
        mRowLayout = rowLayout;
    }

    /**
     * A new tile with the row layout in its content area.
     */
    public static View inflateTile(Context context, int rowLayout, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View tile = inflater.inflate(R.layout.ui_tile_base, parent, false);
        inflater.inflate(rowLayout, (ViewGroup) tile.findViewById(R.id.tile_content), true);
        return tile;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tile = convertView != null ? convertView : inflateTile(getContext(), mRowLayout, parent);
        bind(tile, getItem(position));
        return tile;
    }

    protected abstract void bind(View tile, T item);
}
