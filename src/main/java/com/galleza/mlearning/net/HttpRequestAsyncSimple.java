/*
 * Fetches the text at the first execute argument and returns it, or null when HttpRequestGet
 * fails.
 */
package com.galleza.mlearning.net;

public class HttpRequestAsyncSimple extends BaseAsyncTask<String, StringBuilder>{
	@Override
	protected StringBuilder doInBackground(String... params) {
		StringBuilder response = new StringBuilder();
		
		boolean success = super.HttpRequestGet(params[0], response);
		
		if(!success)
			response = null;
		
		return response;
	}
}
