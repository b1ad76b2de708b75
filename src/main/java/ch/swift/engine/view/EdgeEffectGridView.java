package ch.swift.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView used for tile grids; TileViewModel.setGridHeight sizes it to its items.
 */
public class EdgeEffectGridView extends GridView {

    public EdgeEffectGridView(Context context) {
        super(context);
    }

    public EdgeEffectGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EdgeEffectGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
