/*
 * Shows the result of one test: onCreate reads the test id and two flags from the fragment
 * arguments and builds a TestResultViewModel from them, and onDestroy releases it. Without
 * arguments there is nothing to show, so the hosting activity is finished instead and getViewModel
 * then returns null. The getBannerImage and getBannerText methods return 0, so this screen
 * supplies no banner resource.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.TestResultViewModel;

import com.nastylion.itheorie.R;

public class TestResultFragment extends AFragment {

    private TestResultViewModel mViewModel;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_test_result;
    }

    @Override
    public TestResultViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing "id" falls back to 0 and both flags fall back to false, so partial
            // arguments still produce a view model.
            int id = args.getInt("id", 0);
            boolean reshown = args.getBoolean("RESHOWN", false);
            boolean testInApplication = args.getBoolean("BUNDLE_TEST_IN_APPLICATION", false);
            mViewModel = new TestResultViewModel((AActivity) getActivity(), id, reshown, testInApplication);
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewModel = null;
    }

    @Override
    public int getBannerImage() {
        return 0;
    }

    @Override
    public int getBannerText() {
        return 0;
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
        return R.string.result_test_result_screen_title;
    }
}
