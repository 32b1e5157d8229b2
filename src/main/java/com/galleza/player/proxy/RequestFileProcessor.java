/*
 * Sends one lecture segment file to a KeyProxy client over the raw socket. The request holds
 * course code, section number and file name, which are resolved under that lecture's video
 * directory, and a name that resolves outside it is refused with an IOException. A fixed 200
 * header is written, then the file is copied in 8 KB chunks until it ends or the worker is
 * aborted. The streams and the socket are closed in the finally block on every path.
 */
package com.galleza.player.proxy;

import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class RequestFileProcessor extends RequestProcessor {
	private static final String TAG = "RequestFileProcessor";

	final Socket acceptSocket;
	final String[] request;

	public RequestFileProcessor(RequestListener listener, Socket client, String[] request) {
		super(listener);
		acceptSocket = client;
		this.request = request;
	}

	@Override
	protected void processRequest() throws IOException {
		InputStream is = null;
		OutputStream os = null;

		try {
			//get the TS file path
			String path = PathHelper.getLecturesVideoDirectory(request[0], Integer.parseInt(request[1]));
			File file = new File(path, request[2]);
			// The trailing separator makes the prefix test match only paths inside the directory,
			// not a sibling whose name merely starts with the same text.
			String base = new File(path).getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(base)) {
				throw new IOException("File is outside the lecture directory");
			}
			is = new BufferedInputStream(new FileInputStream(file));

			os = new BufferedOutputStream(acceptSocket.getOutputStream());

			// write out the headers
			Logger.d(TAG, "writing headers");
			// Content-Length and Content-Range both take their value from available() on the
			// stream just opened.
			int total = is.available();
			String headers = "HTTP/1.1 200 OK" +
					"\r\n" + "Content-Type: video/MP2T"
					+ "\r\n" + "Accept-Ranges: bytes"+
					"\r\n" + "Content-Length: "+ total +
					"\r\n" + "Content-Range: bytes */" + total +
					"\r\n" + "Connection: close" +
					"\r\n\r\n";

			byte[] buffer = headers.getBytes();
			os.write(buffer, 0, buffer.length);
			Logger.d(TAG, "writing headers done");

			// Read it and send it
			byte[] data = new byte[8192];
			while (true)
			{
				int n = is.read(data, 0, data.length);
				if (n == -1) {
					os.flush();
					break;
				}
				os.write(data, 0, n);
				// Abort is checked after each chunk, so a stopped proxy ends the transfer part way
				// and the finally block still closes everything.
				if (!isRunning())
					break;
			}
		}
		finally
		{
			IOHelper.safeClose(is);
			IOHelper.safeClose(os);
			acceptSocket.close();
		}
	}
}
