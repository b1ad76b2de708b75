/*
 * Base of the screens built from a layout and a view model: onCreateView inflates the layout,
 * hands it to the view model and invalidates it; resume, pause and destroy reach the view model.
 * Subclasses give the title and icons their host shows.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ch.swift.engine.viewmodel.BaseViewModel;

public abstract class AFragment extends Fragment {

    /**
     * The view model the current view was built with. Some subclasses drop their model with the
     * view and make a new one for the next view, so the old one is destroyed when it is replaced.
     */
    private BaseViewModel mBoundViewModel;

    protected abstract int getFragmentLayout();

    public abstract int getTitle();

    public abstract int getIcon();

    public abstract int getIconActionbar();

    public abstract int getBannerText();

    public abstract int getBannerImage();

    public abstract BaseViewModel getViewModel();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getFragmentLayout(), container, false);
        BaseViewModel viewModel = getViewModel();
        if (mBoundViewModel != null && mBoundViewModel != viewModel) {
            mBoundViewModel.onDestroy();
        }
        mBoundViewModel = viewModel;
        if (viewModel != null) {
            viewModel.bindView(root);
            viewModel.invalidate();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getViewModel() != null) {
            getViewModel().onResume();
        }
    }

    @Override
    public void onPause() {
        if (getViewModel() != null) {
            getViewModel().onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        BaseViewModel viewModel = mBoundViewModel != null ? mBoundViewModel : getViewModel();
        mBoundViewModel = null;
        if (viewModel != null) {
            viewModel.onDestroy();
        }
        super.onDestroy();
    }
}
