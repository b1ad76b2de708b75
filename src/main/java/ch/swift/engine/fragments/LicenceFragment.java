/*
 * Builds the licence code screen. onCreateView reads an optional voucher from the arguments and
 * hands it, with the hosting activity, to a new LicenceViewModel before the base class builds the
 * view. onDestroyView drops the model again. onPause hides the keyboard of the password field when
 * the screen loses focus.
 */
package ch.swift.engine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.utility.ImeUtil;
import ch.swift.engine.viewmodel.LicenceViewModel;

import com.nastylion.itheorie.R;

/**
 * Licence code screen; its ViewModel (LicenceViewModel) lives as long as the view.
 */
public class LicenceFragment extends AFragment
{
	private LicenceViewModel mViewModel;

	@Override
	protected int getFragmentLayout()
	{
		return R.layout.fragment_licence;
	}

	@Override
	public int getTitle()
	{
		return R.string.license_menu_code;
	}

	@Override
	public int getIcon()
	{
		return R.drawable.ic_launcher;
	}

	@Override
	public int getIconActionbar()
	{
		return R.drawable.ic_launcher;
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
	public void setArguments(@Nullable final Bundle args)
	{
		super.setArguments(args);
	}

	@Override
	public LicenceViewModel getViewModel()
	{
		return mViewModel;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
							 @Nullable final Bundle savedInstanceState)
	{
		// The voucher is null both when there are no arguments and when "PARAM_VOUCHER" is absent,
		// and null is passed on in either case.
		String voucher = getArguments() != null ? getArguments().getString("PARAM_VOUCHER", null) : null;
		mViewModel = new LicenceViewModel((AActivity)getActivity(), voucher);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mViewModel = null;
	}

	@Override
	public void onPause()
	{
		// Both the view and the password field are checked first, because getView can return null
		// and findViewById returns null if the layout lacks that id. The keyboard is closed before
		// super.onPause runs.
		if (getView() != null && getView().findViewById(R.id.password) != null)
		{
			ImeUtil.closeKeyboard((EditText) getView().findViewById(R.id.password));
		}
		super.onPause();
	}
}
