/*
 * Robolectric tests of the notice and exam-information board screens against the local server,
 * plus the adapters' "more" row. Each server test starts the server and holds AsyncTasks with
 * TestBackend.holdBackground before building a screen, so pages are parsed only inside
 * TestBackend.waitFor, between main-looper steps. The tests tap rows through TestBackend.tapRow,
 * commit detail fragments with detail, do the WebView's part with showPage and reach drawer
 * entries with openFromDrawer. Pages plays a list's side of an adapter offline, loading 10 blank
 * posts per call out of 25.
 */
package com.galleza.mlearning.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.data.BoardListItem;
import com.galleza.data.DrawerItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;
import com.galleza.mlearning.adapter.HtmlReadJavaScriptInterface;
import com.galleza.mlearning.adapter.InformationListAdapter;
import com.galleza.mlearning.adapter.InformationListAdapterBase;
import com.galleza.mlearning.adapter.NewsListAdapter;
import com.galleza.mlearning.adapter.NewsListAdapterBase;
import com.galleza.mlearning.adapter.QnaListAdapter;
import com.galleza.mlearning.adapter.QnaListAdapterBase;
import com.galleza.mlearning.helper.InStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 notices and J21 exam information. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    @Test
    public void noticesPageAndOpenWithTheirReadCountExamInformationForMembersOnly() throws Exception {
        // The order is server, then held executor, then screen: the activity's first page request
        // must land on the held executor so that waitFor runs it.
        TestBackend.useServer();
        TestBackend.holdBackground();
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        final ListFragment list = (ListFragment) news.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        // page 1: the pinned notice and 10 posts, then a "more" row
        TestBackend.waitFor(() -> list.getListAdapter().getCount() == 12);
        assertEquals("12", ((TextView) news.findViewById(R.id.NewsListCountText)).getText().toString());
        // Row 11 is the "more" row; tapping it asks for page 2, after which the list has 13 rows
        // and a post sits at position 11.
        TestBackend.tapRow(list.getListView(), 11);
        TestBackend.waitFor(() -> list.getListAdapter().getCount() == 13);
        assertEquals("신규 강좌 개설", ((BoardListItem) list.getListAdapter().getItem(11)).Title);

        // Row 0 is the pinned notice, so row 1 is the first ordinary post.
        TestBackend.tapRow(list.getListView(), 1);
        Fragment notice = detail(news);
        assertEquals("학습 소식 9", ((TextView) notice.getView().findViewById(R.id.NewsTitleText)).getText().toString());
        // showPage loads the notice's HTML itself and returns the read-count text once the page
        // has been shown.
        assertEquals("1", showPage(notice, R.id.NewsWebView, R.id.NewsViewCountText));

        // exam information: the drawer refuses a guest, then opens it for the member
        openFromDrawer(news, DrawerItem.DRAWER_ITEM_INFORMATION_LIST);
        assertEquals("로그인 후 사용가능한 메뉴입니다.", TestBackend.alertText());
        // A null intent here means the refused drawer tap started no screen.
        assertNull(shadowOf(news).getNextStartedActivity());
        TestBackend.loginMember();
        openFromDrawer(news, DrawerItem.DRAWER_ITEM_INFORMATION_LIST);
        // After login the same drawer entry starts InformationListActivity, and its intent is used
        // to build that screen.
        Intent opened = shadowOf(news).getNextStartedActivity();
        InformationListActivity info = Robolectric.buildActivity(InformationListActivity.class, opened).setup().get();
        final ListFragment infoList = (ListFragment) info.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        // Exam information has two posts, and row 0 is opened.
        TestBackend.waitFor(() -> infoList.getListAdapter().getCount() == 2);
        TestBackend.tapRow(infoList.getListView(), 0);
        Fragment exam = detail(info);
        assertEquals("2024년 시험 일정", ((TextView) exam.getView().findViewById(R.id.InformationTitleText)).getText().toString());
        assertEquals("1", showPage(exam, R.id.InformationWebView, R.id.InformationViewCountText));
    }

    @Test
    public void aPauseWhileTheFirstPageIsStillToDownloadDoesNotLoseIt() throws Exception {
        TestBackend.useServer();
        TestBackend.loginMember();
        // both lists paused and resumed while their first page still waits for the (held) background
        PausedExecutorService background = TestBackend.holdBackground();
        // setup, pause and resume all run before any held task does, because the held executor
        // only runs inside waitFor.
        ActivityController<NewsListActivity> newsScreen = Robolectric.buildActivity(NewsListActivity.class).setup().pause().resume();
        ActivityController<InformationListActivity> infoScreen = Robolectric.buildActivity(InformationListActivity.class).setup().pause().resume();
        NewsListActivity news = newsScreen.get();
        InformationListActivity info = infoScreen.get();
        // the count text shows once the page is delivered
        TestBackend.waitFor(() -> "12".equals(((TextView) news.findViewById(R.id.NewsListCountText)).getText().toString()));
        assertEquals(12, ((ListFragment) news.getSupportFragmentManager().findFragmentById(R.id.list_fragment)).getListAdapter().getCount());
        TestBackend.waitFor(() -> "2".equals(((TextView) info.findViewById(R.id.InformationListCountText)).getText().toString()));
        assertEquals(2, ((ListFragment) info.getSupportFragmentManager().findFragmentById(R.id.list_fragment)).getListAdapter().getCount());
        // a pause once the page is in asks for no further page
        newsScreen.pause().resume();
        infoScreen.pause().resume();
        // No queued task means the second pause and resume asked for no new page.
        assertFalse(background.hasQueuedTasks());
    }

    @Test
    public void aNoticeFromTheSecondPageIsLoadedAgainWhenTheScreenTurns() throws Exception {
        TestBackend.useServer();
        TestBackend.holdBackground();
        ActivityController<NewsListActivity> screen = Robolectric.buildActivity(NewsListActivity.class).setup();
        final ListFragment list = (ListFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        TestBackend.waitFor(() -> list.getListAdapter().getCount() == 12);
        TestBackend.tapRow(list.getListView(), 11);
        TestBackend.waitFor(() -> list.getListAdapter().getCount() == 13);
        // The first tap on row 11 loaded page 2; this second tap, on the same position, opens the
        // notice that now occupies it.
        TestBackend.tapRow(list.getListView(), 11);
        // turned, the list loads up to that notice again
        screen.recreate();
        final ListFragment turned = (ListFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        // 13 rows means both pages were fetched again, so the opened notice is back at position
        // 11.
        TestBackend.waitFor(() -> turned.getListAdapter().getCount() == 13);
        assertEquals("신규 강좌 개설", ((BoardListItem) turned.getListAdapter().getItem(11)).Title);
    }

    /** The list hands its "more" row back to the adapter when the next page is in (Q&A's list too). */
    @Test
    public void theRecycledMoreRowShowsWhatIsLeftAfterAPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Pages pages = new Pages();
        NewsListAdapter news = new NewsListAdapter(activity, pages, pages.items);
        news.setTotalCount(Pages.POSTS);
        assertEquals("5개 더보기", moreRowAfterTwoPages(activity, news, pages, R.id.NewsListDetailTitleText));
        // Each adapter gets a fresh Pages, so each starts with no items.
        pages = new Pages();
        InformationListAdapter information = new InformationListAdapter(activity, pages, pages.items);
        information.setTotalCount(Pages.POSTS);
        assertEquals("5개 더보기", moreRowAfterTwoPages(activity, information, pages, R.id.InformationListDetailTitleText));
        pages = new Pages();
        QnaListAdapter qna = new QnaListAdapter(activity, pages, pages.items);
        qna.setTotalCount(Pages.POSTS);
        assertEquals("5개 더보기", moreRowAfterTwoPages(activity, qna, pages, R.id.QnaListDetailTitleText));
    }

    /**
     * Loads page one and builds the last row (the more row) with no view to recycle, checking that
     * it says 15 are left (25 - 10). It then loads page two and rebinds that same view as
     * convertView, returning its text, which the caller expects to show 5 left (25 - 20).
     */
    static String moreRowAfterTwoPages(Activity activity, BaseAdapter adapter, Pages pages, int title) {
        ListView list = new ListView(activity);
        pages.load();
        View more = adapter.getView(adapter.getCount() - 1, null, list);
        assertEquals("15개 더보기", ((TextView) more.findViewById(title)).getText().toString());
        pages.load();
        return ((TextView) adapter.getView(adapter.getCount() - 1, more, list).findViewById(title)).getText().toString();
    }

    /** A board list's side of its adapter, 25 posts loaded 10 a page. */
    static class Pages implements NewsListAdapterBase.OnInfoListAdapterListener,
            InformationListAdapterBase.OnInfoListAdapterListener, QnaListAdapterBase.OnInfoListAdapterListener {
        /**
         * Total number of posts; getRemaining subtracts the loaded count, giving 15 after one load
         * and 5 after two.
         */
        static final int POSTS = 25;
        final ArrayList<BoardListItem> items = new ArrayList<>();

        /**
         * Adds 10 blank posts; only this grows the list, because getNextListPage does nothing.
         */
        void load() {
            for (int i = 0; i < 10; i++) items.add(new BoardListItem());
        }

        @Override
        public int getRemaining() {
            return POSTS - items.size();
        }

        @Override
        public void getNextListPage() {
        }

        @Override
        public void onItemSelected(int position, BoardListItem item) {
        }
    }

    /**
     * Idles the main looper so a pending fragment transaction commits, then returns what sits in
     * fragment_container, or null if nothing does.
     */
    static Fragment detail(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Does the WebView's part: loads the page the fragment asked for and hands its HTML to the HTMLOUT interface. */
    static String showPage(Fragment fragment, int webView, int readCount) throws Exception {
        WebView web = (WebView) fragment.getView().findViewById(webView);
        // Robolectric's WebView only records the URL, so the page at the last loaded URL is
        // fetched here and its HTML is passed to the interface the page's script would call.
        String html = InStream.toString(InStream.streamFromUrl(shadowOf(web).getLastLoadedUrl()));
        ((HtmlReadJavaScriptInterface) shadowOf(web).getJavascriptInterface(HtmlReadJavaScriptInterface.SCRIPT_NAME)).showHTML(html);
        // Idles so UI updates posted by showHTML have run before the read count is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) fragment.getView().findViewById(readCount)).getText().toString();
    }

    /**
     * Clicks every drawer row whose DrawerItem id matches, passing a freshly built row view and
     * the position as both position and id; when no row matches, nothing is clicked.
     */
    static void openFromDrawer(FragmentActivity activity, int id) {
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_listView);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((DrawerItem) drawer.getAdapter().getItem(i)).id == id) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
    }
}
