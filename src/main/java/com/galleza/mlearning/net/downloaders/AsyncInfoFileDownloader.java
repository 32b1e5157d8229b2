/*
 * Downloads a section file to "<name>.partial" in the download directory, renames it to its real
 * name on success, and deletes the partial file on failure. When the fragment is still alive, it
 * then shows a toast for saved, not found, or failed.
 */
package com.galleza.mlearning.net.downloaders;

import android.support.v4.app.Fragment;

import com.galleza.data.SectionFile;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.ToastHelper;

import java.io.File;
import java.lang.ref.WeakReference;

public class AsyncInfoFileDownloader extends FileDownloader
{
	private final String base, crsName, secName;
	private final WeakReference<Fragment> refFragment;
	private final SectionFile sectionFile;

	/**
	 * The path is built from app name, course, section and file name, and ".partial" is added when
	 * isPartial is true.
	 */
	private File getDestinationFullFileName(String base, String crsName, String secName, String fileName, boolean isPartial)
	{
		return (PathHelper.getDownloadDirectory(base, crsName, secName, String.format("%s%s", fileName, isPartial ? ".partial" : "")));
	}

	public AsyncInfoFileDownloader(Fragment fragment, ProgressBarUpdater updater, String crsName, String secName, SectionFile sectionFile)
	{
		// This destination must match getDestinationFullFileName(..., true), because the failure
		// branch deletes that path.
		super(updater, sectionFile.url, PathHelper.getDownloadDirectory(fragment.getString(R.string.app_name), crsName, secName, sectionFile.name + ".partial"));
		this.base = fragment.getString(R.string.app_name);
		this.crsName = crsName;
		this.secName = secName;
		this.sectionFile = sectionFile;
		this.refFragment = new WeakReference<Fragment>(fragment);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);

		if (result)
		{		
			File renamed = getDestinationFullFileName(base, crsName, secName, sectionFile.name, false);
			// Any existing file with the final name is deleted before the rename.
			deleteFile(renamed);
			downloadedFile.renameTo(renamed);
		}
		else
		{
			File fullPathOfRenamed = getDestinationFullFileName(base, crsName, secName, sectionFile.name, true);
			deleteFile(fullPathOfRenamed);
		}

		// The weak reference lets the fragment be collected while the download runs, and if it is
		// gone the toast is skipped.
		Fragment fragment = refFragment.get();
		if (fragment != null)
		{
			int resId = 0;
			if (result)
				resId = R.string.lecture_material_saved_to_sd_download_folder;
			else
			{
				// errorMessage is set by FileDownloader from the download result or from an
				// exception's message.
				if (NOT_FOUND.equals(errorMessage))
					resId = R.string.lecture_material_not_found;
				else
					resId = R.string.msg_download_failed;
			}
			ToastHelper.showToast(fragment.getActivity(), fragment.getString(resId));
		}
	}

	private void deleteFile(File f)
	{
		if (f.exists())
		{
			f.delete();
		}
	}
}
