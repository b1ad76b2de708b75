/*
 * Touch listener for a ListView that lets the user swipe a row sideways to dismiss it: the row
 * follows the finger and fades; let go past half its width (or flung sideways) it slides out,
 * its height shrinks to nothing and DismissCallbacks.onDismiss gets its position, else it slides
 * back. Rows whose canDismiss is false do not move. A tap without a swipe goes to onSwipeClick
 * first. Set it with setOnTouchListener and its makeScrollListener() with setOnScrollListener,
 * so no swipe starts while the list scrolls.
 */
package ch.swift.engine.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private boolean mPaused;
    private boolean mDismissing;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private boolean mMoved;
    private View mDownView;
    private int mDownPosition = ListView.INVALID_POSITION;
    private VelocityTracker mVelocityTracker;

    public interface DismissCallbacks {
        /**
         * Whether the row at this list position may be swiped away.
         */
        boolean canDismiss(int position);

        /**
         * The rows at these list positions (highest first) were swiped away.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);

        /**
         * A tap on the row without a swipe; true when it was handled, so the list ignores it.
         */
        boolean onSwipeClick(int position, View view);
    }

    public SwipeDismissListViewTouchListener(Activity activity, ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        mSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mAnimationTime = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
    }

    /**
     * Pauses swiping while the list is dragged by scrolling.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_MOVE:
                return onMove(event);
            case MotionEvent.ACTION_UP:
                return onUp(event);
            case MotionEvent.ACTION_CANCEL:
                if (mDownView != null && mSwiping) {
                    slideBack(mDownView);
                }
                reset();
                return false;
            default:
                return false;
        }
    }

    private boolean onDown(MotionEvent event) {
        if (mPaused || mDismissing) return false;
        reset();
        Rect rect = new Rect();
        int x = (int) event.getX();
        int y = (int) event.getY();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                mDownView = child;
                break;
            }
        }
        if (mDownView != null) {
            mDownX = event.getRawX();
            mDownY = event.getRawY();
            mDownPosition = mListView.getPositionForView(mDownView);
            mVelocityTracker = VelocityTracker.obtain();
            mVelocityTracker.addMovement(event);
        }
        // The list handles the press as well, until a swipe takes over.
        return false;
    }

    private boolean onMove(MotionEvent event) {
        if (mVelocityTracker == null || mPaused || mDownView == null) return false;
        mVelocityTracker.addMovement(event);
        float deltaX = event.getRawX() - mDownX;
        float deltaY = event.getRawY() - mDownY;
        if (Math.abs(deltaX) > mSlop || Math.abs(deltaY) > mSlop) {
            mMoved = true;
        }
        if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2
                && mDownPosition != ListView.INVALID_POSITION && mCallbacks.canDismiss(mDownPosition)) {
            mSwiping = true;
            mListView.requestDisallowInterceptTouchEvent(true);
            // Ends the list's own press and scroll handling of this gesture.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            mListView.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (mSwiping) {
            float width = Math.max(1, mListView.getWidth());
            mDownView.setTranslationX(deltaX);
            mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
            return true;
        }
        return false;
    }

    private boolean onUp(MotionEvent event) {
        if (mVelocityTracker == null || mDownView == null) {
            reset();
            return false;
        }
        boolean handled = false;
        if (mSwiping) {
            mVelocityTracker.addMovement(event);
            mVelocityTracker.computeCurrentVelocity(1000);
            float deltaX = event.getRawX() - mDownX;
            float velocityX = mVelocityTracker.getXVelocity();
            float velocityY = mVelocityTracker.getYVelocity();
            int width = Math.max(1, mListView.getWidth());
            boolean dismiss = Math.abs(deltaX) > width / 2f;
            if (!dismiss && Math.abs(velocityX) >= mMinFlingVelocity && Math.abs(velocityX) <= mMaxFlingVelocity
                    && Math.abs(velocityY) < Math.abs(velocityX) && (velocityX < 0) == (deltaX < 0)) {
                dismiss = true;
            }
            if (dismiss) {
                slideOut(mDownView, mDownPosition, deltaX < 0 ? -width : width);
            } else {
                slideBack(mDownView);
            }
            handled = true;
        } else if (!mMoved && mDownPosition != ListView.INVALID_POSITION) {
            handled = mCallbacks.onSwipeClick(mDownPosition, mDownView);
        }
        reset();
        return handled;
    }

    private void slideBack(View view) {
        view.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
    }

    private void slideOut(final View view, final int position, int toX) {
        mDismissing = true;
        view.animate().translationX(toX).alpha(0).setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        collapse(view, position);
                    }
                });
    }

    /**
     * Shrinks the dismissed row to nothing, reports it, then gives the (reused) row view its
     * place and look back.
     */
    private void collapse(final View view, final int position) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int originalParamHeight = params.height;
        final int originalHeight = view.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(mAnimationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDismissing = false;
                mCallbacks.onDismiss(mListView, new int[]{position});
                view.setAlpha(1f);
                view.setTranslationX(0);
                params.height = originalParamHeight;
                view.setLayoutParams(params);
            }
        });
        animator.start();
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
        mMoved = false;
    }
}
