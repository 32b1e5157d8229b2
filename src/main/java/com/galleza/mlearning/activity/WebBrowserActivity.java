/*
 * Shows one titled page in a WebView, either a remote URL or a local resource, with optional back,
 * forward, refresh and home buttons. onCreate reads the launching Intent's extras into fields,
 * wires the WebView and its buttons, then calls loadResource. When caching is requested for an
 * http URL, loadResource either starts an AssetDownloader task and, once that ends, loads the
 * saved copy from the "webpages" folder, or loads an existing copy from that same day. The WebView
 * clients show the activity's progress dialog while a page loads and turn JavaScript alert and
 * confirm calls into app dialogs. Static helpers build the launching Intent for each kind of page.
 */
package com.galleza.mlearning.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.NavigationBarHelper;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.ToastHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.AssetDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

public class WebBrowserActivity extends BaseScreen {
	
	/**
	 * Folder shared by the download task, loadResource and isCached, so all three see the same
	 * files.
	 */
	private static final String ASSET_FOLDER = "webpages";
	private static final String ERROR_LOADING = "Cannot load %s. please check internet and sdcad are in order";
	/**
	 * Intent extra keys read by initData; getIntent writes every one except USE_CACHE.
	 */
	public static final String USE_BACK = "UseBack";
	public static final String USE_CACHE = "UseCache";
	public static final String CONNECTION_URL = "ConnectionUrl";
	public static final String CONTENT_TITLE_IMAGE = "ContentTitleImage";
	public static final String CONTENT_TITLE = "ContentTitle";

	private WebView mWebView;
	private int mTitleRes;
	private String mTitle;
	private String mUrl;
	private boolean mUseBack;
	private boolean mUseCache;
	
	/**
	 * Holds the current caching task; a new one is created only when this is null or finished, so
	 * at most one download runs at a time.
	 */
	private AsyncCacheAndLoad mAsyncLoader = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		WindowHelper.setRequestedOrientationDefault(this);
        super.setContentView(R.layout.web_browser_activity);
        // initData must run first because initViews reads mTitleRes and mUseBack, and loadResource
        // needs the mWebView set by initViews.
        initData();
        initViews();
        // true asks for a fresh download when caching is on and the network is up.
        loadResource(true); 
    }
	
	@Override
    protected void onResume() {
        super.onResume();
    	Logger.setTag(getClass());
    }
	

	@Override
	public void onBackPressed() {
		 // Steps back through the page history before leaving the screen.
		 if(mWebView.canGoBack()) {
			 mWebView.goBack();
		 } else {
			 super.onBackPressed();
		 }
	}
	
	private void initData() {
		Intent prevIntent = getIntent();
		// Defaults when extras are missing: main title logo, back enabled, cache disabled;
		// CONNECTION_URL must be present because mUrl is dereferenced without a null check.
		mTitleRes = prevIntent.getIntExtra(CONTENT_TITLE_IMAGE, R.drawable.main_title_logo);
        mTitle	= prevIntent.getStringExtra(CONTENT_TITLE);	
        mUrl = prevIntent.getStringExtra(CONNECTION_URL);
        mUseBack = prevIntent.getBooleanExtra(USE_BACK, true);
        mUseCache = prevIntent.getBooleanExtra(USE_CACHE, false);
	}
	
	/**
	 * Title-bar back: with mUseBack it follows web history through onBackPressed, otherwise it
	 * closes the screen at once.
	 */
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mUseBack) {
				onBackPressed();
			} else {
				finish();
			}
		}
	};

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void initViews() {
		WebView webView = (WebView) findViewById(R.id.webView);
		WebSettings set = webView.getSettings();
		// With LOAD_NO_CACHE the WebView does not serve pages from its own cache; offline copies
		// come only from the file path in loadResource.
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		
        // Page scripts reach this object as "android"; getBridge picks its class from the title
        // image.
        webView.addJavascriptInterface(AndroidBridge.getBridge(this, mTitleRes), "android");
        webView.setWebChromeClient(new ChromeClient(this));
        webView.setWebViewClient(new WebClient(this));
        
        // The bottom tool buttons are wired only when back navigation is allowed; otherwise the
        // whole bar is hidden.
        if(mUseBack) {
	        View prevButton = findViewById(R.id.browser_prev_Btn);
			prevButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.goBack();
				}
			});
			
			View nextButton = findViewById(R.id.browser_next_Btn);
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.goForward();
				}
			});
			
			View refreshButton = findViewById(R.id.browser_refresh_Btn);
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For http URLs a refresh goes through loadResource(true) so a cached page is
					// downloaded again; other URLs just reload.
					if(mUrl.startsWith("http")) {
						loadResource(true);
					} else {
						webView.reload();
					}
				}
			});
			
			View homeButton = findViewById(R.id.browser_home_Btn);
			homeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Home returns to the starting URL, through the cache logic for http URLs.
					if(mUrl.startsWith("http")) {
						loadResource(true);
					} else {
						mWebView.loadUrl(mUrl);
					}
				}
			});
			
        } else {
        	View view = findViewById(R.id.browser_bottom_tools);
        	view.setVisibility(View.GONE);
        }
        
        // Set last; the listeners above and loadResource read this field only after initViews
        // returns.
        mWebView = webView;
        NavigationBarHelper.init(this, onBackClickListener, mTitleRes);
    }
	

	private void loadResource(boolean forceDownload) {
		if(mUseCache && mUrl.startsWith("http")) {
			if(!AppInitialize.networkAvailable() || !forceDownload) {
				if(isCached(mUrl)) {
					String name = PathHelper.getLastBitFromUrl(mUrl);
					File file = PathHelper.getExternalFile(ASSET_FOLDER, name, false);
					if(file != null) {
			        	mWebView.loadUrl("file://" + file.getAbsolutePath());
					}
				} else {
					DialogHelper.showAlertDialog(this, String.format(ERROR_LOADING, mTitle));
				}
			} else {
				// A refresh while a download is running is ignored rather than starting a second
				// task.
				if(mAsyncLoader == null || mAsyncLoader.isFinished()) {
					mAsyncLoader = new AsyncCacheAndLoad(ASSET_FOLDER);
					mAsyncLoader.execute(mUrl);
				}
			}
		} else {
			mWebView.loadUrl(mUrl);
		}
	}
	
	/**
	 * A page counts as cached only if "<last URL segment>.cache" exists and is non-empty, and its
	 * stored time matches today's day of month, month, weekday and year. A missing or empty file gives
	 * false.
	 */
	public static boolean isCached(String url) {
		boolean res = false;
		String name = PathHelper.getLastBitFromUrl(url);
		// The timestamp lives in a separate "<name>.cache" file next to the saved page.
		String path = name + ".cache"; 
		File file = PathHelper.getExternalFile(ASSET_FOLDER, path, false);
		if(file != null && file.length() > 0) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				    // the first line holds the time the page was cached; it is valid for that day only
				    String line = br.readLine();
				    // The first line is read as epoch milliseconds.
				    Date date = new Date(Long.parseLong(line));
				    Date today = new Date(System.currentTimeMillis());
				    // Compares calendar fields in the default time zone, so a page cached at 23:59
				    // stops counting as cached one minute later.
				    if(date.getDate() == today.getDate() 
				    		&& date.getMonth() == today.getMonth()
				    		&& date.getDay() == today.getDay()
				    		&& date.getYear() == today.getYear()) {
				    	res = true;
				    }
			} catch (IOException e) {
				Logger.printStackTrace(e);
			} finally {
				// Closes the reader on every path, including a failed read.
				IOHelper.safeClose(br);
			}
		}
		return res;
	}
	
	/**
	 * Download task that wraps the fetch in the progress dialog; the finished flag lets
	 * loadResource decide whether a new task may start.
	 */
	private class AsyncCacheAndLoad extends AssetDownloader {
    	private boolean finished = false;
    	
        public AsyncCacheAndLoad(String folderName) {
			super(folderName);
		}
        
        public boolean isFinished() {
			return finished;
		}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressCircularDialog();
        }

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled task is marked finished so a later refresh can start another, but no
			// page is loaded.
			finished = true;
			dismissProgressCircularDialog();
		}
		
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            finished = true;
            dismissProgressCircularDialog();
            // Passing false makes loadResource load the saved copy instead of starting another
            // download; the download result is not checked, so isCached alone decides between the
            // page and the error alert.
            loadResource(false);
        }
    }
	
	/**
	 * Keeps an explicit Activity reference, since a static nested class has no outer instance.
	 */
	private static class ChromeClient extends WebChromeClient {
		
		private final Activity activity; 
	 
		ChromeClient(Activity activity) {
			this.activity = activity;
        }
		
		@Override
	    public boolean onJsConfirm(WebView view, String url, String message,
	            final JsResult result) {
	    	// OK confirms and Cancel cancels the script's confirm; returning true tells the
	    	// WebView the app handles the dialog, false lets the WebView use its default handling.
	    	MyAlertDialog dialog = DialogHelper.initOkCancelDialog(activity, message, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					result.confirm();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					result.cancel();
				}
			});
			return DialogHelper.safeShow(activity, dialog);
	    }
		
		@Override
	    public boolean onJsAlert(WebView view, String url,
	            String message, final JsResult jsResult) {
	        // An alert can only be acknowledged, so only a confirm listener is given.
	        MyAlertDialog dialog = DialogHelper.initOkCancelDialog(activity, message, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					jsResult.confirm();
				}
			}, false);
			return DialogHelper.safeShow(activity, dialog);
	    }
	}
	
    private static class WebClient extends WebViewClient {
    	
    	private final WebBrowserActivity activity;
		
		WebClient(WebBrowserActivity activity) {
			this.activity = activity;
        }
		
    	@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Logs the hit-test target of the clicked link; the superclass decides the result,
			// which by default keeps loading inside this WebView.
			WebView.HitTestResult hr = view.getHitTestResult();
			Logger.d("getExtra = " + hr.getExtra() + "\t\t Type=" + hr.getType());
			return super.shouldOverrideUrlLoading(view, request);
		}
    	
    	@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Every page load shows the progress dialog, and onPageFinished dismisses it.
			activity.showProgressCircularDialog();
		}

    	@Override
		public void onPageFinished(WebView view, String url) {
			activity.dismissProgressCircularDialog();
		}

    	@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		}
	}
    /**
     * Default JavaScript bridge with no methods; getBridge picks a subclass where the page needs
     * one.
     */
    public static class AndroidBridge {
	
		public AndroidBridge() {
			
		}
		
		public static AndroidBridge getBridge(Activity activity, int titleImageRes) {
			AndroidBridge res = null;
			// The lecture title image selects the lecture bridge; any other value gets a plain
			// instance.
			switch(titleImageRes) {
				case R.drawable.main_title_lecture:
					res = new LectureListPaidActivity.AndroidBridge(activity);
					break;
				default:
					res = new AndroidBridge();
			}
			return res;
		}
    }
	
	/**
	 * Opens the lecture list through a login URL built from the stored password, started for a
	 * result with LectureListPaidActivity.ACTIVITY_RESULT; returns false and shows a toast when
	 * there is no network.
	 */
	public static boolean showLectures(Activity activity) {
		boolean res = false;
	
    	if(AppInitialize.networkAvailable()) {
    		String val = UrlHelper.getLoginForWebUrl(BaseScreen.getUserPW());
    		Intent i = getIntent(activity, R.drawable.main_title_lecture, 
    				activity.getString(R.string.main_title_lecture_list), val, false);
    		activity.startActivityForResult(i, LectureListPaidActivity.ACTIVITY_RESULT);
    		res = true;
    	} else {
    		ToastHelper.showToast(activity, R.string.dialog_msg_network_needed_to_proceed); 
    	}
    	return res;
	}
	
	public static boolean showEULA(Context context) {
		int assetRes;
		// Picks the URL string resource when online and the other string resource when offline;
		// the same pattern repeats for terms and privacy policy.
		if(AppInitialize.networkAvailable()) {
			assetRes = R.string.assert_eula_url; 
		} else {
			assetRes = R.string.assert_eula; 
		}
		Intent i = getIntent(context, R.drawable.main_title_agree, 
			context.getString(R.string.main_title_eula), context.getString(assetRes), false);
		return show(context, i);
	}

	public static boolean showTermsAndConditions(Context context) {
		int assetRes;
		if(AppInitialize.networkAvailable()) {
			assetRes = R.string.assert_toc_url; 
		} else {
			assetRes = R.string.assert_toc; 
		}
		Intent i = getIntent(context, R.drawable.main_title_terms, 
			context.getString(R.string.main_title_terms_conditions), context.getString(assetRes), false);
		return show(context, i);
	}

	public static boolean showPrivacyPolicy(Context context) {
		int assetRes;
		if(AppInitialize.networkAvailable()) {
			assetRes = R.string.assert_privacy_policy_url; 
		} else {
			assetRes = R.string.assert_privacy_policy; 
		}
		Intent i = getIntent(context, R.drawable.main_title_policy, 
			context.getString(R.string.main_title_privacy_policy), context.getString(assetRes), false);
		return show(context, i);
	}
	
	/**
	 * Help and guide use one fixed resource whatever the network state.
	 */
	public static boolean showLectureListHelp(Context context) {
		Intent i = getIntent(context, R.drawable.main_title_help,
				context.getString(R.string.main_title_help), context.getString(R.string.assert_lecture_help), false);
		return show(context, i);
	}
	
	public static boolean showGuide(Context context) {
		Intent i = getIntent(context, R.drawable.main_title_guide,
				context.getString(R.string.main_title_user_guide), context.getString(R.string.assert_user_guide), false);
		return show(context, i);
	}
	
	/**
	 * Generic entry point for callers that supply their own title, URL and back setting.
	 */
	public static boolean show(Context context, int titleImage, String title, String url, boolean useBack) {
		Intent i = getIntent(context, titleImage, title, url, useBack);
		return show(context, i);
	}
	
	/**
	 * Returns null if building the Intent throws; the exception is logged.
	 */
	private static Intent getIntent(Context context, int titleImage, String title, String url, boolean useBack) {
		Intent res = null; 
		try {
			res = new Intent(context, WebBrowserActivity.class);
			res.putExtra(CONTENT_TITLE_IMAGE, titleImage);
			res.putExtra(CONTENT_TITLE, title);
			res.putExtra(CONNECTION_URL, url);
			res.putExtra(USE_BACK, useBack);
		} catch(Exception ex) {
			Logger.printStackTrace(ex);	
			res = null;
		}
		return res;
	}
	
	/**
	 * Returns true only if startActivity returned without throwing; any exception is logged and
	 * gives false.
	 */
	public static boolean show(Context context, Intent i) {
		boolean res = false;
		try{
			context.startActivity(i);
			res = true;
		} catch(Exception ex) {
			Logger.printStackTrace(ex);	
		}
		return res;
	}
}
