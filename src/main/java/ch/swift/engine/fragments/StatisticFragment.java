/*
 * Defines the statistics screen for the AFragment base class: it creates a StatisticViewModel tied
 * to the host activity on create, releases it on destroy, and supplies the statistic banner image
 * and text, layout, drawer icons and title as resource ids.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.BaseViewModel;
import ch.swift.engine.viewmodel.StatisticViewModel;

import com.nastylion.itheorie.R;

public class StatisticFragment extends AFragment {

    private StatisticViewModel mViewModel;

    @Override
    public BaseViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must be an AActivity, or this cast throws.
        mViewModel = new StatisticViewModel((AActivity) getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After destruction getViewModel returns null.
        mViewModel = null;
    }

    @Override
    public int getBannerImage() {
        return R.drawable.intro_statistic;
    }

    @Override
    public int getBannerText() {
        return R.string.intro_header_statistic;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_statistic;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_statistic_selective;
    }

    @Override
    public int getIconActionbar() {
        return R.drawable.ic_statistic_selective_white_outlined;
    }

    @Override
    public int getTitle() {
        return R.string.drawer_success;
    }
}
