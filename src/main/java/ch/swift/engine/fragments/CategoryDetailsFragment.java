/*
 * Builds the category details screen. Each time the view is created, it reads the category id from
 * the arguments and pairs it with the hosting activity in a new CategoryDetailsViewModel. It then
 * lets the base class build the layout from getFragmentLayout. onDestroyView drops the view model,
 * so getViewModel returns null before the first onCreateView and after the view is gone.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.viewmodel.CategoryDetailsViewModel;

import com.nastylion.itheorie.R;

/**
 * Shows the details of a category; its ViewModel (CategoryDetailsViewModel) lives as long as the view.
 *
 */
public class CategoryDetailsFragment extends AFragment
{
	private CategoryDetailsViewModel mViewModel;

	@Override
	public void setArguments(@Nullable final Bundle args)
	{
		super.setArguments(args);
	}

	@Override
	public CategoryDetailsViewModel getViewModel()
	{
		return mViewModel;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getFragmentLayout()
	{
		return R.layout.fragment_category_details;
	}

	@Override
	public int getTitle()
	{
		// Returns 0, which is never a valid Android resource id, in place of a title resource; the
		// banner getters below do the same.
		return 0;
	}

	@Override
	public int getIcon()
	{
		return R.drawable.ic_learn_selective_white_outlined;
	}

	@Override
	public int getIconActionbar()
	{
		return R.drawable.ic_learn_selective_white_outlined;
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
	public View onCreateView(final LayoutInflater inflater,
							 @Nullable final ViewGroup container,
							 @Nullable final Bundle savedInstanceState)
	{
		Bundle arguments = getArguments();
		// The id falls back to -1 when the arguments have no "id" entry.
		mViewModel = new CategoryDetailsViewModel((AActivity) getActivity(), arguments.getInt("id", -1));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mViewModel = null;
	}
}
