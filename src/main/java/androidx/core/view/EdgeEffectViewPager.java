package androidx.core.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager base of SmoothViewPager; it keeps the platform edge effect of ViewPager and adds
 * nothing else.
 */
public class EdgeEffectViewPager extends ViewPager {

    public EdgeEffectViewPager(Context context) {
        super(context);
    }

    public EdgeEffectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
