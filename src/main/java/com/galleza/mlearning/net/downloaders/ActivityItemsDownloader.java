/*
 * Downloads an activity-items XML config into an external folder, then downloads each item's image
 * next to it, and finally writes a timestamp file. onPreExecute checks the folder and clears old
 * files, doInBackground does the downloads, and onPostExecute or onCancelled deletes partial
 * results. mResult carries the outcome from onPreExecute into doInBackground and onPostExecute.
 */
package com.galleza.mlearning.net.downloaders;

import com.galleza.data.ActivityItem;
import com.galleza.data.xml.parsers.ActivityItemsXmlParser;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.net.DownloaderTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

public class ActivityItemsDownloader extends DownloaderTask<String, Boolean>
{
	private final String mFolderName;
	private final File mRoot;

	private boolean mResult;

	public ActivityItemsDownloader(String folderName)
	{
		mFolderName = folderName;
		mRoot = PathHelper.getExternalDirectory(mFolderName);
	}

	@Override
	public void safeCancel()
	{
		cancel(true);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// A null root means the external folder is unavailable, so every later step is skipped and
		// the task reports false.
		mResult = mRoot != null;
		if (mResult)
			removeFiles();
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		if (mResult)
		{
			String url = params[0];

			BufferedWriter osw = null;

			try
			{
				// The XML config is saved under the name ".conf" and parsed from disk, so the
				// image loop reads the downloaded copy.
				File file = PathHelper.getExternalFile(mFolderName, ".conf", false);

				mResult = downloadFile(url, file);
				if (!mResult)
					return (false);

				ActivityItemsXmlParser parser = new ActivityItemsXmlParser();

				List<ActivityItem> items = parser.parse(file);
				// Checking isCancelled in the condition stops the loop at the next item once the
				// task is cancelled.
				for (int index = 0; index < items.size() && !isCancelled(); ++index)
				{
					ActivityItem ai = items.get(index);
					if (ai == null)
						continue;
					URL imageUrl = ai.getImageURL();
					String imageName = ai.getImageName();
					int attempts = 1;
					file = new File(mRoot, imageName);
					// Item image names come from the downloaded XML, so a name that resolves
					// outside mRoot (for example one with "../") aborts the whole run through the
					// catch block.
					if (!isInsideRoot(file))
						throw new IOException("Invalid image name: " + imageName);
					// Each image gets three tries. With attempts starting at 1, failures raise it
					// to 2 and then 3, with a one-second sleep after each. A third failure throws,
					// which marks the run failed.
					while (!downloadFile(imageUrl, file, index, 1).first)
					{
						if (isCancelled())
							return (null);
						if (attempts >= 3)
							throw new SocketTimeoutException();
						++attempts;
						Thread.sleep(Const.TIME.ONE_SECOND);
					}
				}

				if (isCancelled())
					return (null);

				// A ".cache" file holding the current time in milliseconds is written only after
				// every image has been fetched.
				file = PathHelper.getExternalFile(mFolderName, ".cache", true);

				osw = new BufferedWriter(new FileWriter(file));
				String str = String.valueOf(System.currentTimeMillis());
				osw.write(str, 0, str.length());
				osw.flush();
			}
			catch (Exception e)
			{
				Logger.printStackTrace(e);
				mResult = false;
			}
			finally
			{
				IOHelper.safeClose(osw);
			}
		}

		// A cancel that arrives after the last check still turns the result into false.
		return (mResult && !isCancelled());
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);

		// This checks mResult, not the passed result, so any failure recorded in doInBackground
		// clears the folder.
		if (!mResult)
			removeFiles();
	}

	@Override
	protected void onCancelled(Boolean result)
	{
		super.onCancelled(result);

		removeFiles();
	}

	/**
	 * The separator is appended so a sibling path with the same prefix is rejected. With root
	 * "/sd/app", the path "/sd/app2/x" fails the check.
	 */
	private boolean isInsideRoot(File file) throws IOException
	{
		String root = mRoot.getCanonicalPath();
		if (!root.endsWith(File.separator))
			root = root + File.separator;
		return (file.getCanonicalPath().startsWith(root));
	}

	public void removeFiles()
	{
		File dir = new File(PathHelper.getExternalStoragePath(), mFolderName);
		File files[] = dir.listFiles();
		if (files == null)
			return;

		// Files whose names contain ".nomedia" are kept, and the rest of the folder's top-level
		// entries are deleted.
		for (File file : files)
			if (file.exists() && !file.getName().contains(".nomedia"))
				file.delete();
	}
}
