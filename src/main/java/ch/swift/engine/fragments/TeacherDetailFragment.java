/*
 * Defines a teacher detail screen for the AFragment base class: it reads a teacher id from the
 * arguments, builds a TeacherDetailViewModel for it on create and drops it on destroy, and
 * supplies layout, icons and title, with 0 for banner image and text.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.TeacherDetailViewModel;

import com.nastylion.itheorie.R;

public class TeacherDetailFragment extends AFragment {

    private TeacherDetailViewModel mViewModel;

    @Override
    public TeacherDetailViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments bundle; a missing id key falls back to 0.
        int teacherId = getArguments().getInt("id", 0);
        mViewModel = new TeacherDetailViewModel((AActivity) getActivity(), teacherId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mViewModel = null;
    }

    @Override
    public int getBannerImage() {
        // The banner image and text both return 0.
        return 0;
    }

    @Override
    public int getBannerText() {
        return 0;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_teacher_details;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_fahrlehrer_outline_weiss;
    }

    @Override
    public int getIconActionbar() {
        return R.drawable.ic_fahrlehrer_outline_weiss;
    }

    @Override
    public int getTitle() {
        return R.string.drawer_teacher;
    }
}
