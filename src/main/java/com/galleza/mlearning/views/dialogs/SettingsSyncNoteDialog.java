/*
 * Full-screen translucent dialog with no title bar that shows the sync-note settings layout,
 * choosing the portrait or landscape layout once, when it is built.
 */
package com.galleza.mlearning.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.views.SettingsSyncNoteLayout;

public class SettingsSyncNoteDialog extends Dialog
{
	private SettingsSyncNoteLayout settingsSyncNoteLayout;
	private TextView mHeader;
	
	public SettingsSyncNoteDialog(Activity activity)
	{
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Must run before any findViewById call, since the close button, title and layout below
		// all come from this content view.
		setContentView();
		super.setCancelable(true);
		View close = findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		ViewDimension dimension = ViewDimension.getInstance();
		
		mHeader = (TextView) findViewById(R.id.title);
		// The size is given in raw pixels, already scaled by ViewDimension for this screen.
		mHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension
				.getScaledPx(activity, R.dimen.dialog_title_font));
		
		View layout = findViewById(R.id.settings_syncnote_layout);
		settingsSyncNoteLayout = new SettingsSyncNoteLayout(activity, layout);
	}
	
	/**
	 * Writes to the layout's own title view, because the theme has no title bar.
	 */
	public void setTitle(String title)
	{
		mHeader.setText(title);
	}
	
	private void setContentView()
	{
		if (WindowHelper.isPortrait())
		{
			super.setContentView(R.layout.settings_sync_note_pref);
		} else
		{
			super.setContentView(R.layout.settings_sync_note_pref_land);
		}
	}
}
