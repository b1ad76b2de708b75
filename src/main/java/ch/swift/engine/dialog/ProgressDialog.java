package ch.swift.engine.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nastylion.itheorie.R;

/**
 * An enhanced version of the ProgressDialog.
 * 
 */
public class ProgressDialog extends AlertDialog
{
	/**
	 * May be null if the layout has no R.id.progress view; setMax and setMessage check for this
	 * before using it.
	 */
	private ProgressBar mProgressBar;
	private final TextView mMessageText;

	/**
	 * Creates a new ProgressDialog instance.
	 * 
	 * @param context
	 *            the Context to use to create the ProgressDialog. If you want
	 *            themeable dialogs, make sure the theme here is your themeable
	 *            Context.
	 */
	public ProgressDialog(final Context context)
	{
		super(context);
		// Inflated with a null root, so the view is attached only through setView; AlertDialog
		// accepts setView only before the dialog is shown.
		View parent = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		setView(parent);
		mProgressBar = (ProgressBar) parent.findViewById(R.id.progress);
		mMessageText = (TextView) parent.findViewById(R.id.progress_message);
	}

	/**
	 * Sets the maximum value that will be used for the progress bar.
	 * 
	 * @param max
	 *            the maximum value to set
	 */
	public void setMax(final int max)
	{
		if (mProgressBar != null)
		{
			mProgressBar.setMax(max);
		}
	}

	@Override
	public void setMessage(final CharSequence message)
	{
		// In indeterminate mode the message goes to the layout's own TextView rather than
		// AlertDialog's message area. The message must not be null here, since toString() is
		// called on it.
		if (mProgressBar != null && mProgressBar.isIndeterminate())
		{
			setMessage2(message.toString());
		}
		else
		{
			super.setMessage(message);
		}
	}

	/**
	 * Show a message in the progress dialog.
	 * 
	 * @param message
	 *            the message to show
	 */
	public void setMessage2(final String message)
	{
		if (mMessageText != null)
		{
			mMessageText.setText(message);
			// The text view is made visible on every call and never hidden again in this class.
			mMessageText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the current progress of the dialog.
	 * 
	 * @return the current progress
	 */
	public int getProgress()
	{
		return mProgressBar.getProgress();
	}

	/**
	 * Sets the current progress of the dialog.
	 * 
	 * @param progress
	 *            the current progress to set
	 */
	public void setProgress(final int progress)
	{
		mProgressBar.setProgress(progress);
	}

	/**
	 * Sets the current secondary progress of the dialog.
	 * 
	 * @param progress
	 *            the current secondary progress to set
	 */
	public void setSecondaryProgress(final int progress)
	{
		mProgressBar.setSecondaryProgress(progress);
	}

	/**
	 * Sets whether the progress dialog is in indeterminate mode or not.
	 * 
	 * @param indeterminate
	 *            whether to put the progress dialog into indeterminate mode
	 */
	public void setIndeterminate(final boolean indeterminate)
	{
		mProgressBar.setIndeterminate(indeterminate);
	}
}
