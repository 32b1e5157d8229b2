/*
 * Converts between HTML strings and Spanned text, using the flagged API on SDK 24 and up and the
 * single-argument calls below it.
 */
package com.galleza.mlearning.helper;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlHelper {
	/*
	 * コードの一部にAPI level 24でdeprecatedとなった関数あり
	 * 
	 */

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml( final String string ) {

		// Flag 0 selects legacy mode, giving the same parsing as the older call.
		return Build.VERSION.SDK_INT >= 24 ?
				Html.fromHtml(string, 0)
				: Html.fromHtml(string);
	}

	@SuppressWarnings("deprecation")
	public static String toHtml( final Spanned spanned ) {
		return Build.VERSION.SDK_INT >= 24 ?
				Html.toHtml(spanned, 0)
				: Html.toHtml(spanned);
	}

}
