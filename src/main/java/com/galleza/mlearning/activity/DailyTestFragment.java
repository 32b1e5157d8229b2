/*
 * Shows one daily test page in a WebView with back, forward, refresh and home buttons.
 * onCreateView builds and wires up the hidden WebView. onStart reads the test URL from the
 * fragment arguments and, when it is non-empty, calls reloadWebView, which reveals the view and
 * loads the page. The home button reloads whatever URL was last stored in mUrl. JavaScript alerts
 * are routed through DailyTestWebChromeClient into an app dialog, while confirm and prompt keep
 * the default WebView handling.
 */
package com.galleza.mlearning.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.WindowHelper;

import java.lang.ref.WeakReference;

public class DailyTestFragment extends Fragment {

    /**
     * Argument keys written by newInstance; onStart reads ARG_TEST_URL back.
     */
    static final String ARG_POSITION = "position";
    static final String ARG_TEST_URL = "testUrl";

    private WebView mWebView;
    /**
     * URL last read in onStart or passed to reloadWebView; the home button reloads it.
     */
    private String mUrl;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewDimension dimension = ViewDimension.getInstance();
        View root = inflater.inflate(R.layout.daily_test_fragment, container, false);

        mWebView = (WebView) root.findViewById(R.id.DailyTestWebView);

        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        // Enable javascript popup support
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // The chrome client holds the fragment only weakly, so the WebView's reference to the
        // client does not keep a destroyed fragment reachable.
        mWebView.setWebChromeClient(new DailyTestWebChromeClient(this));
        mWebView.setWebViewClient(new WebViewClient());

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Kept hidden until reloadWebView runs, so without a usable URL the page area stays
        // invisible.
        mWebView.setVisibility(View.INVISIBLE);

        // Set listeners for controls
        View btnPrev = root.findViewById(R.id.browser_prev_Btn);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.goBack();
            }
        });

        View btnNext = root.findViewById(R.id.browser_next_Btn);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.goForward();
            }
        });

        View btnRefresh = root.findViewById(R.id.browser_refresh_Btn);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });

        View btnHome = root.findViewById(R.id.browser_home_Btn);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl(mUrl);
            }
        });

        // On large screens the root gets equal padding on all four sides: 50 scaled through
        // ViewDimension into whole pixels.
        if (WindowHelper.isLargeScreen()) {
            int val = dimension.getScaledPxInt(50.0f);
            root.setPadding(val, val, val, val);
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle args = getArguments();
        if (args != null) {
            // Read on every start, so a URL set by an earlier reloadWebView call is replaced by
            // the argument value again, and a missing key leaves mUrl null.
            mUrl = args.getString(ARG_TEST_URL);
        }
        // A null or empty URL loads nothing.
        if (mUrl != null && mUrl.length() > 0)
            reloadWebView(mUrl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view, so reloadWebView and the button listeners may only run between
        // onCreateView and onDestroyView.
        mWebView  = null;
    }

    /**
     * Stores the URL for the home button, then makes the WebView visible before loading the page.
     */
    void reloadWebView(String url) {
        mUrl = url;
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(mUrl);
    }

    /**
     * Packs the list index and test URL into the arguments bundle, which Android keeps across
     * fragment re-creation, so onStart can read the URL back.
     */
    public static DailyTestFragment newInstance(int index, String url) {
        DailyTestFragment dailyTestFragment = new DailyTestFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, index);
        args.putString(ARG_TEST_URL, url);
        dailyTestFragment.setArguments(args);

        return dailyTestFragment;
    }

    private static class DailyTestWebChromeClient extends WebChromeClient {
        private final WeakReference<DailyTestFragment> refFragment;

        public DailyTestWebChromeClient(DailyTestFragment fragment) {
            refFragment = new WeakReference<>(fragment);
        }

        @Override
        public boolean onJsConfirm(android.webkit.WebView view, java.lang.String url, java.lang.String message, final android.webkit.JsResult result) {
            // Defers to the default WebChromeClient handling.
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(android.webkit.WebView view, java.lang.String url, java.lang.String message, java.lang.String defaultValue, final android.webkit.JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * Shows the alert text in an app dialog whose click handler confirms the result. Returning
         * true tells the WebView the alert is handled here, so its own dialog is not shown. The
         * dialog appears only while the fragment is still reachable and attached to an activity.
         */
        @Override
        public boolean onJsAlert(android.webkit.WebView view, java.lang.String url, java.lang.String message, final android.webkit.JsResult result) {
            DailyTestFragment fragment = refFragment.get();
            if (fragment != null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    MyAlertDialog dialog = DialogHelper.initOkCancelDialog(activity, message, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    }, false);
                    DialogHelper.safeShow(activity, dialog);
                }
            }

            return true;
        }


    }
}
