/*
 * Hides and shows the system bars (status bar, and the navigation bar when asked) around an
 * anchor view, and tells a listener when they appear or disappear.
 */
package ch.swift.engine.activity.util;

import android.app.Activity;
import android.view.View;

/**
 * The show, hide and test flags are worked out once in the constructor. mVisible follows the last
 * state the system reported, so toggle chooses correctly only after setup has been called.
 */
public class SystemUiHider {

    /**
     * Hides the status bar.
     */
    public static final int FLAG_FULLSCREEN = 0x2;

    /**
     * Hides the navigation bar as well; includes FLAG_FULLSCREEN.
     */
    public static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN | 0x4;

    private final View mAnchorView;
    private final int mShowFlags;
    private final int mHideFlags;
    /**
     * Bits whose presence in a reported visibility means the bars are hidden: low profile always,
     * and hidden navigation when that was asked for.
     */
    private final int mTestFlags;
    /**
     * Stays true until the first visibility callback arrives.
     */
    private boolean mVisible = true;
    private OnVisibilityChangeListener mOnVisibilityChangeListener;

    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(anchorView, flags);
    }

    private SystemUiHider(View anchorView, int flags) {
        mAnchorView = anchorView;
        // Both flag sets keep the stable and layout flags, so the content keeps its place while
        // the bars come and go.
        int showFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        int testFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if ((flags & FLAG_FULLSCREEN) != 0) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // Both bits are required, because FLAG_HIDE_NAVIGATION includes FLAG_FULLSCREEN. Example:
        // flags 0x4 gives 0x4 & 0x6 = 0x4, which isn't 0x6, so the navigation stays, and the
        // status bar stays too.
        if ((flags & FLAG_HIDE_NAVIGATION) == FLAG_HIDE_NAVIGATION) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            testFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        mShowFlags = showFlags;
        mHideFlags = hideFlags;
        mTestFlags = testFlags;
    }

    /**
     * Starts following the system bars; call once after getInstance.
     */
    public void setup() {
        mAnchorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            // Example: with FLAG_HIDE_NAVIGATION, a reported visibility that has HIDE_NAVIGATION
            // set makes mVisible false.
            mVisible = (visibility & mTestFlags) == 0;
            if (mOnVisibilityChangeListener != null) {
                mOnVisibilityChangeListener.onVisibilityChange(mVisible);
            }
        });
    }

    public void hide() {
        // mVisible changes only when the system reports back through the listener from setup.
        mAnchorView.setSystemUiVisibility(mHideFlags);
    }

    public void toggle() {
        // Hides while the bars were last reported visible, and shows them otherwise.
        mAnchorView.setSystemUiVisibility(mVisible ? mHideFlags : mShowFlags);
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        // Passing null stops the notifications.
        mOnVisibilityChangeListener = listener;
    }

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }
}
