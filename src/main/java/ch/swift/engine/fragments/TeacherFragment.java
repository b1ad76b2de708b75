/*
 * Defines the teacher list screen for the AFragment base class: a TeacherViewModel bound to the
 * host activity lives from create to destroy, and the remaining overrides hand back the teacher
 * banner, layout, icons and title as resource ids.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.BaseViewModel;
import ch.swift.engine.viewmodel.TeacherViewModel;

import com.nastylion.itheorie.R;

public class TeacherFragment extends AFragment {

    private TeacherViewModel mViewModel;

    @Override
    public BaseViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must be an AActivity for this cast to succeed.
        mViewModel = new TeacherViewModel((AActivity) getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // getViewModel returns null once the fragment is destroyed.
        mViewModel = null;
    }

    @Override
    public int getBannerImage() {
        return R.drawable.intro_learncoach;
    }

    @Override
    public int getBannerText() {
        return R.string.intro_header_teacher;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_teacher;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_teacher_selective;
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
