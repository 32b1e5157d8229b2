/*
 * Works out, in the background, which URL, key and play length the video player should use for a
 * lecture section, then reports back to the activity. doInBackground picks HLS or MES: remote
 * paths by PathHelper.isHLS, local ones by the encryption type stored in the database. MES setup
 * only resolves a key and a URL. HLS setup fetches or builds an m3u8 playlist and parses it for
 * the play time; for local files it rewrites the playlist against the local key proxy and saves it
 * as stream.m3u8. The getters return values set by doInBackground, so they hold results only once
 * it has returned true and onPostExecute has called loadAsyncCallback; a false result or a
 * cancellation makes the activity finish.
 */
package com.galleza.player.views;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.ToastHelper;
import com.galleza.mlearning.net.DownloaderTask;
import com.galleza.mlearning.net.downloaders.LspVideoDownloader;
import com.galleza.player.m3u8.LspInfo;
import com.galleza.player.m3u8.ParseException;
import com.galleza.player.m3u8.Playlist;
import com.galleza.player.proxy.MLProxy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;

public class AsyncPlayerInitializer extends DownloaderTask<Void, Boolean>
{
	/**
	 * Receives the result callbacks and supplies the cache directory for remote playlists.
	 */
	private VideoPlayerActivity activity;
	private final int lectureType;
	private final LectureListItem lecture;
	private final SectionListItem section;
	/**
	 * A remote URL when mIsRemote is true, otherwise a local path; initMES and initHLS read it
	 * only on the remote branch.
	 */
	private String mPlayFilePath;
	private String mRealUrl;
	private String mKey;
	private long mPlayLength;
	private final boolean mIsRemote;
	private boolean mIsHLS;
	private boolean mIsMES;
	/**
	 * Local key proxy, started only on the local HLS path with encryption type 1; its listening
	 * port goes into the rewritten playlist.
	 */
	private final MLProxy mKeyProxy;

	public String getUrl()
	{
		return mRealUrl;
	}

	public String getKey()
	{
		return mKey;
	}

	public long getPlayLength()
	{
		return mPlayLength;
	}

	public boolean isHLS()
	{
		return mIsHLS;
	}

	public boolean isMES()
	{
		return mIsMES;
	}

	public AsyncPlayerInitializer(VideoPlayerActivity activity, int lectureType, LectureListItem lecture, SectionListItem section, String playFilePath, boolean isRemote, MLProxy keyProxy)
	{
		this.activity = activity;
		this.lectureType = lectureType;
		this.lecture = lecture;
		this.section = section;
		this.mPlayFilePath = playFilePath;
		this.mIsRemote = isRemote;
		this.mKeyProxy = keyProxy;
	}

	@Override
	protected void onPostExecute(final Boolean result)
	{
		super.onPostExecute(result);
		if(result) {
			this.activity.loadAsyncCallback();
		} else {
			this.activity.safeFinish();
		}
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		this.activity.safeFinish();
	}

	@Override
	protected Boolean doInBackground(final Void... params)
	{
		final LspInfo lspInfo;
		// Remote playback skips the database, so lspInfo stays null and initMES and initHLS must
		// test mIsRemote before touching it.
		if (this.mIsRemote) {
			// Remote URL
			lspInfo = null;
			this.mIsHLS = PathHelper.isHLS(this.mPlayFilePath);
			// Any remote path not recognised as HLS is treated as MES.
			this.mIsMES = !this.mIsHLS;
		} else {
			// Local URL
			final DataBaseHelper database = new DataBaseHelper();
			lspInfo = database.getLspInfo(BaseScreen.getUserID(this.lectureType), this.lecture, this.section);
			database.close();

			// A missing database record ends the task with false, and onPostExecute then finishes
			// the activity.
			if (lspInfo == null) {
				return false;
			}

			// Encryption type 1 is HLS, 2 is MES
			this.mIsHLS = (lspInfo.getEncryptionType() == 1);
			// Types other than 1 and 2 leave both flags false, so the dispatch below goes to
			// initMES; for example, type 3 skips the key read there and only builds the file URL.
			this.mIsMES = (lspInfo.getEncryptionType() == 2);
		}

		return this.mIsHLS ? this.initHLS(lspInfo) : this.initMES(lspInfo);
	}

	private boolean initMES(final LspInfo lspInfo)
	{
		try
		{
			String realPath;

			if (this.mIsRemote){
				// Remote MES fetches its key over the network and plays the given URL directly.
				this.mKey = this.getKeyFromService();
				realPath = this.mPlayFilePath;
				ToastHelper.debugToast(this.activity, realPath);
			} else {
				if (lspInfo.getEncryptionType() == 2) {
					this.mKey = lspInfo.getKeyMes();

					// The sentinel string becomes an InvalidKeyException, which the catch below
					// turns into a false result.
					if (this.mKey.equals("KEY_ERROR")) {
						throw new InvalidKeyException("KEY_ERROR");
					}
				}
				// The local URL is the file scheme, the lecture's video directory and the playlist
				// name joined directly.
				realPath = "file://" + PathHelper.getLecturesVideoDirectory(this.lecture.CrsCode, this.section.SecNo) + lspInfo.getPlaylist();
			}

			Logger.d("RealPath: " + realPath);
			this.mRealUrl = realPath;
			return true;
		}
		catch (final Exception e)
		{
			// Any failure, including network or key errors from getKeyFromService, ends
			// initialisation with false.
			Logger.printStackTrace(e);
			return false;
		}
	}

	private String getKeyFromService() throws IOException, InvalidKeyException
	{
		// The downloaded key string is wrapped in an LspInfo so the MES key can be derived from it
		// the same way as for a stored record.
		final String keyStr = LspVideoDownloader.downloadKey(BaseScreen.getServerURL(), this.lecture, this.section, BaseScreen.getDefaultMsg(this.lectureType));
		Logger.d("keyFS received");
		final LspInfo lspInfo = new LspInfo(BaseScreen.getUserID(this.lectureType), this.lecture.CrsCode, this.section.SecNo, this.mPlayFilePath, keyStr);
		final String keyMES = lspInfo.getKeyMes();
		Logger.d("keyMES loaded");
		return keyMES;
	}

	private boolean initHLS(final LspInfo lspInfo)
	{
		final Playlist pList;
		final String realPath;

		if (this.mIsRemote) {
			try {
				final File playListFile = new File(this.activity.getCacheDir(), "stream.m3u8");
				// Only paths containing "IStreamList.m3u" get the default message appended after
				// '&'; other paths are fetched unchanged. The playlist is downloaded into the
				// cache file stream.m3u8 and read back as a string.
				String remotePath = this.mPlayFilePath + (this.mPlayFilePath.contains("IStreamList.m3u") ? "&"+BaseScreen.getDefaultMsg(this.lectureType) : "");

				// Download Playlist
				super.downloadFile(remotePath, playListFile);

				final InputStream inputStream = InStream.streamFromFile(playListFile);
				final String playlist;
				try {
					playlist = InStream.toString(inputStream);
				} finally {
					// The stream is closed even when reading fails.
					IOHelper.safeClose(inputStream);
				}

				pList = Playlist.parse(playlist);
				// The player is pointed at the cached copy, not at the remote URL.
				realPath = "file://" + playListFile.getAbsolutePath();
			} catch (final Exception e) {
				Logger.printStackTrace(e);
				return false;
			}
		} else {
			final String playlist;

			if (lspInfo.getEncryptionType() == 1) {
				// Open and Parse Playlist
				try {
					// The proxy gets the record before it starts, and the loop polls every 50 ms
					// until it is running, because its port is needed to build the playlist.
					this.mKeyProxy.setLspInfo(lspInfo);
					this.mKeyProxy.start();

					while (!this.mKeyProxy.wasStarted()) {
						// Wait thread.
						Thread.sleep(50);
					}

					// Occurrences of the lecture video directory path are stripped from the
					// playlist text.
					playlist = lspInfo.getPlaylist(this.mKeyProxy.getListeningPort()).replaceAll(PathHelper.getLecturesVideoDirectory(this.lecture.CrsCode, this.section.SecNo), "");
				} catch (final Exception e) {
					Logger.printStackTrace(e);
					return false;
				}
			} else {
				playlist = lspInfo.getPlaylist().replaceAll(PathHelper.getLecturesVideoDirectory(this.lecture.CrsCode, this.section.SecNo), "");
			}

			// Checked before parsing and writing so a cancelled task leaves no playlist file
			// behind.
			if (this.isCancelled()) {
				return false;
			}

			try {
				pList = Playlist.parse(playlist);
			} catch (final ParseException e) {
				Logger.printStackTrace(e);
				return false;
			}

			final File playListFile = new File(PathHelper.getLecturesVideoDirectory(this.lecture.CrsCode, this.section.SecNo) + "stream.m3u8");
			final String pathPrefix = "http://127.0.0.1:" + this.mKeyProxy.getListeningPort() + "/" + this.lecture.CrsCode + "/" + this.section.SecNo;
			final String compatiblePlayList = pList.toString(pathPrefix, this.lecture.CrsCode, String.valueOf(this.section.SecNo), String.valueOf(this.mKeyProxy.getListeningPort()));
			// A failed write ends initialisation with false.
			if (this.SavePlayListFile(compatiblePlayList, playListFile) == null) {
				return false;
			}

			realPath = "file://" + playListFile.getAbsolutePath();
		}

		// Both branches reach here with a parsed playlist, so the play length comes from it either
		// way.
		this.mPlayLength = pList.getPlayTime();
		Logger.d("PlayLength: " + this.mPlayLength);

		this.mRealUrl = realPath;
		Logger.d("RealPath: " + this.mRealUrl);
		return true;
	}

	/**
	 * Replaces any existing file with the given text and returns the file, or null if writing
	 * throws IOException.
	 */
	private File SavePlayListFile(final String playlist, final File playListFile)
	{
		if (playListFile.exists())
		{
			playListFile.delete();
		}

		try
		{
			final FileWriter fw = new FileWriter(playListFile);
			try
			{
				fw.write(playlist, 0, playlist.length());
				fw.flush();
			}
			finally
			{
				// Closing in finally releases the writer even when the write fails.
				fw.close();
			}
		}
		catch (final IOException e)
		{
			Logger.printStackTrace(e);
			return null;
		}

		return playListFile;
	}
}
