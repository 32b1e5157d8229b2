/*
 * Runs blocking HTTP GET requests inside an AsyncTask and tries each one up to MAX_ATTEMPTS times.
 * Failures do not throw: they store the exception message and a response code, which are read back
 * through getExceptionMessage and getResponseCode. The text variant of HttpRequestGet opens its
 * reader through getInputReader and getInputStream, so retries happen at two levels. Cancellation
 * is checked between buffer reads and ends the request with false.
 */
package com.galleza.mlearning.net;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;

import com.galleza.mlearning.Const;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.Map;

public abstract class BaseAsyncTask<PARAM, RESULT> extends AsyncTask<PARAM, Integer, RESULT> {
	public final static int SOCKET_TIMED_OUT = -99, ERROR = 0, SUCCESS = 1;
	private final static int MAX_ATTEMPTS = 2;
	
	private String exceptionMessage = "";
	/**
	 * Starts as ERROR and keeps only the latest attempt's code, so a retry that succeeds
	 * overwrites an earlier timeout.
	 */
	private int responseCode = ERROR;
	
	protected boolean running;

	@SafeVarargs
	@TargetApi(11)
	@NonNull
	public final AsyncTask<PARAM, Integer, RESULT> executeParallel(PARAM... params) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	        return super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	    } else{
	        return super.execute(params);
	    }
	}
	
	/**
	 * Accepts null and returns false for it; otherwise returns what the instance method returns,
	 * which subclasses may override.
	 */
	public static boolean safeCancel(BaseAsyncTask<?, ?> task){
		if(task != null)
			return task.safeCancel();
		
		return false;
	}
	
	public boolean safeCancel(){
		return cancel(true);
	}
	
	public boolean isRunning(){
		return running;
	}
	
	/**
	 * publishProgress is protected, so this lets outside code that holds the task push values to
	 * onProgressUpdate on the UI thread.
	 */
	public final void notifyProgress(Integer[] values){
		publishProgress(values);
	}
	
	/**
	 * Each attempt overwrites outputFile, and a failed or cancelled attempt deletes it. Returns
	 * true only when an uncancelled pass leaves a non-empty file, and false at once for a null
	 * file.
	 */
	protected boolean HttpRequestGet(String requestUrl, File outputFile){
		if(outputFile != null){
			boolean success;
			InputStream inStream;
			OutputStream output;
			int counter = 0;
			
			do{
				counter++;

				Logger.i(String.format(Locale.US, "Http Request: Attempt(%d)", counter));
				
				inStream = null;
				output = null;
				
				try{
					int bytesRead = 0;
					byte[] buffer = new byte[Const.IO.BUFFER_READ];
					
					inStream = InStream.streamFromUrl(requestUrl);
					output = new FileOutputStream(outputFile);
					
					while((bytesRead = inStream.read(buffer))>0 && !isCancelled()) {
						//  Write the bytes read from inputstream
						output.write(buffer,0,bytesRead);
					}
					
					output.flush();
					
					// Thrown so the catch below handles cancellation as a failure: responseCode
					// becomes ERROR and the partial file is deleted.
					if(isCancelled())
						throw new IOException("Cancelled");
					
					responseCode = SUCCESS;
					// A finished transfer that wrote zero bytes still returns false, and the break
					// means it is not retried.
					success = outputFile.length() > 0;
					break;
				}
				catch(SocketTimeoutException e){
					success = false;
					exceptionMessage = e.getMessage();
					responseCode = SOCKET_TIMED_OUT;
					
					Logger.printStackTrace(e);
					
					outputFile.delete();
				}
				catch(Exception e){
					success = false;
					exceptionMessage = e.getMessage();
					responseCode = ERROR;
					
					Logger.printStackTrace(e);
					
					outputFile.delete();
				}
				finally{
					IOHelper.safeClose(inStream);
					IOHelper.safeClose(output);
				}
				
				// Example: attempt 1 times out, counter is 1, so the loop runs again; if attempt 2
				// also fails, counter is 2 and false is returned with that attempt's code.
				if(counter >= MAX_ATTEMPTS || isCancelled())
					return false;
			}while(!success && counter < MAX_ATTEMPTS);
			
			return success;
		}
		
		return false;
	}
	
	protected boolean HttpRequestGet(String requestUrl, StringBuilder requestResult){
		int counter;
		boolean success;
		Reader inputReader;
		
		if(requestUrl != null && requestResult != null){
			counter = 0;
			
			do{
				counter++;

				Logger.i(String.format(Locale.US, "Http Request: Attempt(%d)", counter));
				
				inputReader = null;
				
				try{
					// getInputReader goes through getInputStream, which retries on its own, so up
					// to four connection attempts can happen here.
					inputReader = getInputReader(requestUrl);
					
					char[] buffer = new char[Const.IO.BUFFER_READ];
					int bytesRead;
					
					// Cleared on every attempt so text from a failed attempt is not left ahead of
					// the new body.
					requestResult.setLength(0);
			        while ((bytesRead = inputReader.read(buffer)) > 0 && !isCancelled()) {
			        	requestResult.append(buffer, 0, bytesRead);
			        }
			        
			        if(isCancelled())
			        	throw new IOException("Cancelled");
			        
			        responseCode = SUCCESS;
			        return true;
				}
				catch(SocketTimeoutException e){
					success = false;
					exceptionMessage = e.getMessage();
					responseCode = SOCKET_TIMED_OUT;
					
					Logger.printStackTrace(e);
				}
		        catch (Exception e) {
		        	success = false;
		        	Logger.printStackTrace(e);
		        	exceptionMessage = e.getMessage();
		        	responseCode = ERROR;
		        }
				finally{
					IOHelper.safeClose(inputReader);
				}
		        
		        if(counter >= MAX_ATTEMPTS || isCancelled())
		        	return false;
			}while(!success && counter < MAX_ATTEMPTS);
			
			return !isCancelled();
		}
		
		return false;
	}
	
	protected Reader getInputReader(String requestUrl) throws IOException {
		return getInputReader(requestUrl, null);
	}
	
	protected Reader getInputReader(String requestUrl, Map<String, String> headerPairs) throws IOException {
		return InStream.fixBOM(getInputStream(requestUrl, headerPairs));
	}

	protected InputStream getInputStream(String requestUrl){
		return getInputStream(requestUrl, null);
	}
	
	/**
	 * Adds headers only when a map is given, and retries while opening throws or yields null.
	 * Returns null if every attempt fails, and stops early once the task is cancelled.
	 */
	protected InputStream getInputStream(String requestUrl, Map<String, String> headerPairs){
		InputStream inputStream = null;
		int counter = 0;
		boolean success;
		
		do{
			counter++;
			
			Logger.i(String.format(Locale.US, "Http Request: Attempt(%d)", counter));
			
			try {
				if(headerPairs == null)
					inputStream = InStream.streamFromUrl(requestUrl);
				else
					inputStream = InStream.streamFromUrl(requestUrl, headerPairs);
				
				if(inputStream != null){
					responseCode = SUCCESS;
					success = true;
					break;
				}
				
				success = false;
			}
			catch(SocketTimeoutException e){
				success = false;
				exceptionMessage = e.getMessage();
				responseCode = SOCKET_TIMED_OUT;
				
				Logger.printStackTrace(e);
	        }
			catch (Exception e) {
	        	success = false;
	        	
	        	Logger.printStackTrace(e);
	        	exceptionMessage = e.getMessage();
	        	responseCode = ERROR;
	        }
		}while(!success && counter < MAX_ATTEMPTS && !isCancelled());
		
		return inputStream;
	}
	
	protected final String getExceptionMessage(){
		return exceptionMessage;
	}
	
	public final int getResponseCode() {
		return responseCode;
	}
}
