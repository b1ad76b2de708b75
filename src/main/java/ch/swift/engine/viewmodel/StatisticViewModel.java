/*
 * Shows a statistics screen: a list of categories below header views that show the user's answer
 * counts, both as a multi-segment progress bar and as plain numbers. initView adds the headers,
 * plus an ad banner when ads are enabled. The invalidate cycle then runs: beforeInvalidate starts
 * the action bar spinner, onInvalidate loads and sorts the categories, and afterInvalidate gives
 * the adapter to the list and stops the spinner. Percentages for each category are filled in on a
 * background thread after the adapter already exists. The adapter is refreshed on the UI thread
 * once that thread finishes.
 */
package ch.swift.engine.viewmodel;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.adapter.StatisticAdapter;
import ch.swift.engine.model.Category;
import ch.swift.engine.model.QuestionDao;
import ch.swift.engine.utility.Config;
import ch.swift.engine.view.MultiProcessBar;

import com.nastylion.itheorie.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StatisticViewModel extends TileViewModel<Category> {
    private MultiProcessBar mProcessBar;
    private StatisticAdapter mAdapter;
    private View mHeaderImage;
    private View mHeaderLayout;
    private TextView mNotAnswered;
    private TextView mRightAnswered;
    private TextView mRightAnsweredMultiple;
    private TextView mWrongAnsweredMultiple;
    private TextView mWrongAnswered;


    public StatisticViewModel(AActivity activity) {
        super(activity);
    }


    @Override
    protected void initView(View root) {
        super.initView(root);

        mHeaderImage = LayoutInflater.from(this.mActivity).inflate(R.layout.ui_tile_header_statistic, null);
        mProcessBar = (MultiProcessBar) mHeaderImage.findViewById(R.id.progressBar);
        mProcessBar.setTextShown(true);

        // The segments are passed as correct-multiple, correct, wrong, wrong-multiple, with
        // mTotalQuestions as the whole. These inherited counters are read once, at the moment
        // initView runs.
        mProcessBar.setProgress(mResultCorrectAnsweredMultiple, mResultCorrectAnswered, mResultWrongAnswered, mResultWrongAnsweredMultiple, mTotalQuestions);
        updateHeaderView(mHeaderImage, R.string.success_title, R.drawable.intro_statistic);
        // Headers appear in the order they are added: the progress header first, then the count
        // table, then the ad.
        mListView.addHeaderView(mHeaderImage);

        //Nested
        mHeaderLayout = LayoutInflater.from(this.mActivity).inflate(R.layout.ui_statistic, null);
        mNotAnswered = (TextView) mHeaderLayout.findViewById(R.id.notAnswered);
        mRightAnswered = (TextView) mHeaderLayout.findViewById(R.id.rightAnswered);
        mWrongAnswered = (TextView) mHeaderLayout.findViewById(R.id.wrongAnswered);
        mWrongAnsweredMultiple = (TextView) mHeaderLayout.findViewById(R.id.wrongAnsweredMultiple);
        mRightAnsweredMultiple = (TextView) mHeaderLayout.findViewById(R.id.rightAnsweredMultiple);
        // Each counter goes into its own TextView as a plain number, using the same inherited
        // values the bar received.
        mRightAnswered.setText(String.valueOf(mResultCorrectAnswered));
        mWrongAnswered.setText(String.valueOf(mResultWrongAnswered));
        mNotAnswered.setText(String.valueOf(mResultNotAnswered));
        mWrongAnsweredMultiple.setText(String.valueOf(mResultWrongAnsweredMultiple));
        mRightAnsweredMultiple.setText(String.valueOf(mResultCorrectAnsweredMultiple));

        mListView.addHeaderView(mHeaderLayout);

        View ad = null;

        if (Config.getInstance().getIsAdEnabled()) {
            // getBannerAd is used only when getAdvertisementBanner yields no view, and only the
            // first kind gets initAdvertisementBanner.
            ad = getAdvertisementBanner();
            if (ad != null) {
                mListView.addHeaderView(ad);
                initAdvertisementBanner(ad);
            } else {
                mListView.addHeaderView(getBannerAd());
            }
        }

        //Notify
        mListView.invalidate();
    }

    @Override
    protected void initContent(View root) {
        super.initContent(root);
        calculateProcessBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void beforeInvalidate() {
        getActivity().showActionbarProcessBarIndeterminate(true);
    }

    @Override
    protected void onInvalidate() {
        try {
            initItemsAndAdapter();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Rethrows as an unchecked exception, because onInvalidate declares no checked
            // exceptions.
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void afterInvalidate() {
        // mAdapter is still null if no categories have loaded yet; otherwise it is the adapter
        // built by the latest successful load.
        setAdapter(mAdapter);
        getActivity().showActionbarProcessBarIndeterminate(false);
    }

    @Override
    protected void updateActionBarSubTitle() {
        //Donot update action bar.
    }

    private void initItemsAndAdapter() throws Exception {
        try {
            //Loading categories...
            mItems = getDatabaseHelper().getCategoryDao().getAll();
            // With no categories, mAdapter stays as it was and no percentage thread is started.
            if (mItems != null && mItems.size() != 0) {
                // Regular categories by sort order first, then the special codes 98 and 99
                Collections.sort(mItems, new Comparator<Category>() {
                    @Override
                    public int compare(Category lhs, Category rhs) {
                        if ((!lhs.getCode().equals("99") && !lhs.getCode().equals("98")) && !lhs.getCode().equals("0")) {
                            if ((rhs.getCode().equals("99") || rhs.getCode().equals("98"))) {
                                return -1;
                            }
                            return lhs.getSort().compareTo(rhs.getSort());
                        }
                        if (lhs.getCode().equals("0")) {
                            return lhs.getSort().compareTo(rhs.getSort());
                        }
                        if ((rhs.getCode().equals("99") || rhs.getCode().equals("98"))) {
                            return lhs.getCode().compareTo(rhs.getCode());
                        }
                        // Here lhs is 98 or 99 and rhs is not, so lhs goes after rhs.
                        return 1;
                    }
                });

                // The adapter starts with every sorted category; the background thread later
                // replaces its items with those whose percentage update succeeded.
                mAdapter = new StatisticAdapter(getActivity(), R.layout.ui_tile_base, mItems, R.layout.ui_statistic_row);
                //Calculate percentage
                final QuestionDao dao = getDatabaseHelper().getQuestionDao();
                final String setCode = mApplication.getSetCode();

                new Thread() {
                    @Override
                    public void run() {
                        // Works on a copy, so removals leave mItems, which the adapter was built
                        // from, untouched.
                        final List<Category> items = new ArrayList<Category>(mItems);

                        for (int i = 0; i < items.size(); i++) {
                            final Category cat = items.get(i);
                            if (cat != null) {
                                try {
                                    boolean success = cat.updatePercentage(dao, setCode);
                                    if (!success) {
                                        //Was not able to update category. Remove it
                                        try {
                                            items.remove(i);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        // Steps back so the element that moved into slot i is not
                                        // skipped. With A, B, C where B fails at i = 1, C shifts
                                        // to index 1 and is checked next.
                                        i--;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }//End for

                        if (mAdapter != null) {
                            // Adapter contents must change on the UI thread, so the filtered list
                            // is posted there.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mAdapter.setItems(items);
                                        mAdapter.notifyDataSetChanged();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The failure is logged only when Config logging is on, and the screen keeps whatever
            // adapter it had.
            if (Config.getInstance().getIsLogging()) {
                Log.i("SQL Error", "" + ex.getLocalizedMessage());
            }
        }
    }
}
