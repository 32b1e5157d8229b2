/*
 * Sends one note request for a section and applies the XML reply to a SubNoteListItem. Create and
 * modify post the item's raw content as bmmemo; view and delete send a plain request. While
 * parsing, SecTime and NoteContent fill the item, update and delete set its response flag from
 * whether their text is "1", and either an exist element or the closing SecTurn tag ends with
 * success. Each event publishes progress with a saving, deleting or downloading message, and
 * onPostExecute routes the outcome to the SubNoteInterface.
 */
package com.galleza.mlearning.net.downloaders;

import android.util.Xml;

import com.galleza.data.SubNoteListItem;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.SubNoteActivity;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.net.BaseProgressAsyncTask;

import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class SubNoteDownloader extends BaseProgressAsyncTask<Void, Boolean> {

	// One of SubNoteActivity.MODE_CREATE, MODE_VIEW (download), MODE_MODIFY or MODE_DELETE
	public final int mode;

	private final String mUrl;
	private final WeakReference<SubNoteInterface> refInterface;

	Map<String, String> params;

	private final WeakReference<SubNoteListItem> refItem;

	public SubNoteDownloader(SubNoteInterface subNoteInterface, ProgressUpdater updater, int mode, String url, SubNoteListItem item) {

		super(updater);

		this.mode = mode;
		this.mUrl = url;

		// The item's content is read here, so create and modify need a non-null item.
		if (mode == SubNoteActivity.MODE_CREATE || mode == SubNoteActivity.MODE_MODIFY) {

			params = new HashMap<String, String>();
			params.put("bmmemo", item.getContentRaw());
        }

		refItem = new WeakReference<SubNoteListItem>(item);
        refInterface = new WeakReference<SubNoteInterface>(subNoteInterface);
	}

	@Override
	protected Boolean doInBackground(Void... be) {

		Reader reader = null;

		try {
			if (mode == SubNoteActivity.MODE_CREATE || mode == SubNoteActivity.MODE_MODIFY) {
				reader = super.getInputReader(mUrl, params);
			} else {
				reader = super.getInputReader(mUrl);
			}

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);

			int eventType = parser.getEventType();
			// Current and max progress; START_DOCUMENT sets 0 of 100 before the first publish.
			Integer[] progress = { 0, 0 };

			while (eventType != XmlPullParser.END_DOCUMENT && !isCancelled()) {

				// Re-fetched on every event; once the item is collected, the task stops with
				// false.
				SubNoteListItem item = refItem.get();
				if (item == null) {
					return false;
				}

				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						progress[0] = 0;
						progress[1] = 100;
						break;
					case XmlPullParser.START_TAG:

						String tag = parser.getName();
						String data;

						// SecName only advances progress; its text is left unread and skipped by
						// later next calls.
						if (tag.equals("SecName")) {
							progress[0] = 25;

						} else if (tag.equals("SecTime")) {
							data = parser.nextText().trim();

							item.SecTime = data;

							progress[0] = 50;

						} else if (tag.equals("NoteContent")) {
							data = parser.nextText().trim();

							item.setContentRaw(data);

							progress[0] = 75;

						} else if (tag.equals("update")) {
							data = parser.nextText().trim();

							item.SERVER_RESPONSE_STATE = data.equals("1");

							progress[0] = 75;

						} else if (tag.equals("exist")) {
							item.SecTime = null;
							item.setContentRaw("");

							progress[0] = 100;

							return true;

						} else if (tag.equals("delete")) {
							data = parser.nextText().trim();

							item.SERVER_RESPONSE_STATE = data.equals("1");

							progress[0] = 75;
						}

						break;
					case XmlPullParser.END_TAG:
						String closetag = parser.getName();
						// For example, a reply of SecTime and NoteContent inside SecTurn fills
						// both fields, then returns true at the SecTurn closing tag.
						if (closetag.equals("SecTurn")) {
							progress[0] = 100;
							progress[0] = 100;

							return true;
						}
						break;
				}

				// Published after every event, including text and end tags, so the dialog repeats
				// the last step reached, e.g. 50 of 100 after SecTime.
				publishProgress(progress);
				eventType = parser.next();
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			IOHelper.safeClose(reader);
		}

		// Reached when the document ends without exist or a closing SecTurn, when the task is
		// cancelled, or after a logged exception.
		return false;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The inherited doNotUpdate flag, when set, suppresses every dialog update; otherwise a
		// collected updater cancels the task.
		if (!doNotUpdate) {
			ProgressUpdater updater = refUpdater.get();
			if (updater != null) {
				switch (mode) {
					case SubNoteActivity.MODE_CREATE:
					case SubNoteActivity.MODE_MODIFY:
						updater.updateDialog(values[0], values[1], R.string.msg_saving);
						break;
					case SubNoteActivity.MODE_DELETE:
						updater.updateDialog(values[0], values[1], R.string.msg_deleting);
						break;
					default:
						updater.updateDialog(values[0], values[1], R.string.msg_downloading);
						break;
				}
			} else {
				cancel(true);
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

        SubNoteInterface subNoteInterface = refInterface.get();
        if(subNoteInterface != null) {
			// A false result shows the network-disconnect toast, and view mode also hides the
			// interface; a collected interface gets no call at all.
			if (result == true) {
				switch (mode) {
					case SubNoteActivity.MODE_CREATE:
                        subNoteInterface.showMessage(R.string.msg_create_success, R.string.msg_create_failed);
						break;
					case SubNoteActivity.MODE_DELETE:
                        subNoteInterface.showMessage(R.string.msg_delete_success, R.string.msg_delete_failed);
						break;
					case SubNoteActivity.MODE_MODIFY:
                        subNoteInterface.showMessage(R.string.msg_save_success, R.string.msg_modify_failed);
						break;
					default:
                        subNoteInterface.loadItem();
						break;
				}
			} else {
                subNoteInterface.showToast(Const.NETWORK.MESSAGE_NETWORK_DISCONNECT);

				if (mode == SubNoteActivity.MODE_VIEW) {
                    subNoteInterface.hideInterface();
				}
			}
		}
	}

    public interface SubNoteInterface {
        void showMessage(int msgSuccess, int msgFailed);
        void showToast(String s);
        void loadItem();
        void hideInterface();
    }
}
