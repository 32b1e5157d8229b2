/*
 * Sends a favorite or hidden change for one lecture to a URL that the subclass builds in getUrl,
 * then reads the XML reply with a pull parser. Course codes and ApplySeq are copied at
 * construction, while the item itself is held weakly; if it has been collected, no request is
 * made. The result is true only when an update element holding a non-negative integer is reached
 * before any mismatching CrsCode or OpenCrsCode, or before a closing CrsTurn.
 */
package com.galleza.mlearning.net.downloaders;

import android.util.Xml;

import com.galleza.data.LectureListItem;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.net.BaseProgressAsyncTask;

import java.io.Reader;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;

/**
 * This class is responsible for updating the favorite or hidden lecture state.
 * 
 */
public abstract class LectureFavoriteHiddenUpdater extends BaseProgressAsyncTask<Void, Boolean> {

	protected final WeakReference<LectureListItem> refItem;
	protected final boolean state;
	protected final String crsCode;
	protected final String openCrsCode;
	protected final int applySeq;

	public LectureFavoriteHiddenUpdater(LectureListItem item, boolean state) {
		super(null);
		this.state = state;
		this.crsCode = item.CrsCode;
		this.openCrsCode = item.OpenCrsCode;
		this.applySeq = item.ApplySeq;
		this.refItem = new WeakReference<LectureListItem>(item);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean status = false;
		Reader reader = null;
		try {
			LectureListItem item = refItem.get();
			if (item == null) {
				return false;
			}
			String url = getUrl(item);
			reader = super.getInputReader(url);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			int event = parser.getEventType();
			String name = "";
			String text = "";
			boolean valid = true;
			// Parsing also stops when the task is cancelled, leaving status false.
			while ((event != XmlPullParser.END_DOCUMENT) && (!isCancelled())) {
				switch (event) {
					case XmlPullParser.START_TAG:
						name = parser.getName();
						switch (name) {
							case "update":
								text = parser.nextText().trim();
								// Non-numeric text throws here and is caught below, so the task
								// returns false.
								int updateCount = Integer.parseInt(text);
								return updateCount >= 0;
							case "CrsCode":
								text = parser.nextText().trim();
								// A mismatch sets valid to false; the check after the switch then
								// ends the loop with false.
								valid = text.equals(crsCode);
								break;
							case "OpenCrsCode":
								text = parser.nextText().trim();
								valid = text.equals(openCrsCode);
								break;
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						// Reaching the end of CrsTurn without an update element means the change
						// was not confirmed.
						if (name.equals("CrsTurn")) {
							status = false;
							return status;
						}
				}
				if (!valid) {
					status = false;
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			// Runs on every path, including the early returns inside the loop.
			IOHelper.safeClose(reader);
		}
		return status;
	}

	protected abstract String getUrl(LectureListItem item);

}
