/*
 * Base of the screens' view models. The hosting fragment hands it the inflated view (bindView:
 * initContent, then initView) and invalidates it: beforeInvalidate on the UI thread, onInvalidate
 * off it, afterInvalidate on the UI thread again. It also counts the questions of the current set
 * by answer state for the progress bars.
 */
package ch.swift.engine.viewmodel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.Application;
import ch.swift.engine.activity.LicenceActivity;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

public abstract class BaseViewModel {

    protected AActivity mActivity;
    protected Application mApplication;
    private View mView;
    private boolean mDestroyed;
    private boolean mPaused;

    protected int mResultCorrectAnswered;
    protected int mResultCorrectAnsweredMultiple;
    protected int mResultWrongAnswered;
    protected int mResultWrongAnsweredMultiple;
    protected int mResultNotAnswered;
    protected int mTotalQuestions;

    public BaseViewModel(AActivity activity) {
        mActivity = activity;
        mApplication = (Application) activity.getApplication();
    }

    public AActivity getActivity() {
        return mActivity;
    }

    public View getView() {
        return mView;
    }

    public String getString(int resId) {
        return mActivity.getString(resId);
    }

    public DatabaseHelper getDatabaseHelper() {
        return mApplication.getDataBaseHelper();
    }

    /**
     * Builds the screen on a newly inflated view: content first, then the view parts that use it.
     */
    public void bindView(View rootView) {
        mView = rootView;
        initContent(rootView);
        initView(rootView);
    }

    protected abstract void initView(View rootView);

    protected abstract void initContent(View rootView);

    protected abstract void beforeInvalidate();

    protected abstract void onInvalidate();

    protected abstract void afterInvalidate();

    public void onResume() {
    }

    public void onPause() {
        mPaused = true;
    }

    /**
     * Whether the screen is shown again after a pause (e.g. back from another screen); true once
     * per pause.
     */
    protected boolean comesBack() {
        boolean paused = mPaused;
        mPaused = false;
        return paused;
    }

    public void onDestroy() {
        mDestroyed = true;
    }

    /**
     * Must be called on the UI thread.
     */
    public void invalidate() {
        new InvalidateTask().execute();
    }

    /**
     * Invalidates later, from the UI thread; may be called from any thread.
     */
    public void postInvalidate() {
        new Handler(Looper.getMainLooper()).post(this::invalidate);
    }

    private class InvalidateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            beforeInvalidate();
        }

        @Override
        protected Void doInBackground(Void... params) {
            onInvalidate();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A screen closed meanwhile is not touched again.
            if (!mDestroyed) {
                afterInvalidate();
            }
        }
    }

    /**
     * Tells the user this is the demo and offers the licence code screen.
     */
    public void showDemoDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.demo_dialog_message)
                .setPositiveButton(R.string.license_menu_code,
                        (dialog, which) -> mActivity.startActivity(new Intent(mActivity, LicenceActivity.class)))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    // Advertisement: this app shows none (Config.getIsAdEnabled is false), so these do nothing.

    protected void initAdvertisement() {
    }

    protected View getAdvertisementBanner() {
        return null;
    }

    protected void initAdvertisementBanner(View banner) {
    }

    protected View getBannerAd() {
        return null;
    }

    /**
     * Fills a header view's text and picture; 0 leaves that part as it is.
     */
    public void updateHeaderView(View header, int textRes, int imageRes) {
        if (header == null) {
            return;
        }
        TextView text = header.findViewById(R.id.header_text);
        if (text != null && textRes != 0) {
            text.setText(textRes);
        }
        ImageView image = header.findViewById(R.id.header_image);
        if (image != null && imageRes != 0) {
            image.setImageResource(imageRes);
        }
    }

    /**
     * Counts the active questions (status "0") of the current set in each answer state.
     */
    protected void calculateProcessBar() {
        countStates(-1);
    }

    /**
     * Counts the active questions of the current set in one category (-1: all) by answer state.
     */
    protected void countStates(int categoryId) {
        try {
            int[] counts = getDatabaseHelper().getQuestionDao().countByState(categoryId, mApplication.getSetCode(), "0");
            mTotalQuestions = counts[QuestionDao.NUMBER_TYPE.all.ordinal()];
            mResultNotAnswered = counts[QuestionDao.NUMBER_TYPE.notAnswered.ordinal()];
            mResultCorrectAnswered = counts[QuestionDao.NUMBER_TYPE.correct.ordinal()];
            mResultCorrectAnsweredMultiple = counts[QuestionDao.NUMBER_TYPE.correctMultiple.ordinal()];
            mResultWrongAnswered = counts[QuestionDao.NUMBER_TYPE.wrong.ordinal()];
            mResultWrongAnsweredMultiple = counts[QuestionDao.NUMBER_TYPE.wrongMultiple.ordinal()];
        } catch (Exception e) {
            e.printStackTrace();
            if (Config.getInstance().getIsLogging()) {
                Log.i("SQL Error", "" + e.getLocalizedMessage());
            }
        }
    }
}
