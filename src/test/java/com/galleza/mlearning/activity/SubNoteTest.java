/*
 * Takes one sub-note through its life against the test server: it is written on a section's note
 * screen, found in the member's collection, edited, deleted, and the section list is then checked
 * after recreation. SubNoteListActivity shows a course fragment and, after a tap, a section
 * fragment in fragment_container; openNote walks that path and builds the SubNoteActivity from the
 * intent the list starts. The steps depend on order, since each one reads the note content the
 * previous step saved.
 */
package com.galleza.mlearning.activity;

import android.app.Application;
import android.os.Looper;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J18 a section's sub-note (write, view, edit, delete) and J19 the member's sub-note collection. */
@RunWith(RobolectricTestRunner.class)
public class SubNoteTest {

    @Test
    public void memberWritesANoteFindsItInHisCollectionEditsAndDeletesIt() throws Exception {
        TestBackend.useServer();
        TestBackend.loginMember();
        Application app = RuntimeEnvironment.getApplication();

        // a section without a note, opened as the section list's sub-note button opens it
        LectureListItem lecture = new LectureListItem("행정법 기본강의", "2024-03-01~2040-12-31", 0, 7, "O2401", "0101A", "", 72);
        // show starts the note screen from the application context; the test builds the activity
        // from that started intent.
        SubNoteActivity.show(app, lecture, new SectionListItem(1, "행정법 총론", 30, "", 0, "", "", ""), SubNoteActivity.MODE_VIEW);
        SubNoteActivity note = Robolectric.buildActivity(SubNoteActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        note.SubNoteSaveBtn.performClick();
        // Saving empty content shows msg_enter_content and does not finish the screen.
        assertEquals(app.getString(R.string.msg_enter_content), TestBackend.alertText());
        note.noteContent.setText("법치행정 정리");
        note.SubNoteSaveBtn.performClick();
        // Saving goes to the server, so the test waits for the screen to finish before reading the
        // toast.
        TestBackend.waitFor(note::isFinishing);
        assertEquals(app.getString(R.string.msg_create_success), TestBackend.toastText());

        // the collection lists the course with its sections; the noted section opens in view mode
        // (the screen, paused and resumed while the list is still to download, still gets it)
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work is held in the paused executor, so the screen is paused and resumed while
        // its download is still queued; reset restores the default executor and runAll then runs
        // the held tasks.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<SubNoteListActivity> screen = Robolectric.buildActivity(SubNoteListActivity.class).setup();
        screen.pause().resume();
        ShadowPausedAsyncTask.reset();
        background.runAll();
        SubNoteListActivity list = screen.get();
        SubNoteCrsListFragment courses = (SubNoteCrsListFragment) list.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        // The collection holds the one course that has the note.
        TestBackend.waitFor(() -> courses.getListAdapter().getCount() == 1);
        SubNoteActivity view = openNote(list, courses, "법치행정 정리");
        assertEquals(SubNoteActivity.MODE_VIEW, view.displayMode);

        view.findViewById(R.id.SubNoteModifyBtn).performClick();
        // Idling lets the modify tap switch the screen to edit mode before new text is entered.
        shadowOf(Looper.getMainLooper()).idle();
        view.noteContent.setText("법률유보 추가");
        view.SubNoteSaveBtn.performClick();
        TestBackend.waitFor(view::isFinishing);
        assertEquals(app.getString(R.string.msg_save_success), TestBackend.toastText());

        // Returns from the section list to the course list so openNote can tap the course again.
        list.getSupportFragmentManager().popBackStackImmediate();
        SubNoteActivity edited = openNote(list, courses, "법률유보 추가");
        edited.findViewById(R.id.SubNoteDeleteBtn).performClick();
        // button1 confirms the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        TestBackend.waitFor(edited::isFinishing);
        assertEquals(app.getString(R.string.msg_delete_success), TestBackend.toastText());
        // The full stop and restart cycle reloads the collection, which is empty after the delete.
        screen.pause().stop().restart().start().resume();
        TestBackend.waitFor(() -> courses.getListAdapter().getCount() == 0);

        // turned, the open section list still shows the course and its sections
        screen.recreate();
        // After recreate, the restored section list fragment must load its 4 sections again and
        // show the course name.
        SubNoteSecListFragment turned = (SubNoteSecListFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        TestBackend.waitFor(() -> turned.getListAdapter().getCount() == 4);
        assertEquals("행정법 기본강의", turned.mLectureCrsName.getText().toString());
    }

    /** Taps the course, then its first section, and waits for the note to show. */
    private static SubNoteActivity openNote(SubNoteListActivity list, SubNoteCrsListFragment courses, String content) throws Exception {
        TestBackend.tapRow(courses.getListView(), 0);
        // Idling commits the fragment transaction so fragment_container holds the section list.
        shadowOf(Looper.getMainLooper()).idle();
        SubNoteSecListFragment sections = (SubNoteSecListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        TestBackend.waitFor(() -> sections.getListAdapter().getCount() == 4);
        assertEquals("행정법 기본강의", sections.mLectureCrsName.getText().toString());
        TestBackend.tapRow(sections.getListView(), 0);
        SubNoteActivity note = Robolectric.buildActivity(SubNoteActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The note loads its content asynchronously; waiting for the expected text also proves the
        // right note opened.
        TestBackend.waitFor(() -> content.equals(note.noteContent.getText().toString()));
        return note;
    }
}
