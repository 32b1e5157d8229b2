/*
 * Maps a settings section position from 0 to 4 to its header text drawable. Any other position,
 * including the debug section's 5, yields main_title_logo.
 */
package com.galleza.data;

import com.galleza.mlearning.R;

public class SettingsItemCompat {
	public static final int getTitle(int position){
		switch(position) {
		case 0:
			return R.drawable.settings_text_network_version;
		case 1:
			return R.drawable.settings_text_player;
		case 2:
			return R.drawable.settings_text_cs;
		case 3:
			return R.drawable.settings_text_rumor;
		case 4:
			return R.drawable.settings_text_law;
		default:
			return R.drawable.main_title_logo;
		}
	}
}
