/*
 * Shows a non-cancelable prompt about another app and turns the user's choice into a callback to
 * the host activity. onAttach captures the listener, onCreateDialog builds the NewAppAlertDialog,
 * and setEvents wires its three buttons. Each button ends by dismissing the fragment; the link
 * button also opens the store page and finishes the host activity.
 */
package com.galleza.mlearning.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.NewAppAlertDialog;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.SplashActivity;
import com.galleza.mlearning.helper.IntentHelper;

public class NewAppDialogFragment extends DialogFragment
{
	/**
	 * Null unless the host is a SplashActivity; with any other host, the yes and no buttons only
	 * dismiss and notify no one.
	 */
	private OnDialogFragmentListener mListener;
	private NewAppAlertDialog dialog;
	
	public static NewAppDialogFragment newInstance()
	{
	    return new NewAppDialogFragment();
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Activity activity = getActivity();
		
		ViewDimension dimension = ViewDimension.getInstance();
		
		dialog = new NewAppAlertDialog(activity, dimension);
		// Both the dialog and the fragment are made non-cancelable, so back presses and outside
		// touches cannot close it and only the three buttons do.
		dialog.setCancelable(false);
		setCancelable(false);
		
		setEvents();
		
		return dialog;
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		
		if (context instanceof SplashActivity)
		{
			// The cast relies on SplashActivity implementing OnDialogFragmentListener.
			mListener = (OnDialogFragmentListener) context;
		}
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so that clicks arriving after detach do not call into an activity that is gone.
		mListener = null;
		if (dialog.isShowing())
		{
			dismiss();
		}
	}
	
	private void setEvents()
	{
		dialog.setOnYesClickListener(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (mListener != null)
				{
					mListener.onNewAppDismiss(NewAppDialogFragment.this);
				}
				
				dismiss();
			}
		});
		
		dialog.setOnNoClickListener(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (mListener != null)
				{
					mListener.onNewAppDismissForever(NewAppDialogFragment.this);
				}
				
				dismiss();
			}
		});
		
		dialog.setOnLinkClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String appPackageName = getString(R.string.new_app_package);
				IntentHelper.launchAppStore(v.getContext(), appPackageName);
				
				dismiss();
				getActivity().finish();
			}
		});
	}
	
	public interface OnDialogFragmentListener
	{
		void onNewAppDismiss(NewAppDialogFragment dialog);
		
		void onNewAppDismissForever(NewAppDialogFragment dialog);
	}
}
