/*
 * Builds the info screen. onCreateView makes a fresh InfoViewModel from the hosting activity and
 * the fragment's arguments, then lets the base class build the view. onDestroyView drops the model
 * again, so each view gets its own.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.BaseViewModel;
import ch.swift.engine.viewmodel.InfoViewModel;

import com.nastylion.itheorie.R;

/**
 * Info screen; its ViewModel (InfoViewModel) lives as long as the view.
 */
public class InfoFragment extends AFragment
{
	private InfoViewModel mViewModel;

	@Override
	protected int getFragmentLayout()
	{
		return R.layout.fragment_info;
	}

	@Override
	public int getTitle()
	{
		return R.string.drawer_info;
	}

	@Override
	public int getIcon()
	{
		return R.drawable.ic_help_selective;
	}

	@Override
	public int getIconActionbar()
	{
		return R.drawable.ic_help_white;
	}

	@Override
	public int getBannerText()
	{
		return 0;
	}

	@Override
	public int getBannerImage()
	{
		return 0;
	}

	@Override
	public BaseViewModel getViewModel()
	{
		return mViewModel;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
	{
		// Created before super.onCreateView so that getViewModel already returns it, not null,
		// while the base class builds the view.
		mViewModel = new InfoViewModel((AActivity) getActivity(), getArguments());
		try
		{
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new View(getContext());
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mViewModel = null;
	}
}
