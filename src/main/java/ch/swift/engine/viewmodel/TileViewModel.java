/*
 * Base for list screens that show items as tiles and a result progress bar. initContent finds the
 * list and the progress bar in the root view, and initView sets up advertising, the current
 * adapter and the progress display. Adapter changes and progress bar redraws are posted to the UI
 * thread. Each redraw also calls the subclass's updateActionBarSubTitle, so subtitles follow the
 * same refresh points, including onResume.
 */
package ch.swift.engine.viewmodel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.view.EdgeEffectGridView;
import ch.swift.engine.view.MultiProcessBar;

import com.nastylion.itheorie.R;

import java.util.List;

import timber.log.Timber;

public abstract class TileViewModel<T> extends BaseViewModel
{
    protected ListView mListView;
    protected List<T> mItems;
    /**
     * The adapter last applied by setAdapter; setAdapter compares against it to skip needless
     * resets.
     */
    protected ArrayAdapter mListViewAdapter;
    protected MultiProcessBar mProgressBar;

    public TileViewModel(AActivity activity)
    {
        super(activity);
    }

    @Override
    protected void initView(View rootView)
    {
        initAdvertisement();
        setAdapter(mListViewAdapter);
        updateTopProgressBarUI();
    }

    @Override
    protected void initContent(View rootView)
    {
        if (rootView.findViewById(R.id.progressBar) != null)
        {
            View progressBarView = rootView.findViewById(R.id.progressBar);
            if (progressBarView instanceof MultiProcessBar)
            {
                // If the view with the progressBar id is not a MultiProcessBar, mProgressBar stays
                // null and progress drawing is skipped.
                this.mProgressBar = (MultiProcessBar) progressBarView;
            }
        }
        if (rootView.findViewById(R.id.list) != null)
        {
            this.mListView = (ListView) rootView.findViewById(R.id.list);
        }
        updateTopProgressBar();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateTopProgressBar();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mListView != null)
        {
            try
            {
                mListView.setOnScrollListener(null);
                mListView.setAdapter(null);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the list adapter
     */
    public void setAdapter(final ArrayAdapter pAdapter)
    {
        mActivity.runOnUiThread(() -> {
            // A null adapter is ignored, so this method can't clear the list. Passing the adapter
            // the list already shows does nothing and keeps the list position.
            if (pAdapter != null && mListView != null && mListView.getAdapter() != pAdapter && (mListView.getAdapter() == null || mListViewAdapter != pAdapter))
            {
                try
                {
                    // The field is updated before the list so that later calls compare against the
                    // new adapter.
                    mListViewAdapter = pAdapter;
                    mListView.setAdapter(pAdapter);
                } catch (final Exception e)
                {
                    Timber.e(e);
                }
            }
        });
    }

    /**
     * Both methods lock this object, so a redraw can't run while calculateProcessBar is updating
     * the counts; the redraw itself is posted to the UI thread.
     */
    protected synchronized void updateTopProgressBar()
    {
        calculateProcessBar();
        mActivity.runOnUiThread(this::updateTopProgressBarUI);
    }

    public synchronized void updateTopProgressBarUI()
    {
        if (mProgressBar != null)
        {
            // The counts are fields filled by calculateProcessBar.
            mProgressBar.setProgress(
                this.mResultCorrectAnsweredMultiple,
                this.mResultCorrectAnswered,
                this.mResultWrongAnswered,
                this.mResultWrongAnsweredMultiple,
                this.mTotalQuestions);
        }
        updateActionBarSubTitle();
    }

    /**
     * Set the gridview height from an adapter
     */
    public void setGridHeight(EdgeEffectGridView pGridView)
    {
        ListAdapter adapter = pGridView.getAdapter();
        if (adapter == null)
        {
            return; // Pre-condition.
        }

        int totalHeight = 0;

        // Taking every second item measures one item per row, which assumes two columns and rows
        // as tall as their first item.
        for (int i = 0; i < adapter.getCount(); i += 2)
        {
            View listItem = adapter.getView(i, null, pGridView);
            // Zero specs measure the first item of each row at its unconstrained size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = pGridView.getLayoutParams();
        final float size = getActivity().getResources().getDimension(R.dimen.dist_medium);
        // Items sit two per row, and spacing is added between the rows. Example: 3 or 4 items of
        // 100px with 16px spacing give 200 + 16 = 216.
        params.height = (int) (totalHeight + (size * ((adapter.getCount() - 1) / 2)));

        pGridView.setLayoutParams(params);
    }

    abstract protected void updateActionBarSubTitle();
}
