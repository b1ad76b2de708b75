/*
 * Pager view that can turn off user swiping and stretch or shrink page-change animations. Both
 * constructors call postInitViewPager, which uses reflection to swap ViewPager's private mScroller
 * for a ScrollerCustomDuration. That scroller is built on ViewPager's own static interpolator, so
 * the easing curve stays the same while each duration passed to startScroll is scaled by a factor,
 * 1.5 unless changed. swipeEnabled gates both touch overrides, so with it false the pager ignores
 * drags.
 */
package androidx.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class SmoothViewPager extends EdgeEffectViewPager {

    /**
     * When false, both touch overrides return false, so the pager neither intercepts a drag from
     * its children nor consumes one itself.
     */
    private boolean swipeEnabled = true;

    public SmoothViewPager(Context context) {
        super(context);
        postInitViewPager();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    private ScrollerCustomDuration mScroller = null;

    /**
     * Override the Scroller instance with our own class so we can change the duration
     */
    private void postInitViewPager() {
        try {
            // getDeclaredField finds only fields declared on the exact class given, which is why
            // the lookup uses ViewPager.class rather than getClass().
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // sInterpolator is static, so get(null) reads it without an instance; reusing it keeps
            // ViewPager's easing and changes only the timing.
            mScroller = new ScrollerCustomDuration(getContext(),
                    (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
        }
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        mScroller.setScrollDurationFactor(scrollFactor);
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public class ScrollerCustomDuration extends Scroller {
        /**
         * Multiplier for every scroll duration: 1.5 makes page animations half again as long, and
         * values below 1 shorten them.
         */
        private double mScrollFactor = 1.5;

        public ScrollerCustomDuration(Context context) {
            super(context);
        }

        public ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Create a scroller with the given duration factor
         */
        public ScrollerCustomDuration(Context context, double scrollFactor) {
            super(context);
            this.mScrollFactor = scrollFactor;
        }

        public void setScrollDurationFactor(double scrollFactor) {
            this.mScrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(
                int startX,
                int startY,
                int dx,
                int dy,
                int duration
        ) {
            // Example: ViewPager asks for 400 ms and the factor 1.5 gives 600 ms; the int cast
            // truncates, so 401 becomes 601, not 602.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }
    }
}
