/*
 * Builds the learn screen. A new LearnViewModel is made from the hosting activity on each
 * onCreateView, before the base class builds the layout. onDestroyView sets it to null, so
 * getViewModel returns null while no view exists. The banner image is fixed, while the banner text
 * depends on a Config flag.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.utility.Config;
import ch.swift.engine.viewmodel.LearnViewModel;

import com.nastylion.itheorie.R;

/**
 * Learn screen; its ViewModel (LearnViewModel) lives as long as the view.
 */
public class LearnFragment extends AFragment
{
	private LearnViewModel mViewModel;

	@Override
	protected int getFragmentLayout()
	{
		return R.layout.fragment_learn;
	}

	@Override
	public int getTitle()
	{
		return R.string.drawer_learn;
	}

	@Override
	public int getIcon()
	{
		return R.drawable.ic_learn_selective;
	}

	@Override
	public int getIconActionbar()
	{
		return R.drawable.ic_learn_selective_white_outlined;
	}

	@Override
	public int getBannerText()
	{
		// The header text is returned only when Config enables it. Otherwise 0 is returned, which
		// is never a valid resource id, while getBannerImage still returns its drawable.
		if (Config.getInstance().isShowTitleLearnFragment())
		{
			return R.string.intro_header_learn;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public int getBannerImage()
	{
		return R.drawable.intro_learn;
	}

	@Override
	public LearnViewModel getViewModel()
	{
		return mViewModel;
	}

	@Override
	public void onCreate(final @Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
	{
		mViewModel = new LearnViewModel((AActivity) getActivity());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mViewModel = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
