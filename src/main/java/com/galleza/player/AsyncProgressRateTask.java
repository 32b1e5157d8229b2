/*
 * Fetches a URL with an HTTP GET in the background and yields the XML "Result" item, or an empty
 * string when the request fails.
 */
package com.galleza.player;

import com.galleza.mlearning.helper.XmlHelper;
import com.galleza.mlearning.net.BaseAsyncTask;

public class AsyncProgressRateTask extends BaseAsyncTask<String, String>
{
	@Override
	protected String doInBackground(String... params)
	{
		StringBuilder xmlStr = new StringBuilder();
		boolean result = super.HttpRequestGet(params[0], xmlStr);
		if (result)
		{
			return XmlHelper.OneItemXMLParser(xmlStr.toString(), "Result");
		} else
		{
			return "";
		}
	}
}
