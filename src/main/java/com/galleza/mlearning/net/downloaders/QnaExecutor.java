/*
 * Sends one Q&A board request in the background and reports the outcome to a listener. Create and
 * modify post the item's title and raw content as Subject and Message; other modes send a plain
 * request. View stores the whole response text as the item's content, while create, modify and
 * delete read XML up to the first Result element and record whether its text is "1". Each parse
 * event publishes progress to the updater with a saving, deleting or downloading message, and
 * onPostExecute picks the listener call from mode and result.
 */
package com.galleza.mlearning.net.downloaders;

import android.util.Xml;

import com.galleza.data.BoardListItem;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.QnaActivity;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.net.BaseProgressAsyncTask;

import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class QnaExecutor extends BaseProgressAsyncTask<Void, Boolean> {

	// One of QnaActivity.MODE_CREATE, MODE_VIEW (download), MODE_MODIFY or MODE_DELETE
	public final int mode;

	private final String mUrl;

	/**
	 * Built only for create and modify, the modes in which doInBackground sends it; it stays null
	 * otherwise.
	 */
	Map<String, String> params;

	private final WeakReference<BoardListItem> refItem;
	private WeakReference<QnaExecutorListener> refCallback;

	public QnaExecutor(QnaExecutorListener callback, ProgressUpdater updater, int mode, String url, BoardListItem item) {

		super(updater);
		this.mode = mode;
		this.mUrl = url;

		// The item's fields are read here, so create and modify need a non-null item.
		if (mode == QnaActivity.MODE_CREATE || mode == QnaActivity.MODE_MODIFY) {
			params = new HashMap<String, String>();
			params.put("Subject", item.Title);
			params.put("Message", item.getContentRaw());
		}

		this.refItem = new WeakReference<BoardListItem>(item);
		this.refCallback = new WeakReference<QnaExecutorListener>(callback);
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {

		Reader reader = null;

		try {
			if (mode == QnaActivity.MODE_CREATE || mode == QnaActivity.MODE_MODIFY) {
				reader = super.getInputReader(mUrl, params);
			} else {
				reader = super.getInputReader(mUrl);
			}

			switch (mode) {
				case QnaActivity.MODE_VIEW: {
					BoardListItem item = refItem.get();
					if (item == null)
						return false;

					String html = InStream.toString(reader);

					item.setContent(html);

					return true;
				}

				// Covers create, modify and delete, whose replies are parsed as XML.
				default:
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(reader);

					int eventType = parser.getEventType();
					// Holds current and max progress; START_DOCUMENT is the first event, so the
					// first published update already reads 0 of 100.
					Integer[] progress = { 0, 0 };

					while (eventType != XmlPullParser.END_DOCUMENT && !isCancelled()) {

						switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								progress[0] = 0;
								progress[1] = 100;
								break;
							case XmlPullParser.START_TAG:

								String tag = parser.getName();
								String data = null;

								// The task succeeds as soon as Result is read, whatever its text:
								// "0" sets the item's flag to false but still returns true.
								if (tag.equals("Result")) {

									data = parser.nextText().trim();

									BoardListItem item = refItem.get();
									if (item == null)
										return false;

									item.SERVER_RESPONSE_STATE = data.equals("1");

									progress[0] = 50;

									return true;
								}

								break;
						}

						publishProgress(progress);
						eventType = parser.next();
					}
					break;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			IOHelper.safeClose(reader);
		}

		return false;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		ProgressUpdater updater = refUpdater.get();
		if (updater != null) {
			switch (mode) {
				case QnaActivity.MODE_CREATE:
				case QnaActivity.MODE_MODIFY:
					updater.updateDialog(values[0], values[1], R.string.msg_saving);
					break;
				case QnaActivity.MODE_DELETE:
					updater.updateDialog(values[0], values[1], R.string.msg_deleting);
					break;
				default:
					updater.updateDialog(values[0], values[1], R.string.msg_downloading);
					break;
			}
		} else {
			// With no updater left to report to, the task cancels itself.
			cancel(true);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		QnaExecutorListener callback = refCallback.get();
		if(callback == null)
			return;

		// A false result shows the network-disconnect toast in every mode; only view also reports
		// a loading error.
		if (result == true) {
			switch (mode) {
				case QnaActivity.MODE_CREATE:
					callback.showMessage(R.string.msg_create_success, R.string.msg_create_failed);
					break;
				case QnaActivity.MODE_DELETE:
					callback.showMessage(R.string.msg_delete_success, R.string.msg_delete_failed);
					break;
				case QnaActivity.MODE_MODIFY:
					callback.showMessage(R.string.msg_save_success, R.string.msg_modify_failed);
					break;
				default:
					callback.loadItem();
					break;
			}
		} else {
			callback.showToast(Const.NETWORK.MESSAGE_NETWORK_DISCONNECT);

			if (mode == QnaActivity.MODE_VIEW) {
				callback.errorWhileLoading();
			}
		}
	}

	public interface QnaExecutorListener {

		void showMessage(int success, int fail);
		void showToast(String str);
		void loadItem();
		void errorWhileLoading();
	}
}
