/*
 * Shows one board item as a title block filled from the item's fields and a WebView that loads the
 * item's page by its id. The item comes either from the fragment arguments in onStart or from the
 * host through reloadWebView, and both paths run setTitles before the page load. After each page
 * finishes, a script is injected whose JavaScript interface wraps HtmlSourceHandler. That handler
 * parses a read count out of the response text it receives and refreshes the titles. The view
 * fields exist only between onCreateView and onDestroyView, so every refresh path must run inside
 * that window.
 */
package com.galleza.mlearning.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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

public class InformationFragment extends Fragment {
    
    static final String ARG_POSITION = "position";
    /**
     * Key under which newInstance stores the item as a Parcelable; onStart reads it back with the
     * same key.
     */
    static final String ARG_BOARD_ITEM = "BoardListItem";

    /**
     * Package-visible so HtmlSourceHandler can write ReadCnt on it before calling setTitles.
     */
    BoardListItem mItem;
    private WebView mWebView;
    private View mTitleLayout;
    private TextView mTitleText;
    private TextView mCreatedOnText;
    private TextView mCreatedByText;
    private TextView mViewCountText;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final ViewDimension viewDimension = ViewDimension.getInstance();
        
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.information_fragment, container, false);
        
        mWebView = (WebView)view.findViewById(R.id.InformationWebView);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Both overloads return true, so any link the page follows never loads in this WebView and
        // goes to whichever app handles ACTION_VIEW. The request overload serves newer platform
        // versions and the string overload serves older ones.
        mWebView.setWebViewClient(new WebViewClient() {

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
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

            // The null check covers a page that finishes loading after onDestroyView has cleared
            // mWebView.
            public void onPageFinished(WebView view, String url) {
                if (mWebView != null) {
                    mWebView.loadUrl(HtmlReadJavaScriptInterface.SCRIPT);
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());

        // The interface is registered before JavaScript is enabled and before any URL loads, so
        // the script injected in onPageFinished can reach it under SCRIPT_NAME from the first page
        // on.
        mWebView.addJavascriptInterface(new HtmlReadJavaScriptInterface(new HtmlSourceHandler(this)), HtmlReadJavaScriptInterface.SCRIPT_NAME);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mTitleLayout = view.findViewById(R.id.InformationTitleLayout);
        mTitleLayout.setMinimumHeight(viewDimension.getScaledPxInt(getActivity(), R.dimen.board_content_height));
        // Stays hidden until reloadWebView fills the texts, so empty labels are never shown.
        mTitleLayout.setVisibility(View.INVISIBLE);

        mTitleText = (TextView)mTitleLayout.findViewById(R.id.InformationTitleText);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                viewDimension.getScaledPx(getActivity(), R.dimen.detail_fragment_heading_font));

        TextView createdOnTitle = (TextView)mTitleLayout.findViewById(R.id.InformationCreateDateTitle);
        createdOnTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                viewDimension.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));
        mCreatedOnText = (TextView)mTitleLayout.findViewById(R.id.InformationCreateDateText);
        mCreatedOnText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                viewDimension.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));

        TextView createdByTitle = (TextView)mTitleLayout.findViewById(R.id.InformationCreateByTitle);
        createdByTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                viewDimension.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));
        mCreatedByText = (TextView)mTitleLayout.findViewById(R.id.InformationCreateByText);
        mCreatedByText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                viewDimension.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));

        TextView viewCountTitle = (TextView)mTitleLayout.findViewById(R.id.InformationViewCountTitle);
        viewCountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                viewDimension.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));
        mViewCountText = (TextView)mTitleLayout.findViewById(R.id.InformationViewCountText);
        mViewCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                viewDimension.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font));
        
        // On large screens the title gets 30 below, the description block 20 left and 30 above and
        // below, and the whole view 50 above and below. All go through getScaledPxInt, so they
        // follow the same scaling as the fonts.
        if (WindowHelper.isLargeScreen()) {
            
            int padding20Px = viewDimension.getScaledPxInt(20.0f);
            int padding30Px = viewDimension.getScaledPxInt(30.0f);
            int padding50Px = viewDimension.getScaledPxInt(50.0f);
            
            View infoDescLayout = mTitleLayout.findViewById(R.id.InformationDescLayout);
            
            mTitleText.setPadding(0, 0, 0, padding30Px);
            infoDescLayout.setPadding(padding20Px, padding30Px, 0, padding30Px);
            
            view.setPadding(0, padding50Px, 0, padding50Px);
        }
        
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The argument item is read again on every start, and its page is reloaded each time the
        // fragment starts.
        Bundle args = getArguments();
        if (args != null) { 
            mItem = args.getParcelable(ARG_BOARD_ITEM);
        }
        
        if (mItem != null) {
            reloadWebView(mItem);
        }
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
     * Called by the host activity on an existing fragment as well as from onStart. It must run
     * while the view exists, because it uses the view fields that onDestroyView sets to null.
     */
    void reloadWebView(BoardListItem item) {
        mItem = item;
        setTitles();
        mTitleLayout.setVisibility(View.VISIBLE);
        String url = UrlHelper.getInformationUrl(item.Id);
        mWebView.loadUrl(url);
    }

    /**
     * Reads every value from mItem, so mItem must be set first; a ReadCnt of 42 is shown as "42".
     */
    public final void setTitles(){
        mTitleText.setText(mItem.Title);
        mCreatedOnText.setText(mItem.Date);
        mCreatedByText.setText(mItem.Writer);
        mViewCountText.setText(String.valueOf(mItem.ReadCnt));
    }

    /**
     * The index and item go into the arguments so they survive when the framework re-creates the
     * fragment.
     */
    public static InformationFragment newInstance(int index, BoardListItem item) {
        InformationFragment detailsFragment = new InformationFragment();
            
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, index);
        args.putParcelable(ARG_BOARD_ITEM, item);
        detailsFragment.setArguments(args);
        
        return detailsFragment;
    }

    /**
     * Holds the fragment through a WeakReference, so a message still queued after the fragment is
     * gone finds null and is dropped.
     */
    private static class HtmlSourceHandler extends Handler {
        private WeakReference<InformationFragment> refFragment;

        public HtmlSourceHandler(InformationFragment fragment) { refFragment = new WeakReference<InformationFragment>(fragment); }

        @Override
        public void handleMessage(Message msg) {
            InformationFragment fragment = refFragment.get();

            if (fragment != null) {
                try {
                    String response = msg.getData().getString(HtmlReadJavaScriptInterface.RESPONSE);
                    if (StringUtils.isNotEmpty(response)) {

                        // Only CRLF pairs are removed, then surrounding whitespace is trimmed,
                        // before the markers are searched.
                        String tempString =
                                response.replaceAll("\r\n", "")
                                        .trim();

                        // read count is embedded in the page as <!--<BLReadCnt>n</BLReadCnt>-->
                        int startIndex = tempString.indexOf("<!--<BLReadCnt>") + 15;
                        // For "<!--<BLReadCnt>42</BLReadCnt>-->", startIndex is 0+15=15, which is
                        // the first digit, and endIndex is 17, so substring gives "42" and ReadCnt
                        // becomes 42. If the closing marker is absent, endIndex is -1 and
                        // substring throws into the catch below.
                        int endIndex = tempString.indexOf("</BLReadCnt>-->");

                        tempString = tempString.substring(startIndex, endIndex);

                        fragment.mItem.ReadCnt = Integer.parseInt(tempString);
                        fragment.setTitles();
                    }
                } catch (Exception e) {
                    // Any failure here, whether a missing marker, a non-numeric count or views
                    // already cleared, is only logged and does not reach the caller.
                    Logger.printStackTrace(e);
                }
            }
        }
    }
}
