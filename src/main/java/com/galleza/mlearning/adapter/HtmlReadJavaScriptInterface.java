/*
 * Bridge for reading a WebView page's markup. Loading SCRIPT calls showHTML on the object
 * registered under SCRIPT_NAME, passing the html element's inner HTML wrapped in head tags.
 * showHTML forwards that text to the handler in a Message bundle under RESPONSE.
 */
package com.galleza.mlearning.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.galleza.mlearning.helper.Logger;

public class HtmlReadJavaScriptInterface {
	private final Handler handler;
	public static final String SCRIPT_NAME = "HTMLOUT";
	public static final String SCRIPT = "javascript:window." + HtmlReadJavaScriptInterface.SCRIPT_NAME + ".showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');";
	public static final String RESPONSE = "RESPONSE";
	
	public HtmlReadJavaScriptInterface(Handler webViewHandler) {
		this.handler = webViewHandler;
	}

	@JavascriptInterface
	public void showHTML(String htmlText) {
		Logger.v(htmlText);
		final Message message = this.handler.obtainMessage();
		final Bundle bundle = new Bundle();
		bundle.putString(RESPONSE, htmlText);
		message.setData(bundle);
		this.handler.sendMessage(message);
	}
}
