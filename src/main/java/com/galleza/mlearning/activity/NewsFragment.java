/*
 * Shows one board news item: a header with title, date, writer and view count above a WebView that
 * loads the item's page. The item arrives as a fragment argument built by newInstance and is
 * loaded again in each onStart through reloadWebView. After each page finishes, the client loads
 * HtmlReadJavaScriptInterface.SCRIPT, and the interface registered under SCRIPT_NAME posts the
 * page source to HtmlSourceHandler. The handler reads the view count from a marked HTML comment,
 * stores it in mItem and refreshes the header. onDestroyView drops every view reference, so code
 * that runs after it must not assume the views exist.
 */
package com.galleza.mlearning.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.BoardListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.HtmlReadJavaScriptInterface;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.UrlHelper;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

public class NewsFragment extends Fragment {

    static final String ARG_POSITION = "position";
    static final String ARG_BOARD_ITEM = "BoardListItem";

    /**
     * Set in onCreateView and nulled in onDestroyView; onPageFinished checks it for null because a
     * page load can end after the view is gone.
     */
    private WebView mWebView;
    /**
     * Package-private so HtmlSourceHandler can write the parsed view count into it; the header
     * always renders from this object.
     */
    BoardListItem mItem;
    private View mTitleLayout;
    private TextView mTitleText;
    private TextView mCreatedOnText;
    private TextView mCreatedByText;
    private TextView mViewCountText;
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewDimension dimension = ViewDimension.getInstance();

        View root = inflater.inflate(R.layout.news_fragment, container, false);

        mWebView = (WebView)root.findViewById(R.id.NewsWebView);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Both overrides open a tapped link in an external app through ACTION_VIEW and return
        // true, so the WebView itself does not navigate. The request-based overload is used on API
        // 21 and later, the String one on older platforms.
        mWebView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = 21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                startActivity(intent);
                return true;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hand the page source to the HTMLOUT interface to read the view count
                if (mWebView != null) {
                    mWebView.loadUrl(HtmlReadJavaScriptInterface.SCRIPT);
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());
        // The handler holds only a weak reference to this fragment, so the JavaScript bridge does
        // not keep a destroyed fragment alive.
        mWebView.addJavascriptInterface(new HtmlReadJavaScriptInterface(new HtmlSourceHandler(this)), HtmlReadJavaScriptInterface.SCRIPT_NAME);

        mWebView.getSettings().setJavaScriptEnabled(true);

        mTitleLayout = root.findViewById(R.id.NewsTitleLayout);
        mTitleLayout.setMinimumHeight(dimension.get90px());
        // INVISIBLE rather than GONE keeps the header's space in the layout until reloadWebView
        // fills it and shows it.
        mTitleLayout.setVisibility(View.INVISIBLE);

        mTitleText = (TextView)mTitleLayout.findViewById(R.id.NewsTitleText);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimension.getScaledPx(getActivity(), R.dimen.detail_fragment_heading_font));

        TextView tv = (TextView)mTitleLayout.findViewById(R.id.NewsCreateDateTitle);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimension.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));
        mCreatedOnText = (TextView)mTitleLayout.findViewById(R.id.NewsCreateDateText);
        mCreatedOnText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimension.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));

        tv = (TextView)mTitleLayout.findViewById(R.id.NewsCreateByTitle);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimension.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));
        mCreatedByText = (TextView)mTitleLayout.findViewById(R.id.NewsCreateByText);
        mCreatedByText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimension.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));

        tv = (TextView)mTitleLayout.findViewById(R.id.NewsViewCountTitle);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimension.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));

        mViewCountText = (TextView)mTitleLayout.findViewById(R.id.NewsViewCountText);
        mViewCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimension.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));

        // On large screens the header and root get extra padding of 20, 30 and 50 units, each
        // scaled by ViewDimension before it is applied.
        if ( WindowHelper.isLargeScreen() ) {
            int px20 = dimension.getScaledPxInt(20);
            int px30 = dimension.getScaledPxInt(30);
            int px50 = dimension.getScaledPxInt(50);
            View descLayout = mTitleLayout.findViewById(R.id.NewsDescLayout);
            mTitleText.setPadding(0, 0, 0, px30);
            descLayout.setPadding(px20, px30, 0, px30);
            root.setPadding(0, px50, 0, px50);
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Arguments are read again on every start, so an item in the arguments replaces any item
        // set earlier through reloadWebView; with no arguments, the previous mItem is kept.
        Bundle args = getArguments();

        if (args != null) {
            mItem = args.getParcelable(ARG_BOARD_ITEM);
        }

        if (mItem != null) reloadWebView(mItem);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTitleLayout = null;
        mTitleText = null;
        mCreatedOnText = null;
        mCreatedByText = null;
        mViewCountText = null;
        mWebView = null;
    }

    /**
     * Needs the views from onCreateView, because it dereferences the header and the WebView
     * directly. Call it only between onCreateView and onDestroyView.
     */
    void reloadWebView(BoardListItem item) {
        mItem = item;

        setTitles();
        mTitleLayout.setVisibility(View.VISIBLE);

        String requestUrl = UrlHelper.getNewsUrl(mItem.Id);
        mWebView.loadUrl(requestUrl);
    }

    public final void setTitles() {
        mTitleText.setText(mItem.Title);
        mCreatedOnText.setText(mItem.Date);
        mCreatedByText.setText(mItem.Writer);
        // ReadCnt starts at the value carried in the item and is overwritten once the page's own
        // count is parsed.
        mViewCountText.setText(String.valueOf(mItem.ReadCnt));
    }

    public static NewsFragment newInstance(int position, BoardListItem item) {
        NewsFragment fragment = new NewsFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        // Only the item is read back in onStart; the position is stored in the arguments alongside
        // it.
        args.putInt(NewsFragment.ARG_POSITION, position);
        args.putParcelable(ARG_BOARD_ITEM, item);
        fragment.setArguments(args);

        return fragment;
    }

    private static class HtmlSourceHandler extends Handler {

        private WeakReference<NewsFragment> refFragment;

        public HtmlSourceHandler(NewsFragment fragment) {
            refFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            NewsFragment fragment = refFragment.get();
            if ( fragment != null ) {
                try {
                    // An empty or missing response is ignored, so the header keeps its last view
                    // count.
                    String responseData = msg.getData().getString(HtmlReadJavaScriptInterface.RESPONSE);
                    if ( StringUtils.isNotEmpty(responseData) ) {
                        // replaceAll takes a regex here, so it removes only CR+LF pairs and leaves
                        // a lone newline in place.
                        responseData = responseData.replaceAll("\r\n", "").trim();

                        // The view count is embedded in an HTML comment of the page
                        String readCnt = responseData.substring(responseData.indexOf("<!--<BLReadCnt>") + 15, responseData.indexOf("</BLReadCnt>-->"));
                        fragment.mItem.ReadCnt = Integer.parseInt(readCnt);
                        fragment.setTitles();
                    }
                }
                catch(Exception e){
                    // Covers missing markers and a count that is not a number. For example,
                    // "<!--<BLReadCnt>42</BLReadCnt>-->" yields a start of 0+15=15 and an end of
                    // 17, giving "42". If the opening marker is absent, the start becomes
                    // -1+15=14. If the closing marker is absent, the end is -1 and substring
                    // throws. A non-numeric count makes parseInt throw. Each of these exceptions
                    // is logged here and the header stays unchanged.
                    Logger.printStackTrace(e);
                }
            }
        }
    }
}
