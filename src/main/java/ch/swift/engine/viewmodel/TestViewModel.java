/*
 * Lists the saved tests as tiles under a bar chart of completed results, and opens a test or its
 * results when a tile is tapped. Each invalidate cycle runs initAdapter to reload tests from the
 * TestDao, fill mTestsChart and mOpenTests and build a new TestAdapter. afterInvalidate then
 * attaches that adapter, adds the chart header if it is still missing and redraws the chart. The
 * chart pulls its data through the ChartDataDelegate methods, which read mTestsChart from the last
 * reload. Deleting by long press or swipe asks for confirmation first. A new test may be gated
 * behind a rewarded ad.
 */
package ch.swift.engine.viewmodel;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.QActivity;
import ch.swift.engine.activity.TestResultActivity;
import ch.swift.engine.adapter.TestAdapter;
import ch.swift.engine.model.Set;
import ch.swift.engine.model.Test;
import ch.swift.engine.model.TestDao;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.StaticUtil;
import ch.swift.engine.utility.SwipeDismissListViewTouchListener;
import ch.swift.engine.utility.settings.Settings;
import ch.swift.engine.view.chart.BarChartView;
import ch.swift.engine.view.chart.ChartDataDelegate;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nastylion.itheorie.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TestViewModel extends TileViewModel<Test> implements ChartDataDelegate
{
    /**
     * Upper bound on how many completed tests initAdapter copies into mTestsChart for the chart.
     */
    private static final int MAX_TEST_SHOWN_IN_CHART = 8;

    // UI
    private TestAdapter mAdapter;
    private AbsListView.OnScrollListener mSwipeDismissScrollListener;
    private FloatingActionButton mFab;
    private BarChartView mChart;
    private View mHeaderView;

    /**
     * Set once the banner ad has been added as a list header; it keeps addNativAd from adding it
     * twice and tells canDismiss that position 1 holds the ad.
     */
    private boolean mNativAdIsShown;
    private List<Test> mTests;

    /**
     * Completed tests for the chart, up to MAX_TEST_SHOWN_IN_CHART of them, held in reverse of
     * their order in mTests; bar values, colors and the series count all read from it.
     */
    protected List<Test> mTestsChart;

    /**
     * Tests with a nonzero id that are not completed, counted in initAdapter and shown in the
     * action bar subtitle.
     */
    private int mOpenTests;
    /**
     * Read once when the view model is built, so the host activity must be a HomeActivity or the
     * cast fails.
     */
    private final boolean mDemo = ((HomeActivity) getActivity()).isDemo();

    /**
     * Loaded rewarded ad, or null until loading succeeds, after loading fails, or after onDestroy;
     * startQuestionActivity offers the ad only while this is set.
     */
    private RewardedAd mRewardedVideoAd;
    /**
     * Set after the explanation dialog has been dismissed once, so a later new test shows the ad
     * without the dialog.
     */
    private boolean rewardedDialogShown;
    /**
     * Set when the ad is shown, not when the reward arrives, so at most one ad is shown during
     * this view model's life.
     */
    private boolean rewardedCompleted;

    public TestViewModel(AActivity activity)
    {
        super(activity);
        // Loading finishes asynchronously, so until onAdLoaded runs, new tests start without an
        // ad.
        initRewardedVideo(activity);
    }

    private void initRewardedVideo(AActivity activity)
    {
        if (Config.getInstance().getIsAdEnabled())
        {
            RewardedAd.load(getActivity(), Settings.admob_rewarded_video(), Settings.getAdRequestInterstitial("test"),
                new RewardedAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedVideoAd)
                    {
                        super.onAdLoaded(rewardedVideoAd);
                        mRewardedVideoAd = rewardedVideoAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        super.onAdFailedToLoad(loadAdError);
                        mRewardedVideoAd = null;
                    }
                });
        }
    }

    @Override
    protected void beforeInvalidate()
    {
        // Turns on the busy indicator; afterInvalidate turns it off again.
        getActivity().showActionbarProcessBarIndeterminate(true);
    }

    @Override
    protected void onInvalidate()
    {
        // If loading fails, mAdapter keeps its previous value, which may be null, and
        // afterInvalidate still runs with it.
        try
        {
            initAdapter();
        } catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void afterInvalidate()
    {
        // Through updateTopProgressBarUI this also refreshes the subtitle with the mOpenTests
        // count that initAdapter just computed.
        updateTopProgressBarUI();
        if (mHeaderView == null)
        {
            createHeaderView();
        }
        // setAdapter ignores null, so a failed first load leaves the list without an adapter, and
        // the toast below reports it as empty.
        setAdapter(mAdapter);
        if (mChart != null)
        {
            // The chart reads its data through the delegate methods, so invalidating it makes it
            // pick up the new mTestsChart.
            mHeaderView.invalidate();
            mChart.invalidate();
        }
        getActivity().showActionbarProcessBarIndeterminate(false);
        if (mAdapter == null || mAdapter.getCount() <= 0)
        {
            Toast.makeText(getActivity(), R.string.tests_empty, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inflates the chart layout, adds it as a list header and makes this object the chart's data
     * delegate; any failure is only logged and leaves mChart unset.
     */
    private void createHeaderView()
    {
        try
        {
            Timber.d("createHeaderView");
            mHeaderView = LayoutInflater.from(this.mActivity).inflate(R.layout.ui_test_bar, null);

            // The adapter is taken off while the header is added and then put back, because before
            // API 19 ListView accepts addHeaderView only while no adapter is set.
            ListAdapter pAdapter = this.mListView.getAdapter();
            if (pAdapter != null)
            {
                this.mListView.setAdapter(null);
            }
            this.mListView.addHeaderView(mHeaderView);
            if (pAdapter != null)
            {
                this.mListView.setAdapter(pAdapter);
            }

            mChart = (BarChartView) mHeaderView.findViewById(R.id.chartview);
            mChart.setDelegate(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView(View rootView)
    {
        super.initView(rootView);
        // The ad header is added before the chart header, so it appears above the chart.
        addNativAd();
        createHeaderView();
        revealActionButton();
    }

    /**
     * Adds the banner ad as an extra list header at most once, and only when ads are enabled and
     * getBannerAd returns a view.
     */
    private void addNativAd()
    {
        if (Config.getInstance().getIsAdEnabled() && !mNativAdIsShown)
        {
            View adview = getBannerAd();
            if (adview != null)
            {
                ListAdapter pAdapter = this.mListView.getAdapter();
                if (pAdapter != null)
                {
                    this.mListView.setAdapter(null);
                }
                this.mListView.addHeaderView(adview);
                if (pAdapter != null)
                {
                    this.mListView.setAdapter(pAdapter);
                }
                mNativAdIsShown = true;
            }
        }
    }

    private void revealActionButton()
    {
        // The button belongs to the activity window rather than this view's root, so the lookup
        // goes through the decor view.
        mFab = (FloatingActionButton) getActivity().getWindow().getDecorView().findViewById(R.id.fab_new_test);
        mFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Id 0 requests a new test, which may be preceded by a rewarded ad.
                startQuestionActivity(0);
            }
        });
    }

    @Override
    protected void initContent(View rootView)
    {
        super.initContent(rootView);

        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Once headers exist, the list's adapter is the header-aware wrapper, so position
                // counts header rows as well, and header rows return null, which the check below
                // skips.
                final Test test = (Test) TestViewModel.this.mListView.getAdapter().getItem(position);
                if (test != null)
                {
                    if (!test.getIsCompleted())
                    {
                        // An open test is resumed by its id; a null id is treated like a new test.
                        startQuestionActivity(test.getId() == null ? 0 : test.getId());
                    } else
                    {
                        // Completed test, show results
                        final Intent result = new Intent(getActivity(), TestResultActivity.class);
                        result.putExtra("id", test.getId());
                        result.putExtra("RESHOWN", true);
                        getActivity().startActivity(result);
                    }
                }
            }
        });

        this.mListView.setOnItemLongClickListener((parent, v, position, id) -> {
            if (position > 0)
            { // No delete for the first tile
                // No test is passed, so after confirmation delete looks the item up by this
                // position in the parent's adapter.
                showDeleteDialog(parent, position, null);
                // Returning true consumes the long press.
                return true;
            }
            return false;
        });

        // Swipe to dismiss only supported beginning with HC
        if (StaticUtil.hasHoneycomb())
        {
            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(this.mActivity,
                this.mListView, new SwipeDismissListViewTouchListener.DismissCallbacks()
            {
                @Override
                public boolean canDismiss(int position)
                {
                    // New test can not be deleted, calculate position with nativAd
                    if (position == 0)
                    {
                        return false;
                    }
                    // NativAd can not be deleted
                    return !mNativAdIsShown || position != 1;
                }

                @Override
                public void onDismiss(ListView listView, int[] reverseSortedPositions)
                {
                    if (reverseSortedPositions.length > 0)
                    {
                        // Only the first reported position is handled, so at most one tile is
                        // removed per swipe.
                        final int position = reverseSortedPositions[0];
                        try
                        {
                            // The swipe position counts header rows but mAdapter does not; for
                            // example, with two headers, list position 3 is adapter item 1.
                            final int dismissPosition = position - TestViewModel.this.mListView.getHeaderViewsCount();
                            // Remove test instantly from screen
                            final Test test = TestViewModel.this.mAdapter.getItem(dismissPosition);
                            // The tile leaves the screen before the user confirms; answering no
                            // calls postInvalidate, which reloads it from the database.
                            TestViewModel.this.mAdapter.remove(test);
                            TestViewModel.this.mAdapter.notifyDataSetChanged();
                            // Show delete dialog
                            showDeleteDialog(mListView, position, test);
                        } catch (final Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public boolean onSwipeClick(int position, View view)
                {
                    return false;
                }
            });
            this.mListView.setOnTouchListener(touchListener);
            this.mListView.setOnScrollListener(touchListener.makeScrollListener());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Back from a test or its result: the list loads the saved tests again.
        if (comesBack())
        {
            postInvalidate();
        }
    }

    /**
     * Detaches the touch and scroll listeners and the adapter from the list.
     */
    public void onDestroyView()
    {
        if (this.mListView != null)
        {
            this.mListView.setOnTouchListener(null);
            this.mListView.setOnScrollListener(null);
            this.mListView.setAdapter(null);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dropping the ad keeps startQuestionActivity from offering it after teardown.
        mRewardedVideoAd = null;
        if (mFab != null)
        {
            mFab.setOnClickListener(null);
        }
    }

    @Override
    protected void updateActionBarSubTitle()
    {
        // For example, two open tests give the subtitle "2 " followed by the in-progress text;
        // zero clears it.
        if (mOpenTests > 0)
        {
            getActivity().setSubTitle(mOpenTests + " " + getString(R.string.test_in_progress));
        } else
        {
            getActivity().setSubTitle(null);
        }
    }

    /**
     * Shows the delete dialog
     */
    private void showDeleteDialog(final AdapterView<?> parent, final int position, Test testToDelete)
    {
        // testToDelete is null after a long press and the already removed test after a swipe; yes
        // passes it on to delete, and no reloads the list.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.delete)
            .setIcon(R.drawable.ic_delete_black_24dp).setMessage(R.string.test_delete_prompt)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    delete(parent, position, testToDelete);
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // Reset adapter
                    postInvalidate();
                }
            }).create();
        dialog.show();
    }

    public void startQuestionActivity(final int pItemId)
    {
        // Demo builds start a test only when isEnableDemoTest allows it; otherwise the demo dialog
        // is shown.
        if (!mDemo || Config.getInstance().isEnableDemoTest())
        {
            // The rewarded ad applies only to a new test (id 0), and only once an ad has loaded.
            // The test starts only from the reward callback, so leaving the ad without a reward
            // starts nothing. An ad shows once; later new tests start directly.
            if (pItemId == 0 && mRewardedVideoAd != null && !rewardedCompleted)
            {
                if (rewardedDialogShown)
                {
                    mRewardedVideoAd.show(getActivity(), rewardItem -> {
                        startTestActivity(pItemId);
                    });
                    rewardedCompleted = true;
                } else
                {
                    new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.rewarded_video_dialog_text)
                        .setPositiveButton(R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                // The ad may have been cleared while the dialog was open, for
                                // example by onDestroy; the test then opens without it.
                                if (mRewardedVideoAd != null)
                                {
                                    mRewardedVideoAd.show(getActivity(), rewardItem -> {
                                        startTestActivity(pItemId);
                                    });
                                    rewardedCompleted = true;
                                } else
                                {
                                    startTestActivity(pItemId);
                                }
                                // Set in both branches so the explanation dialog appears only
                                // once.
                                rewardedDialogShown = true;
                            }
                        })
                        .create().show();
                }
            } else
            {
                startTestActivity(pItemId);
            }
        } else
        {
            showDemoDialog();
        }
    }

    /**
     * Opens the question screen with the id (0 for a new test) and the demo flag;
     * BUNDLE_QUESTION_TYPE is 2 for every test started here.
     */
    private void startTestActivity(int pItemId)
    {
        final Intent intent = new Intent(getActivity(), QActivity.class);
        intent.putExtra("id", pItemId);
        intent.putExtra("demo", mDemo);
        intent.putExtra("BUNDLE_QUESTION_TYPE", 2);
        getActivity().startActivity(intent);
    }

    /**
     * Runs during onInvalidate; afterInvalidate attaches the adapter it builds and redraws the
     * chart from mTestsChart.
     */
    private void initAdapter() throws Exception
    {
        if (Config.getInstance().getIsLogging())
        {
            Log.i(Test.class.getName(), "Show list again");
        }

        this.mTests = getTestDao().getSortedTests();
        // A null result from the DAO becomes an empty list, so the loops below and the adapter
        // always get a list.
        if (this.mTests == null)
        {
            this.mTests = new ArrayList<>();
        }

        try
        {
            mTestsChart = new ArrayList<>();
            // Each completed test is inserted at index 0, so the chart list runs in reverse; for
            // example, completed tests A, B, C in mTests give [C, B, A]. The loop stops once eight
            // have been taken.
            int max = MAX_TEST_SHOWN_IN_CHART;
            for (Test tmpTest : this.mTests)
            {
                if (tmpTest.getIsCompleted())
                {
                    mTestsChart.add(0, tmpTest);
                    max--;
                    if (max == 0)
                    {
                        break;
                    }
                }
            }
        } catch (final Exception e)
        {
            // A failure here leaves mTestsChart partly filled, while the open count and adapter
            // are still built.
            e.printStackTrace();
        }

        // Calculate number of open tests
        int open = 0;
        for (Test test : mTests)
        {
            // Id 0 is skipped because it marks a new, unsaved test, as createNewTest builds it.
            if (test != null && test.getId() != 0 && !test.getIsCompleted())
            {
                open++;
            }
        }
        mOpenTests = open;

        // Set adapter
        this.mAdapter = new TestAdapter(getActivity(), R.id.tile_text, this.mTests);
    }

    /**
     * Builds an unsaved placeholder test with id 0, labelled as a new test and not completed.
     */
    private Test createNewTest()
    {
        final Test test = new Test();
        test.setId(0);
        test.setCode(getString(R.string.test_new_test));
        test.setIsCompleted(false);
        return test;
    }

    /**
     * Deletes the dataset.
     */
    public boolean delete(final AdapterView pParent, final int position, Test test)
    {
        // Without a test, the item at position in the parent's adapter is used; a position at or
        // past its count returns false and deletes nothing.
        if (test == null)
        {
            if (position >= pParent.getAdapter().getCount())
            {
                return false;
            }

            test = (Test) pParent.getAdapter().getItem(position);
        }

        try
        {
            getTestDao().delete(test);
            // The list reloads only after a successful delete; on SQLException nothing is reloaded
            // and false is returned.
            postInvalidate();
            return true;
        } catch (final SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    // -------------------------------------------------------------------------------
    // Database
    // -------------------------------------------------------------------------------

    public TestDao getTestDao() throws SQLException
    {
        return getDatabaseHelper().getTestDao(true);
    }

    /**
     * Three series (two bars and the goal line) only in the "at" configuration that is not pilot,
     * boat or hunt, and only when the first chart test's set code lacks "+"; every other case
     * gives two.
     */
    @Override
    public int getSeriesCount()
    {
        if (Config.getInstance().isCountry("at") && !Config.getInstance().isType("pilot")
            && !Config.getInstance().isTarget("boat") && !Config.getInstance().isType("hunt"))
        {
            if (mTestsChart != null && mTestsChart.size() != 0)
            {
                Test test = mTestsChart.get(0);
                Set set = test.getSet();
                if (set == null || set.getCode() == null || !set.getCode().contains("+"))
                {
                    return 3;
                } else
                {
                    return 2;
                }
            } else
            {
                return 2;
            }
        }
        return 2;
    }

    @Override
    public String getSeriesName(int seriesIndex)
    {
        // Indices 0 and 1 both carry the test label; any higher index is the goal line.
        if (seriesIndex == 0)
        {
            return getString(R.string.drawer_test);
        } else if (seriesIndex == 1)
        {
            return getString(R.string.drawer_test);
        } else
        {
            return getString(R.string.test_goal);
        }
    }

    @Override
    public double getValueMax(int seriesIndex)
    {
        // Chart values are fractions between 0 and 1, like the 0.9 goal.
        return 1;
    }

    @Override
    public String getSeriesType(int seriesIndex)
    {
        // Index 0 is always a bar, and index 1 is a bar only when there are three series; every
        // other index is drawn as a line.
        int seriesCount = getSeriesCount();
        if (seriesIndex == 0 || (seriesIndex == 1 && seriesCount == 3))
        {
            return "bar";
        } else
        {
            return "line";
        }
    }

    @Override
    public int getValueCount(int seriesIndex)
    {
        int seriesCount = getSeriesCount();
        if (seriesIndex == 0 || (seriesIndex == 1 && seriesCount == 3))
        {
            if (mTestsChart != null)
            {
                return mTestsChart.size();
            }
            return 0;
        }
        // Each line series has a single value, the goal.
        return 1;
    }

    @Override
    public double getValue(int seriesIndex, int valueIndex)
    {
        double result = 0;
        int seriesCount = getSeriesCount();
        if (seriesIndex == 0 || (seriesIndex == 1 && seriesCount == 3))
        {
            try
            {
                // Indices past the loaded tests get a placeholder bar: 1 minus maxErrors over
                // totalPoints, for example 10 of 100 giving 0.9; if the set is null, the exception
                // is caught and the value stays 0.
                if (mTestsChart.size() > valueIndex)
                { // chart has real data
                    if (Config.getInstance().isCountry("ch") || Config.getInstance().isCountry("at"))
                    {
                        // Series 1 is a bar only when there are three series, and then it shows
                        // the specific percentage.
                        if (seriesIndex == 1)
                        {
                            result = mTestsChart.get(valueIndex).getPercentSpecific();
                        } else
                        {
                            result = mTestsChart.get(valueIndex).getPercent();
                        }
                    } else if (Config.getInstance().isCountry("de") && Config.getInstance().isTarget("std"))
                    {
                        result = mTestsChart.get(valueIndex).getPercent();
                    } else
                    {
                        result = mTestsChart.get(valueIndex).getPercent();
                    }
                } else
                { // show fake data
                    Set set = getDatabaseHelper().getSetDao().queryForCode("");
                    result = 1 - ((float) set.getMaxErrors()) / set.getTotalPoints();
                    Log.d("DEBUG", "Chart result: " + result);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            // Swiss configurations other than electromind and pilot use a fixed goal of 0.9.
            if (Config.getInstance().isCountry("ch") && !Config.getInstance().isTarget("electromind")
                && !Config.getInstance().isType("pilot"))
            {
                result = 0.9f;
            } else
            {
                // Otherwise the goal comes from the first chart test's set, or from the set that
                // queryForCode returns when there is none.
                Set set = null;
                if (mTestsChart != null && mTestsChart.size() != 0)
                {
                    Test test = mTestsChart.get(0);
                    set = test.getSet();
                }
                // Fall back to the default set
                if (set == null)
                {
                    try
                    {
                        set = getDatabaseHelper().getSetDao().queryForCode("");
                    } catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (set != null)
                {
                    if (Config.getInstance().isCountry("at") && Config.getInstance().isType("car"))
                    {
                        // The at car configuration delegates to Set.goal and passes whether only
                        // two series are drawn.
                        result = set.goal(seriesCount == 2);
                    } else
                    {
                        if (Config.getInstance().isType("coast"))
                        {
                            // Coast and de radio divide maxErrors by ten against getPoints; for
                            // example, maxErrors 30 and 20 points give 1 - 3/20 = 0.85.
                            result = 1 - set.getMaxErrors() / 10F / set.getPoints();
                        } else if (Config.getInstance().isCountry("de") && Config.getInstance().isType("radio"))
                        {
                            result = 1 - set.getMaxErrors() / 10F / set.getPoints();
                        } else
                        {
                            // The float cast avoids integer division: 10 errors of 100 points give
                            // 0.9 rather than 1.
                            result = 1 - (float) set.getMaxErrors() / set.getTotalPoints();
                        }
                    }
                    Log.d("DEBUG", "Chart result1: " + result);
                } else
                {
                    Log.e("ERROR", "TestViewModel get Result: SET IS NULL!!!");
                }
            }
        }
        return result;
    }

    @Override
    public int getFullBarCount()
    {
        // At configurations other than pilot and boat reserve sixteen bar slots; all others
        // reserve eight.
        if (Config.getInstance().isCountry("at") && !Config.getInstance().isType("pilot")
            && !Config.getInstance().isTarget("boat"))
        {
            return 16;
        }
        return 8;
    }

    @Override
    public String getValueLabel(int seriesIndex, int valueIndex)
    {
        int seriesCount = getSeriesCount();
        if (seriesIndex == 0 || (seriesIndex == 1 && seriesCount == 3))
        {
            // Bars are labelled from 1.
            return Integer.toString(valueIndex + 1);
        } else
        {
            return getString(R.string.test_goal);
        }
    }

    @Override
    public String getChartTitle()
    {
        return null;
    }

    @Override
    public int getValueColor(int seriesIndex, int valueIndex)
    {
        int seriesCount = getSeriesCount();
        // The bounds check and the lookup both read one copy, so both see the same list size.
        List<Test> localList = new ArrayList<>(mTestsChart);
        if (seriesIndex == 0 || (seriesIndex == 1 && seriesCount == 3))
        {
            if (localList.size() > 0 && valueIndex >= 0 && valueIndex < localList.size())
            {
                // Each test supplies its own bar color; indices with no test, the placeholder
                // bars, are blue, and the goal line is orange.
                return localList.get(valueIndex).color();
            } else
            {
                return R.color.color_blue;
            }
        } else
        {
            return R.color.background_orange;
        }
    }
}
