/*
 * Hosts the test entry page: onCreate builds a TestViewModel bound to the hosting activity, and
 * AFragment reads it through getViewModel along with the layout, banner, icon and title resources
 * given here. The view model lives from onCreate to onDestroy; newTest asks it to start the
 * question activity at index 0, and it does nothing once the model has been released.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.BaseViewModel;
import ch.swift.engine.viewmodel.TestViewModel;

import com.nastylion.itheorie.R;

public class TestFragment extends AFragment {

    private TestViewModel mViewModel;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_test;
    }

    @Override
    public BaseViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new TestViewModel((AActivity) getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view can be torn down while the fragment survives, so the model is only told to drop
        // view state here and is kept for a new view.
        if (mViewModel != null) {
            mViewModel.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released last, so newTest and onDestroyView become no-ops after this point.
        mViewModel = null;
    }

    public void newTest() {
        if (mViewModel != null) {
            mViewModel.startQuestionActivity(0);
        }
    }

    @Override
    public int getBannerImage() {
        return R.drawable.intro_test;
    }

    @Override
    public int getBannerText() {
        return R.string.intro_header_test;
    }


    @Override
    public int getIcon() {
        return R.drawable.ic_test_selective;
    }

    @Override
    public int getIconActionbar() {
        return R.drawable.ic_test_selective_white_outlined;
    }

    @Override
    public int getTitle() {
        return R.string.drawer_test;
    }

}
