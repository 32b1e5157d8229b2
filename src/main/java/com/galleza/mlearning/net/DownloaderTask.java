/*
 * Downloads files in an AsyncTask without using BaseAsyncTask. The URL overload can resume a
 * download: a file already on disk is continued with an HTTP Range request, and the response code
 * decides whether the file is appended to or rewritten. Byte counts go into the shared progress
 * array and are published after each chunk, with a scaled total when several files share one
 * progress bar.
 */
package com.galleza.mlearning.net;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.galleza.mlearning.Const;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("rawtypes")
public abstract class DownloaderTask<Params, Result> extends AsyncTask<Params, Integer, Result>{
	protected static final String NOT_FOUND = 	 "Not Found";
	protected static final String NO_SPACE = 	 "No Space";
	/**
	 * Index 0 holds bytes done and index 1 the expected total, both narrowed to int.
	 */
	protected final Integer[] progress = {0, 0, 0};
	
	/**
	 * Makes a single attempt with no progress reporting. An IOException deletes the file, and the
	 * result is true only for a non-empty file on an uncancelled task.
	 */
	protected boolean downloadFile(String downloadUrl, File outFile) {
		InputStream inputStream;
		OutputStream output;
		
		inputStream = null;
		output = null;
		
		byte[] buffer = new byte[Const.IO.BUFFER_READ];
        int bytesRead = 0;
        
        try {
        	inputStream = InStream.streamFromUrl(downloadUrl);
			output = new BufferedOutputStream(new FileOutputStream(outFile), Const.IO.BUFFER_WRITE);
			
			while(!isCancelled() && (bytesRead = inputStream.read(buffer))!=-1){
	            output.write(buffer,0,bytesRead);
	        }
			
			output.flush();
        } catch (IOException e) {
        	Logger.printStackTrace(e);
        	outFile.delete();
        }
        finally{
        	IOHelper.safeClose(output);
        	IOHelper.safeClose(inputStream);
        }
        
        return outFile.length() > 0 && !isCancelled();
	}
	
	protected Pair<Boolean, String> downloadFile(URL downloadUrl, File outFile, int fileIndex, int numOfFiles) {
		boolean success;
		int code;
		String message;
		
		HttpURLConnection downloadHttpUrl = null;
		// A break out of this block jumps to the return with success and message already set, and
		// the finally still closes the streams and the connection.
		break_boolean:
		{
			OutputStream output = null;
			InputStream input = null;
			try {
				downloadHttpUrl = (HttpURLConnection)downloadUrl.openConnection();
				downloadHttpUrl.setConnectTimeout(Const.NETWORK.CONNECTION_TIMEOUT);
				downloadHttpUrl.setReadTimeout(Const.NETWORK.READ_TIMEOUT);
				downloadHttpUrl.setRequestProperty("User-Agent", Const.NETWORK.USER_AGENT);
				downloadHttpUrl.setRequestMethod("GET");
				downloadHttpUrl.setDoOutput(false);
				downloadHttpUrl.setDoInput(true);
				downloadHttpUrl.setUseCaches(false);
				downloadHttpUrl.setAllowUserInteraction(false);
				
				long downloadedLength = outFile.length();
				if(downloadedLength > 0)
					downloadHttpUrl.addRequestProperty("Range", "bytes=" + downloadedLength + "-");
				
				downloadHttpUrl.connect();
				
				long fileSize;
				code = downloadHttpUrl.getResponseCode();
				switch(code){
					// A 206 means the range was honoured: the content length covers only the rest
					// of the file, so the bytes already on disk are added back and the file is
					// opened for appending. Example: 4,096 bytes already on disk sends
					// bytes=4096-.
					case HttpURLConnection.HTTP_PARTIAL:
						fileSize = downloadHttpUrl.getContentLength() + downloadedLength;
						
						output = new BufferedOutputStream(new FileOutputStream(outFile, true), Const.IO.BUFFER_WRITE);
						break;
						
					case HttpURLConnection.HTTP_OK:
						// A 200 means the whole file is coming again, so the offset is reset and
						// the file is truncated.
						downloadedLength = 0;
						fileSize = downloadHttpUrl.getContentLength();
						
						output = new BufferedOutputStream(new FileOutputStream(outFile), Const.IO.BUFFER_WRITE);
						break;
						
					default:
						Logger.e(downloadHttpUrl.getResponseMessage());
						
						outFile.delete();
						
						message = downloadHttpUrl.getResponseMessage();
						if(code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_BAD_REQUEST)
							message = NOT_FOUND;
						
						success = false;
						break break_boolean;
				}
				
				// Example: for an 80,000,000-byte file, the download is refused when 10,000,000
				// bytes or less are usable.
				if(outFile.getUsableSpace() <= fileSize / 8){
					success = false;
					message = NO_SPACE;
					break break_boolean;
				}
				
				long writeTo = downloadedLength;
				
				input = new BufferedInputStream(downloadHttpUrl.getInputStream(), Const.IO.BUFFER_READ);
				
				if(numOfFiles > 1){
					// Each file's share is the shared total divided by the file count. When this
					// file is larger than that share, the total is raised to fileSize times
					// numOfFiles, and that product becomes the multiplier.
					long maxAllotedSize = (progress[1]) / numOfFiles;
					if(maxAllotedSize < fileSize)
						progress[1] = (int) (maxAllotedSize = fileSize * numOfFiles);
						
					writeWithIndexAndMultiplier(input, output, fileIndex, fileSize, maxAllotedSize);
				}
				else{
					progress[1] = (int) fileSize;
					writeWithProgress(input, output, writeTo);
				}
				
				// Cancellation only stops the copy loop, and like an IOException it leaves the
				// partial file in place, so the next call resumes from its length.
				success = !isCancelled();
				message = success ? "" : "CANCELLED";
			} catch (IOException e) {
				Logger.printStackTrace(e);
				
				success = false;
				message = e.getMessage();
			}
			finally{
				IOHelper.safeClose(output);
				IOHelper.safeClose(input);
				if(downloadHttpUrl != null)
					downloadHttpUrl.disconnect();
			}
		}
        
        return new Pair<Boolean, String>(success, message);
	}
	
	private void writeWithProgress(InputStream inputStream, OutputStream output, long writeTo) throws IOException{
		byte[] buffer = new byte[Const.IO.BUFFER_READ];
		int bytesRead;
		
		while((bytesRead = inputStream.read(buffer))>0 && !isCancelled()) {
            output.write(buffer, 0, bytesRead);
            
            // Counts from the resume offset, so an appended download reports progress through the
            // whole file.
            progress[0] = (int) (writeTo += bytesRead);
            
            publishProgress(progress);
        }

		output.flush();
	}
	
	private void writeWithIndexAndMultiplier(InputStream inputStream, OutputStream output, int fileIndex, long fileSize, long multiplier) throws IOException{
		long progressedFileSize = 0;
		int bytesRead = 0;
		byte[] buffer = new byte[Const.IO.BUFFER_READ];
		
		while((bytesRead = inputStream.read(buffer)) > 0 && !isCancelled()){
			output.write(buffer,0,bytesRead);
			
			// Example: multiplier 400, fileSize 100, 50 bytes read and fileIndex 0 give 0 +
			// 50*400/100 = 200.
			progress[0] = (int)(fileIndex * multiplier + (int)((progressedFileSize+=bytesRead) * multiplier / fileSize));
			
			publishProgress(progress);
		}
		
		output.flush();
	}
	
	@SafeVarargs
	@TargetApi(11)
	@NonNull
	public final AsyncTask<Params, Integer, Result> executeParallel(Params... params) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        return super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	    else
	        return super.execute(params);
	}
	
	public void safeCancel(){
		cancel(true);
	}
}
