/*
 * Builds and shows the app's dialogs, skipping the work when the activity is null or finishing.
 * Alert fragments go through safeShow, which catches the IllegalStateException a show can raise
 * and reports success as a boolean. The init methods only construct and configure alert,
 * progress-wheel and progress dialogs; callers must show them. initAlertDialog is the shared core,
 * and each button it wires runs the caller's listener before dismissing. EULA and new-app
 * fragments are shown only when no fragment with the same tag is found.
 */
package com.galleza.mlearning.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.android.views.dialogs.MyProgressDialog;
import com.galleza.android.views.dialogs.MyProgressWheelDialog;
import com.galleza.android.views.dialogs.PermissionsAlertDialog;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.views.dialogs.EULADialogFragment;
import com.galleza.mlearning.views.dialogs.MyAlertDialogFragment;
import com.galleza.mlearning.views.dialogs.NewAppDialogFragment;

public final class DialogHelper {
	
	/**
	 * 確認ボタンのみ / 自動的にActivityをfinishします
	 * @param activity
	 * @param resId
	 */
	public static void showAlertDialogAndKillActivity(FragmentActivity activity, int resId){
		if (activity != null && !activity.isFinishing()) {
			MyAlertDialogFragment f = MyAlertDialogFragment.newInstance(resId, true);
			safeShow(activity, f);
		}
	}

	/**
	 * String-text form of the resource-based alert that finishes the activity.
	 */
	public static void showAlertDialogAndKillActivity(FragmentActivity activity, String text){
        if (activity != null && !activity.isFinishing()) {
            MyAlertDialogFragment f = MyAlertDialogFragment.newInstance(text, true);
            safeShow(activity, f);
        }
    }

    /**
     * 確認ボタンのみ / 自動的にdismiss() します
     * @param activity
     * @param resId
     */
    public static void showAlertDialog(FragmentActivity activity, int resId){
        if (activity != null && !activity.isFinishing()) {
            MyAlertDialogFragment f = MyAlertDialogFragment.newInstance(resId, false);
            safeShow(activity, f);
        }
    }

    public static void showAlertDialog(FragmentActivity activity, String text){
        if (activity != null && !activity.isFinishing()) {
            MyAlertDialogFragment f = MyAlertDialogFragment.newInstance(text, false);
            safeShow(activity, f);
        }
    }

	/**
	 * Same as the plain-text alert, with maxLines passed through to the fragment.
	 */
	public static void showAlertDialog(FragmentActivity activity, String text, int maxLines){
		if (activity != null && !activity.isFinishing()) {
			MyAlertDialogFragment f = MyAlertDialogFragment.newInstance(text, false, maxLines);
			safeShow(activity, f);
		}
	}
	
	/**
	 * The activity check is repeated so this can be called directly. Showing after the activity
	 * saved its state raises IllegalStateException, which is logged and turned into false instead
	 * of crashing.
	 */
	public static boolean safeShow(FragmentActivity activity, MyAlertDialogFragment f){
		if (activity != null && !activity.isFinishing()) {
            try {
                // Every alert fragment shown here shares the tag "ConfirmDialog".
                f.show(activity.getSupportFragmentManager(), "ConfirmDialog");
                return true;
			}
			catch(IllegalStateException e){
				Logger.printStackTrace(e);
			}
		}
		return false;
	}
	
	/**
	 * Same guard for a plain dialog, which is shown directly rather than through a fragment
	 * manager.
	 */
	public static boolean safeShow(Activity activity, MyAlertDialog dialog){
		if (activity != null && !activity.isFinishing()) {
			try {
				dialog.show();
				return true;
			}
			catch(IllegalStateException e){
				Logger.printStackTrace(e);
			}
		}
		return false;
	}

	/**
	 * The null cancel listener makes initAlertDialog skip button 2, so the cancel button is added
	 * separately below and only dismisses.
	 */
	public static MyAlertDialog initOkCancelDialog(Activity activity, String message, View.OnClickListener okClickListener, boolean showCancel){
        ViewDimension dimension = ViewDimension.getInstance();
		final MyAlertDialog dialog = new MyAlertDialog(activity, dimension);
		
        final View.OnClickListener cancelClickListener = null;
        initAlertDialog(dialog,
        		message,
        		R.drawable.confirm_dialog_button, okClickListener,
        		R.drawable.cancel_dialog_button, cancelClickListener);

		if (showCancel) {
			dialog.setButton2(R.drawable.cancel_dialog_button, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
		}

        // Overrides the setCancelable(true) from initAlertDialog, so a dialog without a cancel
        // button cannot be cancelled either.
        dialog.setCancelable(showCancel);

		return dialog;
	}
	
	public static MyAlertDialog initOkCancelDialog(Activity activity, String message
			, View.OnClickListener okClickListener, View.OnClickListener cancelClickListener){
        ViewDimension dimension = ViewDimension.getInstance();
		final MyAlertDialog dialog = new MyAlertDialog(activity, dimension);
        initAlertDialog(dialog,
        		message,
        		R.drawable.confirm_dialog_button, okClickListener,
        		R.drawable.cancel_dialog_button, cancelClickListener);
        // Runs after initAlertDialog, so the second button it may have set is the one passed on
        // along with the cancel listener.
        dialog.setCancelable(dialog.getButton2(), cancelClickListener);
		
		return dialog;
	}
	
	public static MyAlertDialog initYesNoDialog(Activity activity, String message, final View.OnClickListener yesClickListener){
        ViewDimension dimension = ViewDimension.getInstance();
		final MyAlertDialog dialog = new MyAlertDialog(activity, dimension);
        final View.OnClickListener noClickListener = null;
        initAlertDialog(dialog,
        		message,
        		R.drawable.yes_dialog_button, yesClickListener,
        		R.drawable.no_dialog_button, noClickListener);
		// Always added, because initAlertDialog skipped button 2 for the null listener; No only
		// dismisses.
		dialog.setButton2(R.drawable.no_dialog_button, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		return dialog;
	}
	
	/**
	 * When noClickListener is null, initAlertDialog sets no second button.
	 */
	public static MyAlertDialog initYesNoDialog(Activity activity, String message, final View.OnClickListener yesClickListener, View.OnClickListener noClickListener){
        ViewDimension dimension = ViewDimension.getInstance();
		final MyAlertDialog dialog = new MyAlertDialog(activity, dimension);
        initAlertDialog(dialog,
        		message,
        		R.drawable.yes_dialog_button, yesClickListener,
        		R.drawable.no_dialog_button, noClickListener);
		
		return dialog;
	}
	
	public static MyAlertDialog initConfirmDialog(Activity activity, String message
			, int positiveButtonRes, OnClickListener positiveClickListener
			, int negativeButtonRes, OnClickListener negativeClickListener){
        ViewDimension dimension = ViewDimension.getInstance();
		final MyAlertDialog dialog = new MyAlertDialog(activity, dimension);
        initAlertDialog(dialog,
        		message,
        		positiveButtonRes, positiveClickListener,
        		negativeButtonRes, negativeClickListener);
        return dialog;
	}
	
	/**
	 * Same setup as the Activity overload; it is chosen at compile time when the argument is typed
	 * as VideoPlayerActivity.
	 */
	public static MyAlertDialog initConfirmDialog(VideoPlayerActivity activity, String message
			, int positiveButtonRes, OnClickListener positiveClickListener
			, int negativeButtonRes, OnClickListener negativeClickListener){
        ViewDimension dimension = ViewDimension.getInstance();
		final MyAlertDialog dialog = new MyAlertDialog(activity, dimension);
        initAlertDialog(dialog,
        		message,
        		positiveButtonRes, positiveClickListener,
        		negativeButtonRes, negativeClickListener);
		return dialog;
	}
	
	/**
	 * Sets the message and makes the dialog cancelable. Button 1 is always wired, and button 2
	 * only when negativeClickListener is non-null. A null positive listener still gives a button
	 * that just dismisses. Returns the same dialog for chaining.
	 */
	public static MyAlertDialog initAlertDialog(final MyAlertDialog dialog, String message, int positiveButtonRes, final View.OnClickListener positiveClickListener, int negativeButtonRes, final View.OnClickListener negativeClickListener){
		dialog.setMessage(message);
		dialog.setCancelable(true);
		
		OnClickListener onPositiveClicked = new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if (positiveClickListener != null) {
        			positiveClickListener.onClick(v);
        		}
        		// Dismiss comes after the caller's listener, so the listener runs while the dialog
        		// is still showing.
        		dialog.dismiss();
        	}
        };
        dialog.setButton1(positiveButtonRes, onPositiveClicked);
        
        if(negativeClickListener != null){
	        OnClickListener onNegativeClicked = new OnClickListener(){
				@Override
				public void onClick(View v) {
					negativeClickListener.onClick(v);
					dialog.dismiss();
				}
	        };
	        
	        dialog.setButton2(negativeButtonRes, onNegativeClicked);
        }
	
		return dialog;
	}

	public static MyProgressWheelDialog initProgressWheelDialog(Activity activity, int resId, final View.OnClickListener cancelClickListener){
		// Resolves the string resource and delegates to the String overload.
		return initProgressWheelDialog(activity, activity.getString(resId), cancelClickListener);
	}

	public static MyProgressWheelDialog initProgressWheelDialog(final Activity activity, String message, final View.OnClickListener cancelClickListener){
        ViewDimension dimension = ViewDimension.getInstance();
		final MyProgressWheelDialog dialog = new MyProgressWheelDialog(activity, dimension);
		dialog.setMessage(message);
		// A null listener installs no cancel action; otherwise the caller's listener runs first,
		// then the dialog dismisses.
		dialog.setCancelButtonListener( cancelClickListener == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelClickListener.onClick(view);
				dialog.dismiss();
			}
		});

		return dialog;
	}
	
	public static MyProgressDialog initProgressDialog(Activity activity, String title, String message, int btnImageRes, View.OnClickListener cancelListener, DialogInterface.OnKeyListener keyListener, boolean isFormatFileSize, boolean approximate){
		MyProgressDialog progressDialog = initProgressDialog(activity, title, message, btnImageRes, cancelListener, keyListener);
		// Byte-unit display is enabled only on request; approximate is ignored otherwise.
		if (isFormatFileSize) {
			progressDialog.showHumanReadableByteUnits(approximate);
		}
		return progressDialog;
	}
	
	public static MyProgressDialog initProgressDialog(Activity activity, String title, String message, int btnImageRes, View.OnClickListener cancelListener, DialogInterface.OnKeyListener keyListener){
		int buttonWeightHeightIntPx, buttonWeightWidthIntPx;
		
		// Picks the cancel button size from its drawable: 40 by 274 for the download-cancel image,
		// 50 by 120 for any other.
		switch(btnImageRes){
		case R.drawable.section_list_download_cancel_button:
			buttonWeightHeightIntPx = 40;
			buttonWeightWidthIntPx = 274;
			break;
		default:
			buttonWeightHeightIntPx = 50;
			buttonWeightWidthIntPx = 120;
			break;
		}
		
        ViewDimension dimension = ViewDimension.getInstance();
		MyProgressDialog dialog = new MyProgressDialog(activity, dimension);
        dialog.setTitle(title);
		dialog.setMessage(message);
        // Not cancelable; key presses go to keyListener.
        dialog.setCancelable(false);
		dialog.setCancelButton(cancelListener, btnImageRes, buttonWeightHeightIntPx, buttonWeightWidthIntPx);
        dialog.setOnKeyListener(keyListener);

        // Starts at 0 with a max of 0 until updated.
        dialog.setProgress(0);
        dialog.setMax(0);
        
        return dialog;
	}

    public static void showEULADialog(FragmentActivity activity){
        if (activity != null && !activity.isFinishing()) {
            FragmentManager fm = activity.getSupportFragmentManager();
            // The fragment is created before the tag check but shown only when no "EULADialog"
            // fragment exists, so repeated calls do not stack dialogs.
            EULADialogFragment dialog = EULADialogFragment.newInstance();
            Fragment f = fm.findFragmentByTag("EULADialog");
            if(f == null) {
                dialog.show(fm, "EULADialog");
            }
        }
    }

	public static void showPermissionDialog(final FragmentActivity activity, final DialogInterface.OnClickListener okClicked){
		if(activity != null && !activity.isFinishing()) {
			PermissionsAlertDialog dialog = new PermissionsAlertDialog(activity);

			// The user must choose: No dismisses and finishes the activity, and Yes dismisses
			// before calling okClicked.
			dialog.setCancelable(false);
			dialog.setOnYesClickListener( new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(okClicked != null){
						okClicked.onClick(dialog, which);
					}
				}
			});

			dialog.setOnNoClickedListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					activity.finish();
				}
			});

			dialog.show();
		}
	}

    public static void showNewAppDialog(FragmentActivity activity){
        if (activity != null && !activity.isFinishing()) {
            FragmentManager fm = activity.getSupportFragmentManager();
            NewAppDialogFragment fragment = NewAppDialogFragment.newInstance();
            // Same duplicate guard as the EULA dialog, keyed on "NewAppDialog".
            Fragment f = fm.findFragmentByTag("NewAppDialog");
            if(f == null) {
                fragment.show(fm, "NewAppDialog");
            }
        }
    }


}
