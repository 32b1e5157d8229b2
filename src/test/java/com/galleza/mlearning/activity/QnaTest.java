/*
 * Tests QnaListActivity and QnaActivity against the test server. The first test reads the member's
 * list and its counters, opens a post, then writes, edits and deletes a post. Each post screen is
 * built by open from the intent the list started, and returnTo waits for it to finish, checks its
 * toast and feeds its result back so the list reloads. The second test pauses and resumes the list
 * while its first page waits on the held background, and checks that the page still arrives and
 * that a later pause queues no further work. text, open and returnTo are package-visible statics.
 */
package com.galleza.mlearning.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import com.galleza.data.BoardListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J22 the member's QnA list and posts, J23 writing, editing and deleting a post. */
@RunWith(RobolectricTestRunner.class)
public class QnaTest {

    @Test
    public void memberReadsHisQnaAndWritesEditsAndDeletesAPost() throws Exception {
        TestBackend.useServer();
        TestBackend.holdBackground();
        TestBackend.loginMember();
        Application app = RuntimeEnvironment.getApplication();
        QnaListActivity qna = Robolectric.buildActivity(QnaListActivity.class).setup().get();
        final ListFragment list = (ListFragment) qna.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        // his question and its answer, not another member's post
        TestBackend.waitFor(() -> list.getListAdapter().getCount() == 2);
        // The counters show one question, one answered and none unanswered, matching the two rows.
        assertEquals("1", text(qna, R.id.QnaListQuestionsCount));
        assertEquals("1", text(qna, R.id.QnaListAnsweredCount));
        assertEquals("0", text(qna, R.id.QnaListUnAnsweredCount));
        TestBackend.tapRow(list.getListView(), 0);
        // Tapping row 0 started QnaActivity; open builds it from that pending intent.
        QnaActivity question = open(qna);
        // The body loads asynchronously, so the wait comes before reading the title.
        TestBackend.waitFor(() -> question.QnaContent.getText().toString().contains("재량행위와 기속행위의 차이가 궁금합니다."));
        assertEquals("2강 질문입니다", question.QnaTitleText.getText().toString());
        // modeLayout is visible for an existing post that is being read.
        assertEquals(View.VISIBLE, question.modeLayout.getVisibility());

        // a new post: an empty title, then an empty body, is refused
        qna.findViewById(R.id.navigation_right).performClick();
        // navigation_right starts a blank post screen.
        QnaActivity post = open(qna);
        post.QnaSaveBtn.performClick();
        // The title is checked before the body: with both empty, only the title message appears.
        assertEquals(app.getString(R.string.msg_enter_title), TestBackend.alertText());
        post.QnaTitleText.setText("교재 질문");
        post.QnaSaveBtn.performClick();
        assertEquals(app.getString(R.string.msg_enter_content), TestBackend.alertText());
        post.QnaContent.setText("3강 교재는 몇 쪽인가요?");
        post.QnaSaveBtn.performClick();
        // Creation finishes the post screen with msg_create_success.
        returnTo(qna, post, R.string.msg_create_success);
        TestBackend.waitFor(() -> list.getListAdapter().getCount() == 3);
        // The new post is listed first, at index 0.
        assertEquals("교재 질문", ((BoardListItem) list.getListAdapter().getItem(0)).Title);

        // edit it, then delete it
        TestBackend.tapRow(list.getListView(), 0);
        // Row 0 is the post just written.
        QnaActivity edit = open(qna);
        TestBackend.waitFor(() -> edit.QnaContent.getText().toString().contains("3강 교재는 몇 쪽인가요?"));
        edit.findViewById(R.id.QnaModifyBtn).performClick();
        // Idling lets the switch into edit mode finish before the body is changed.
        shadowOf(Looper.getMainLooper()).idle();
        edit.QnaContent.setText("3강 교재는 45쪽인가요?");
        edit.QnaSaveBtn.performClick();
        returnTo(qna, edit, R.string.msg_save_success);
        TestBackend.waitFor(() -> list.getListAdapter().getCount() == 3);
        TestBackend.tapRow(list.getListView(), 0);
        QnaActivity delete = open(qna);
        TestBackend.waitFor(() -> delete.QnaContent.getText().toString().contains("3강 교재는 45쪽인가요?"));
        delete.findViewById(R.id.QnaDeleteBtn).performClick();
        // button1 on the confirmation dialog accepts the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        returnTo(qna, delete, R.string.msg_delete_success);
        // After the delete, the list is back to the member's original two rows.
        TestBackend.waitFor(() -> list.getListAdapter().getCount() == 2);
    }

    @Test
    public void aPauseWhileTheListIsStillToDownloadDoesNotLoseIt() throws Exception {
        TestBackend.useServer();
        TestBackend.loginMember();
        // paused and resumed while the first page still waits for the (held) background
        PausedExecutorService background = TestBackend.holdBackground();
        // setup, then a pause and a resume before the held background has run the first page's
        // download.
        ActivityController<QnaListActivity> screen = Robolectric.buildActivity(QnaListActivity.class).setup().pause().resume();
        QnaListActivity qna = screen.get();
        final ListFragment list = (ListFragment) qna.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        // The questions counter reading "1" is the sign that the first page arrived despite the
        // pause.
        TestBackend.waitFor(() -> "1".equals(text(qna, R.id.QnaListQuestionsCount)));
        assertEquals(2, list.getListAdapter().getCount());
        // a pause once the page is in asks for no further page
        screen.pause().resume();
        // The second pause and resume, after the page is in, leave nothing queued on the held
        // background.
        assertFalse(background.hasQueuedTasks());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static QnaActivity open(QnaListActivity qna) {
        // getNextStartedActivityForResult consumes the pending intent, so every call needs a new
        // start first. With none started, .intent throws on null.
        Intent intent = shadowOf(qna).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(QnaActivity.class, intent).setup().get();
    }

    /** Waits for the post screen to close with the given message and hands its result to the list. */
    static void returnTo(QnaListActivity qna, QnaActivity post, int message) throws Exception {
        // Order matters: finish first, then the toast, then the result. The result is matched to
        // the list's request through post.getIntent().
        TestBackend.waitFor(post::isFinishing);
        assertEquals(post.getString(message), TestBackend.toastText());
        ShadowActivity shadow = shadowOf(post);
        shadowOf(qna).receiveResult(post.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }
}
