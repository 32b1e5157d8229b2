/*
 * Serves the same key and segment requests over NanoHTTPD on a localhost ephemeral port. Each
 * request's path is split on "/", and the leading empty element is counted: three parts mean a key
 * request, four a file request, and a file request with a Range header gets a partial response.
 * Any other shape, and any exception raised while answering, ends in a 400 response. The key check
 * reads the login state from BaseScreen and compares it with the LspInfo set through setLspInfo.
 */
package com.galleza.player.proxy;

import android.net.Uri;

import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.player.m3u8.LspInfo;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public final class MLProxy extends NanoHTTPD {
	public static final String MIME_BINARY = "binary/octet-stream";
	private LspInfo mInfo;
	public void setLspInfo(LspInfo info) {
		mInfo = info;
	}
	public MLProxy() {
		super("localhost", 0);
	}

	@Override
	public Response serve(IHTTPSession session) {
		RequestInfo rInfo = new RequestInfo(session);
		if (rInfo.isValid()) {
			try {

				// The key test comes first; the two tests cannot both hold, since they require
				// different segment counts.
				if (rInfo.isKeyRequest()) {
					return keyResponse(rInfo);
				} else if (rInfo.isFileRequest()) {
					if (rInfo.isRangeRequest()) {
						return partialFileResponse(rInfo);
					} else {
						return fullFileResponse(rInfo);
					}
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
		return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain",
				Response.Status.BAD_REQUEST.getDescription());
	}

	private Response keyResponse(RequestInfo rInfo) throws IOException {
		ByteArrayInputStream bais = getKey(rInfo);
		// available() on a ByteArrayInputStream is its full remaining size, so the length matches
		// the key bytes exactly.
		return newFixedLengthResponse(Response.Status.OK, rInfo.getMimeType(), bais, bais.available());
	}

	private ByteArrayInputStream getKey(RequestInfo rInfo) {
		// For "/C1/3" the parts are ["", "C1", "3"], so course and section sit at indexes 1 and 2.
		String[] path = rInfo.paths;
		boolean isKeyRequest = false;
		isKeyRequest = BaseScreen.getLoginCheck();

		if (isKeyRequest) {
			if (path != null) {
				String userId = BaseScreen.getUserID();
				String crsCode = path[1];
				String secNo = path[2];
				// A non-numeric section throws NumberFormatException and a missing LspInfo throws
				// NullPointerException; serve catches both and answers 400.
				if (mInfo.getUserId().equals(userId) && mInfo.getCrsCode().equals(crsCode) && mInfo.getSecNo() == Integer.parseInt(secNo)) {
					return new ByteArrayInputStream(mInfo.getKeyBytes());
				}
			}
		}
		// Any mismatch or logged-out state still returns 16 bytes with status 200, so the response
		// has the same form either way.
		return new ByteArrayInputStream(mInfo.getHoneybytes());
	}

	
	private Response fullFileResponse(RequestInfo rInfo) throws IOException {
		File mediaFile = rInfo.getFile();
		FileInputStream stream = null;

		stream = new FileInputStream(mediaFile);
		long length = mediaFile.length();
		return newFixedLengthResponse(Response.Status.OK, rInfo.getMimeType(), stream, length);
	}

	private Response partialFileResponse(RequestInfo rInfo) throws IOException {
		Response result = null;
		File mediaFile = rInfo.getFile();
		// Strips the "bytes=" unit so only the range spec remains, e.g. "bytes=100-199" becomes
		// "100-199".
		String rangeHeader = rInfo.rangeHeader.replaceFirst("^bytes=", "");

		final long fileLength = mediaFile.length();

		long startByte = 0;
		long endByte = fileLength - 1;

		if (rangeHeader.startsWith("-")) {
			// A suffix range counts back from the end, e.g. "-300" on a 1000-byte file gives start
			// 700 and end 999.
			startByte = fileLength - Long.parseLong(rangeHeader.substring("-".length()));
		} else {
			// "500-" splits to ["500"], so the end stays at the last byte; "100-199" sets start
			// 100 and end 199.
			String[] range = rangeHeader.split("-");
			startByte = Long.parseLong(range[0]);
			if (range.length > 1) {
				endByte = Long.parseLong(range[1]);
			}
		}

		// An end past the file is clamped to the last byte, e.g. "0-5000" on 1000 bytes becomes
		// 0-999.
		if (endByte > fileLength - 1) {
			endByte = fileLength - 1;
		}

		if (startByte <= endByte)
		{
			// Both ends are inclusive, so 100-199 sends 100 bytes and the header reads "bytes
			// 100-199/1000".
			final long newLength = endByte - startByte + 1;
			FileInputStream fis = new FileInputStream(mediaFile);

			// skip moves the stream to the start byte and newLength bounds how much NanoHTTPD
			// sends from there.
			fis.skip(startByte);
			result = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, rInfo.getMimeType(), fis, newLength);
			result.addHeader("Content-Range", "bytes " + startByte + "-" + endByte + "/" + fileLength);
		}
		else
		{
			// A start past the end, such as "2000-" on a 1000-byte file, is answered with 416.
			result = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", Response.Status.RANGE_NOT_SATISFIABLE.getDescription());
		}
		return result;
	}

	/**
	 * Parses one session's URI into path parts and, for file requests only, the Range header
	 * value.
	 */
	private static class RequestInfo {

		public final String uriString;
		public final String[] paths;
		public final String rangeHeader;

		public RequestInfo(IHTTPSession session) {
			uriString = session.getUri();
			Uri uri = Uri.parse(uriString);
			// The leading "/" produces an empty first part, e.g. "/C1/3/seg0.ts" becomes ["",
			// "C1", "3", "seg0.ts"].
			paths = uri.getPath().split("/");
			rangeHeader = isFileRequest() ? getRangeHeader(session.getHeaders()) : null;
		}

		public boolean isValid() {
			return true;
		}

		public String getMimeType() {
			// Keys are sent as binary/octet-stream; files get a type from their extension through
			// NanoHTTPD.
			return isKeyRequest() ? MIME_BINARY : NanoHTTPD.getMimeTypeForFile(uriString);
		}

		public File getFile() {
			// A non-numeric section throws NumberFormatException, which serve turns into a 400
			// response.
			String lecturePath = PathHelper.getLecturesVideoDirectory(paths[1],Integer.parseInt(paths[2]));
			File file = new File(lecturePath, paths[3]);
			try {
				// Appending the separator stops a sibling folder sharing the prefix, such as
				// ".../30" next to ".../3", from passing; a name like "../x" resolves outside and
				// is rejected.
				String base = new File(lecturePath).getCanonicalPath() + File.separator;
				if (!file.getCanonicalPath().startsWith(base)) {
					throw new IllegalArgumentException("File is outside the lecture directory");
				}
			} catch (IOException e) {
				// Wrapping the IOException keeps getFile free of checked exceptions; serve still
				// answers 400.
				throw new IllegalArgumentException(e);
			}
			return file;
		}
		private boolean isRangeRequest() {
			return rangeHeader != null;
		}
		public boolean isKeyRequest() {
			return paths.length == 3;
		}
		public boolean isFileRequest() {
			return paths.length == 4;
		}
		private String getRangeHeader(Map<String, String> headers) {
			String value = null;
			Logger.d("Request headers:");
			Iterator<String> iterator = headers.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Logger.d(key + ":" + headers.get(key));
				// Only the exact key "range" matches, so this relies on header names arriving in
				// lower case, which NanoHTTPD does when it parses them.
				if ("range".equals(key)) {
					value = headers.get(key);
					break;
				}
			}
			return value;
		}
	}
}
