/*
 * Dialog listing the question sets by group, to choose the set to learn and test with, to buy a
 * group or to enter a licence code; its SetListViewModel lives as long as the dialog's view.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.SetListViewModel;

import com.nastylion.itheorie.R;

public class SetFragment extends DialogFragment {

    private SetListViewModel mViewModel;

    public static SetFragment newInstance() {
        return new SetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_set, container, false);
        mViewModel = new SetListViewModel((AActivity) getActivity(), this);
        mViewModel.bindView(root);
        mViewModel.invalidate();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mViewModel != null) {
            mViewModel.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mViewModel != null) {
            mViewModel.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mViewModel != null) {
            mViewModel.onDestroy();
            mViewModel = null;
        }
    }
}
