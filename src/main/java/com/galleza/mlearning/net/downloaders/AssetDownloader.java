/*
 * Downloads a single file named after the last segment of its URL into an external folder, then
 * writes a companion "<name>.cache" file holding the current time in milliseconds. Any earlier
 * copies of both files are removed first, and both are removed again if any step fails.
 */
package com.galleza.mlearning.net.downloaders;

import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.net.DownloaderTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class AssetDownloader extends DownloaderTask<String, Boolean>
{
	private final String mFolderName;
	private final File mRoot;

	private boolean mResult;

	public AssetDownloader(String folderName)
	{
		mFolderName = folderName;
		mRoot = PathHelper.getExternalDirectory(mFolderName);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		mResult = mRoot != null;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		if (mResult)
		{
			String url = params[0];
			String assetName = PathHelper.getLastBitFromUrl(url);
			String cacheName = assetName + ".cache";

			// Stale copies are removed before downloading, so a failed run never leaves an old
			// asset that looks current.
			removeFiles(assetName, cacheName);
			
			BufferedWriter osw = null;

			try
			{
				File file = PathHelper.getExternalFile(mFolderName, assetName, false);

				mResult = downloadFile(url, file);
				if (!mResult)
					return (false);

				file = PathHelper.getExternalFile(mFolderName, cacheName, true);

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
				// This also runs after the early return false, because mResult is already false
				// then, so a failed download leaves neither file behind.
				if (!mResult)
					removeFiles(assetName, cacheName);
			}
		}

		return (mResult);
	}
	
	private void removeFiles(String assetName, String cacheName)
	{
		File asset = new File(mRoot, assetName);
		asset.delete();
		File cache = new File(mRoot, cacheName);
		cache.delete();
	}
}
