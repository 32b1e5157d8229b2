/*
 * Wraps Android SharedPreferences in static nested groups, each giving typed get and put pairs for
 * one area of the app under fixed string keys. Each group lazily caches its own SharedPreferences
 * and Editor in static fields on first use. Puts stage values on that cached editor, and many then
 * flush it through savePreferences, which calls apply(); Notifications writes with commit()
 * instead. Auth, Offline and Settings share the main file from getMainPreferences, Lectures and
 * Main both open a second named file, and Notifications uses its own file. Because the editor is
 * shared within a group, a put that does not save is written out by that group's next save.
 */
package com.galleza.data.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galleza.data.LectureFilter;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.helper.Logger;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.videolan.vlc.util.Util;

/**
 * Exposes only static members and nested groups, so callers never need an instance.
 */
@SuppressWarnings("ALL")
public final class PreferenceHelper {
	/**
	 * Audio output codes for the "aOut" key; getAudioOut and getAudioPitch both default to 0.
	 */
	private static final int AOUT_AUDIOTRACK = 0;
	public static final int AOUT_OPENSLES = 1;

	/**
	 * Hardware acceleration codes for the "HWAcceleration" key. 0 is also the fallback for a
	 * missing or negative stored value. The numbering does not follow declaration order: full is 2
	 * and disabled is 3.
	 */
	private static final int HW_ACCELERATION_AUTOMATIC = 0;
	public static final int HW_ACCELERATION_DECODING = 1;
	public static final int HW_ACCELERATION_DISABLED = 3;
	public static final int HW_ACCELERATION_FULL = 2;

	/**
	 * Video output codes for the "vOut" key; callers see them only through the inverted index used
	 * by getVideoOutIndex and putVideoOutIndex.
	 */
	private static final int VOUT_ANDROID_SURFACE = 0;
	private static final int VOUT_OPEGLES2 = 1;

	/**
	 * Opens the main private file through the application instance held by AppInitialize; Auth,
	 * Offline and Settings cache this result.
	 */
	public static SharedPreferences getMainPreferences() {
		return AppInitialize.getInstance().getSharedPreferences("Galleza", Context.MODE_PRIVATE);
	}
	
	/**
	 * Each call returns a new Editor, so the groups keep one and reuse it instead of calling this
	 * on every put.
	 */
	public static SharedPreferences.Editor getMainPreferencesEditor() {
		SharedPreferences prefs = getMainPreferences();
		return prefs.edit();
	}
	
	/**
	 * apply() updates the in-memory values at once and writes to disk in the background, so this
	 * always returns true and gives no sign of a failed write.
	 */
	public static boolean savePreferences(SharedPreferences.Editor editor) {
		editor.apply();
		return true;
	}
	
	/**
	 * Lecture list state: the notify count, the filter selection and per-course favorite and
	 * hidden flags, all kept in the file shared with Main, plus separate per-user per-lecture
	 * files.
	 */
	public static final class Lectures {
		private static final String PROFESSOR_SELECTION_NOTI_COUNT = "ProfSelNotifyCount";

		public static void setProfessorSelectionNotifyCount(int selectionNotifyCount) {
			getEditor().putInt(PROFESSOR_SELECTION_NOTI_COUNT, selectionNotifyCount);

			save();
		}
		public static int getProfessorSelectionNotifyCount() {
			// Returns 0 when the count was never stored.
			return getPref().getInt(PROFESSOR_SELECTION_NOTI_COUNT, 0);
		}

		private static final String FILTER_SUBJECT_INDEX = "filterSubjectIdx";
		private static final String FILTER_SUBJECT = "filterSubject";
		private static final String FILTER_PROFESSOR_INDEX = "filterProfessorIdx";
		private static final String FILTER_PROFESSOR = "filterProfessor";
		private static final String FILTER_LECTURE_TYPE_INDEX = "filterLectureTypeIdx";
		private static final String FILTER_LECTURE_TYPE = "filterLectureType";

		/**
		 * Each filter dimension is stored as a label and index pair, and all six values go out in
		 * a single save.
		 */
		public static void setFilter(LectureFilter filter) {
			SharedPreferences.Editor e = getEditor();
			e.putString(FILTER_SUBJECT, filter.getSubject());
			e.putInt(FILTER_SUBJECT_INDEX, filter.getSubjectIndex());
			e.putString(FILTER_PROFESSOR, filter.getProfessor());
			e.putInt(FILTER_PROFESSOR_INDEX, filter.getProfessorIndex());
			e.putString(FILTER_LECTURE_TYPE, filter.getLectureType());
			e.putInt(FILTER_LECTURE_TYPE_INDEX, filter.getLectureTypeIndex());
			save();
		}
		/**
		 * A missing key gives index 0 and the same default label for every dimension, so a first
		 * run yields index 0 with that label in all three.
		 */
		public static LectureFilter getFilter() {
			SharedPreferences p = getPref();
			return new LectureFilter(
					p.getInt(FILTER_SUBJECT_INDEX, 0), p.getString(FILTER_SUBJECT, "전체"),
					p.getInt(FILTER_PROFESSOR_INDEX, 0), p.getString(FILTER_PROFESSOR, "전체"),
					p.getInt(FILTER_LECTURE_TYPE_INDEX, 0), p.getString(FILTER_LECTURE_TYPE, "전체"));
		}
		/**
		 * The key is built from both codes, e.g. "A1" and "07" give "f_A1_07"; a null code is
		 * formatted as the text null.
		 */
		private static String getFavoriteTag(String crsCode, String openCrsCode) {
			return String.format("f_%s_%s", crsCode, openCrsCode);
		}
		/**
		 * A hidden course never reports as favorite even if its favorite flag is still true, so
		 * hiding a course does not need to clear the favorite key.
		 */
		public static boolean getFavorite(String crsCode, String openCrsCode) {
			return !getHidden(crsCode, openCrsCode)
					&& getPref().getBoolean(getFavoriteTag(crsCode, openCrsCode), false);
		}
		public static void putFavorite(String crsCode, String openCrsCode, boolean favorite) {
			getEditor().putBoolean(getFavoriteTag(crsCode, openCrsCode), favorite);
			save();
		}
		/**
		 * Uses the same code pair with an h_ prefix, e.g. "h_A1_07", so the hidden and favorite
		 * flags for one course are separate keys.
		 */
		private static String getHiddenTag(String crsCode, String openCrsCode) {
			return String.format("h_%s_%s", crsCode, openCrsCode);
		}
		public static boolean getHidden(String crsCode, String openCrsCode) {
			return getPref().getBoolean(getHiddenTag(crsCode, openCrsCode), false);
		}
		public static void putHidden(String crsCode, String openCrsCode, boolean hidden) {
			getEditor().putBoolean(getHiddenTag(crsCode, openCrsCode), hidden);
			save();
		}
		/**
		 * The file name joins BaseScreen.getUserID(lectureType) and the lecture code with an
		 * underscore, giving one private file per user and lecture. Nothing here is cached.
		 */
		public static SharedPreferences getPreferences(String lectureCode, int lectureType) {
			String prefFileName = String.format("%s_%s", BaseScreen.getUserID(lectureType), lectureCode);
			Context context = AppInitialize.getInstance();
			return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		}
		/**
		 * Builds the same file name as getPreferences, so edits applied here are read back there.
		 * The caller must apply or commit the returned editor itself.
		 */
		public static SharedPreferences.Editor getPreferencesEditor(String lectureCode, int lectureType) {
			String prefFileName = String.format("%s_%s", BaseScreen.getUserID(lectureType), lectureCode);
			Context context = AppInitialize.getInstance();
			SharedPreferences prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
			return prefs.edit();
		}
		/**
		 * Filled lazily by getPref and getEditor; every put in this group reuses the same editor.
		 */
		private static SharedPreferences pref = null;
		private static SharedPreferences.Editor editor = null;
		private static void save() {
			PreferenceHelper.savePreferences(getEditor());
		}
		/**
		 * Edits build up on this one cached editor across calls, and save() flushes everything
		 * pending, including values from earlier puts.
		 */
		@SuppressLint("CommitPrefEdits")
		private static SharedPreferences.Editor getEditor() {
			if (Lectures.editor == null) {
				Lectures.editor = getPref().edit();
			}
			return Lectures.editor;
		}
		/**
		 * Main opens the same file name but keeps its own editor.
		 */
		private static SharedPreferences getPref() {
			if (Lectures.pref == null) {
				Lectures.pref = AppInitialize.getInstance().getSharedPreferences("app.main.pref", Context.MODE_PRIVATE);
			}
			return Lectures.pref;
		}
	}
	
	/**
	 * Login state and credentials in the main file. putSiteCode, putUserID, putUserPW,
	 * putIDSaveOption, putPWSaveOption, putPermissionKey and putLastOnLineLoginTime only stage
	 * their value. Callers must call save() afterwards or rely on a later put that saves.
	 */
	public static final class Auth {
		public static void putSecurityVersion(int versionCode) {
			getEditor().putInt("SecurityVersion", versionCode);
			Logger.v("[SecurityVersion : " + versionCode + " ]");
			save();
		}
		/**
		 * Logs and returns the value under "SecurityVersion", or 0 if it was never stored.
		 */
		public static int getSecuringVersion() {
			int securityVersion = getPref().getInt("SecurityVersion", 0);
			Logger.v("[SecurityVersion : " + securityVersion + " ]");
			return securityVersion;
		}
		/**
		 * Sets both flags together so LoggedIn and LoggedOut always hold opposite values;
		 * LoggedOut writes the reverse pair.
		 */
		public static void LoggedIn() {
			getEditor().putBoolean("LoggedIn", true);
			getEditor().putBoolean("LoggedOut", false);
			save();
			Logger.v("[LoggedIn : true ]");
		}
		public static boolean wasLoggedIn() {
			boolean loggedIn = getPref().getBoolean("LoggedIn", false);
			Logger.v("[LoggedIn : " + loggedIn + " ]");
			return loggedIn;
		}
		public static void LoggedOut() {
			getEditor().putBoolean("LoggedIn", false);
			getEditor().putBoolean("LoggedOut", true);
			save();
			Logger.v("[LoggedOut : true ]");
		}
		public static void putFirstLogin(boolean isFirstLogin) {
			getEditor().putBoolean("IsFirstLogin", isFirstLogin);
			save();
			Logger.v("[IsFirstLogin : " + isFirstLogin + " ]");
		}
		/**
		 * Defaults to true, so a fresh install counts as a first login until putFirstLogin(false)
		 * is saved.
		 */
		public static boolean isFirstLogin() {
			boolean isFirstLogin = getPref().getBoolean("IsFirstLogin", true);
				Logger.v("[IsFirstLogin : " + isFirstLogin + " ]");
			return isFirstLogin;
		}
		
		/**
		 * Null or blank input is ignored and the stored code is kept; otherwise the trimmed code
		 * is staged without saving.
		 */
		public static void putSiteCode(String loginSite) {
			if (loginSite != null && loginSite.trim().length() > 0)
				getEditor().putString("SiteCode", loginSite.trim());
		}
		
		public static String getSiteCode() {
			return getPref().getString("SiteCode", "galleza");
		}
		public static void putUserID(String userID) {
			getEditor().putString("UserID", userID);
			Logger.v("[UserID : " + userID + " ]");
		}
		public static String getUserID() {
			String userID = getPref().getString("UserID", "");
			Logger.v("[UserID : " + userID + " ]");
			return userID;
		}
		/**
		 * The password and the permission key are logged only as a fixed mask, so their values do
		 * not reach the log through these methods.
		 */
		public static void putUserPW(String userPW) {
			getEditor().putString("UserPW", userPW);
			Logger.v("[UserPW : ****** ]");
		}
		public static String getUserPW() {
			String userPW = getPref().getString("UserPW", "");
			Logger.v("[UserPW : ****** ]");
			return userPW;
		}
		
		/**
		 * Stored under "LogLength"; readers must use this exact key.
		 */
		public static void putUserPWLength(int userPWLength) {
			getEditor().putInt("LogLength", userPWLength);
			Logger.v("[Password Length : " + userPWLength + " ]");
			save();
		}
		
		public static int getUserPWLength() {
			int userPWLength = getPref().getInt("LogLength", 0);
			Logger.v("[Password Length : " + userPWLength + " ]");
			return userPWLength;
		}
		
		public static void putIDSaveOption(boolean idSaveOption) {
			getEditor().putBoolean("IDSaveOption", idSaveOption);
			Logger.v("[IDSaveOption : " + idSaveOption + " ]");
		}
		/**
		 * Both save options default to true until a value is stored.
		 */
		public static boolean getIDSaveOption() {
			boolean idSaveOption = getPref().getBoolean("IDSaveOption", true);
			Logger.v("[IDSaveOption : " + idSaveOption + " ]");
			return idSaveOption;
		}
		public static void putPWSaveOption(boolean pwSaveOption) {
			getEditor().putBoolean("PWSaveOption", pwSaveOption);
			Logger.v("[PWSaveOption : " + pwSaveOption + " ]");
		}
		public static boolean getPWSaveOption() {
			boolean pwSaveOption = getPref().getBoolean("PWSaveOption", true);
			Logger.v("[PWSaveOption : " + pwSaveOption + " ]");
			return pwSaveOption;
		}
		public static void putPermissionKey(String permissionKey) {
			getEditor().putString("PermissionKey", permissionKey);
			Logger.v("[PermissionKey : ****** ]");
		}
		public static String getPermissionKey() {
			String permissionKey = getPref().getString("PermissionKey", "");
			Logger.v("[PermissionKey : ****** ]");
			return permissionKey;
		}
		public static void putLastOnLineLoginTime(long lastOnLineLoginTime) {
			getEditor().putLong("LastOnLineLoginTime", lastOnLineLoginTime);
			Logger.v("[LastOnLineLoginTime : " + lastOnLineLoginTime + " ]");
		}
		/**
		 * Returns 0 when no online login time has been stored.
		 */
		public static long getLastOnLineLoginTime() {
			long lastOnLineLoginTime = getPref().getLong("LastOnLineLoginTime", 0);
			Logger.v("[LastOnLineLoginTime : " + lastOnLineLoginTime + " ]");
			return lastOnLineLoginTime;
		}

		private static SharedPreferences pref = null;
		private static SharedPreferences.Editor editor = null;

		/**
		 * Public so callers can flush the values staged by the puts that do not save.
		 */
		public static void save() {
			PreferenceHelper.savePreferences(getEditor());
		}

		/**
		 * The editor and preferences come from the main file helpers and stay cached in static
		 * fields for the life of the process.
		 */
		private static SharedPreferences.Editor getEditor() {
			if (Auth.editor == null) {
				Auth.editor = PreferenceHelper.getMainPreferencesEditor();
			}
			return Auth.editor;
		}

		private static SharedPreferences getPref() {
			if (Auth.pref == null) {
				Auth.pref = PreferenceHelper.getMainPreferences();
			}
			return Auth.pref;
		}
	}
	
	/**
	 * Push notification data kept in a separate "topics" file. Writes use commit(), which writes
	 * synchronously on the calling thread; its boolean result is ignored here.
	 */
	public static final class Notifications {
		/**
		 * Null or blank codes are ignored. The key matches the one in Auth but lives in a
		 * different file, so the two values are independent.
		 */
		public static void putSiteCode(String loginSite) {
			if (loginSite != null && loginSite.trim().length() > 0) {
				getEditor().putString("SiteCode", loginSite.trim());
				getEditor().commit();
			}
		}
		
		public static String getSiteCode() {
			return getPref().getString("SiteCode", "galleza");
		}
		
		public static void putUserToken(String userToken) {
			getEditor().putString("userToken", userToken);
			getEditor().commit();
		}
		
		public static String getUserToken() {
			return getPref().getString("userToken", "");
		}
		
		public static void putStaticChannels(Set<String> channels) {
			putStringSet("staticChannels", channels);
			getEditor().commit();
		}
		
		public static Set<String> getStaticChannels() {
			return getStringSet("staticChannels");
		}
		
		public static void putUserChannels(Set<String> channels) {
			putStringSet("userChannels", channels);
			getEditor().commit();
		}
		
		public static Set<String> getUserChannels() {
			return getStringSet("userChannels");
		}
		
		public static void putSubjects(Set<String> subjects) {
			putStringSet("subjects", subjects);
			getEditor().commit();
		}
		
		public static Set<String> getSubjects() {
			return getStringSet("subjects");
		}
		
		// Before Honeycomb string sets are stored as a size entry plus one entry per element.
		private static void putStringSet(String key, Set<String> stringSet) {
			// Example of the pre-Honeycomb layout for key "subjects" with two elements:
			// subjects_size = 2, then subjects_0 and subjects_1 in the set's iteration order. When
			// a smaller set is stored, the higher-numbered entries stay in the file, but reads
			// stop at the stored size.
			SharedPreferences.Editor editor = getEditor();
			if (Util.isHoneycombOrLater())
				editor.putStringSet(key, stringSet);
			else {
				int size = stringSet.size();
				editor.putInt(String.format(Locale.ENGLISH, "%s_size", key), size);
				int i = 0;
				for (String string : stringSet) {
					editor.putString(String.format(Locale.ENGLISH, "%s_%d", key, i), string);
					i++;
				}
			}
		}
		
		/**
		 * Returns a new HashSet, so callers can modify the result without touching the set held by
		 * SharedPreferences. A missing key gives an empty set.
		 */
		private static Set<String> getStringSet(String key) {
			SharedPreferences pref = getPref();
			Set<String> stringSet = new HashSet<String>();
			if (Util.isHoneycombOrLater()) {
				stringSet.addAll(pref.getStringSet(key, stringSet));
			}
			else {
				// A missing size reads as 0 and gives an empty set. A missing element reads as "",
				// and duplicate elements collapse into one.
				int size = pref.getInt(String.format(Locale.ENGLISH, "%s_size", key), 0);
				for (int i = 0; i < size; i++) {
					stringSet.add(pref.getString(String.format(Locale.ENGLISH, "%s_%d", key, i), ""));
				}
			}
			return stringSet;
		}
		
		private static SharedPreferences pref = null;
		private static SharedPreferences.Editor editor = null;

		/**
		 * The editor and preferences both come from the "topics" file and are cached after first
		 * use.
		 */
		@SuppressLint("CommitPrefEdits")
		private static SharedPreferences.Editor getEditor() {
			if (Notifications.editor == null) {
				Notifications.editor = AppInitialize.getInstance().getSharedPreferences("topics", Context.MODE_PRIVATE).edit();
			}
			return Notifications.editor;
		}

		private static SharedPreferences getPref() {
			if (Notifications.pref == null) {
				Notifications.pref = AppInitialize.getInstance().getSharedPreferences("topics", Context.MODE_PRIVATE);
			}
			return Notifications.pref;
		}
	}
	
	/**
	 * Banner version numbers and the home banner visibility flag, kept in the same file as
	 * Lectures but written through a separate editor.
	 */
	public static final class Main {
		private static final String HOME_LARGE_BANNER_SUB_VERSION = "homeLargeBannerSubVersion";

		private static final String HOME_LARGE_BANNER_VERSION = "homeLargeBannerVersion";

		private static final String HOME_BANNER_VERSION = "homeBannerVersion";

		private static final String HOME_BANNER_SHOW = "homeBannerShow";
		private static final String PLAYER_LARGE_BANNER_VERSION = "playerLargeBannerVersion";

		public static void setPlayerLargeBannerVersion(int version) {
			getEditor().putInt(PLAYER_LARGE_BANNER_VERSION, version);
			save();
		}

		/**
		 * Every banner version here defaults to 1 when nothing is stored.
		 */
		public static int getPlayerLargeBannerVersion() {
			return getPref().getInt(PLAYER_LARGE_BANNER_VERSION, 1);
		}
		public static void setHomeTabletSubBannerVersion(int version) {
			getEditor().putInt(HOME_LARGE_BANNER_SUB_VERSION, version);
			save();
		}

		public static int getHomeTabletSubBannerVersion() {
			return getPref().getInt(HOME_LARGE_BANNER_SUB_VERSION, 1);
		}

		public static void setHomeTabletMainBannerVersion(int version) {
			getEditor().putInt(HOME_LARGE_BANNER_VERSION, version);
			save();
		}

		public static int getHomeTabletMainBannerVersion() {
			return getPref().getInt(HOME_LARGE_BANNER_VERSION, 1);
		}

		public static void setHomePhoneBannerVersion(int version) {
			getEditor().putInt(HOME_BANNER_VERSION, version);
			save();
		}

		public static int getHomePhoneBannerVersion() {
			return getPref().getInt(HOME_BANNER_VERSION, 1);
		}

		public static void setShowHomeBanner(boolean value) {
			getEditor().putBoolean(HOME_BANNER_SHOW, value);
			save();
		}

		/**
		 * Shows the banner by default until setShowHomeBanner(false) is saved.
		 */
		public static boolean showHomeBanner() {
			return getPref().getBoolean(HOME_BANNER_SHOW, true);
		}

		private static SharedPreferences pref = null;
		private static SharedPreferences.Editor editor = null;

		private static void save() {
			PreferenceHelper.savePreferences(getEditor());
		}

		@SuppressLint("CommitPrefEdits")
		private static SharedPreferences.Editor getEditor() {
			if (Main.editor == null) {
				Main.editor = getPref().edit();
			}
			return Main.editor;
		}

		private static SharedPreferences getPref() {
			if (Main.pref == null) {
				Main.pref = AppInitialize.getInstance().getSharedPreferences("app.main.pref", Context.MODE_PRIVATE);
			}
			return Main.pref;
		}
	}

	public static final class Offline {
		private static final String LAST_RATE_UPDATE_TIME = "lrut";
		public static void putLastRateUpdateTime(long time) {
			getEditor().putLong(LAST_RATE_UPDATE_TIME, time);
			Logger.v("[LastRateUpdateTime : " + time + " ]");
			save();
		}
		/**
		 * A missing value returns the current clock time, not 0, so a caller comparing it with now
		 * sees almost no elapsed time before the first put.
		 */
		public static long getLastRateUpdateTime() {
			long lastRateUpdateTime = getPref().getLong(LAST_RATE_UPDATE_TIME, System.currentTimeMillis());
			Logger.v("[LastRateUpdateTime : " + lastRateUpdateTime + " ]");
			return lastRateUpdateTime;
		}

		private static SharedPreferences pref = null;
		private static SharedPreferences.Editor editor = null;

		private static void save() {
			PreferenceHelper.savePreferences(getEditor());
		}

		private static SharedPreferences.Editor getEditor() {
			if (Offline.editor == null) {
				Offline.editor = PreferenceHelper.getMainPreferencesEditor();
			}
			return Offline.editor;
		}

		private static SharedPreferences getPref() {
			if (Offline.pref == null) {
				Offline.pref = PreferenceHelper.getMainPreferences();
			}
			return Offline.pref;
		}
	}

	/**
	 * App, player, network and note settings in the main file; every public put here saves at
	 * once.
	 */
	public static final class Settings {
		public static void putAppVersion(int appVersion) {
			getEditor().putInt("AppVersion", appVersion);
			Logger.v("[AppVersion : " + appVersion + " ]");
			save();
		}
		public static int getAppVersion() {
			int appVersion = getPref().getInt("AppVersion", 0);
			Logger.v("[AppVersion : " + appVersion + " ]");
			return appVersion;
		}
		public static void setPermissionsDialogShown() {
			getEditor().putBoolean("alertPermissionShown", true);
			save();
		}
		public static boolean getPermissionsDialogShown() {
			return getPref().getBoolean("alertPermissionShown", false);
		}
		public static void setNewAppDialogShown() {
			getEditor().putBoolean("nAppShown", true);
			save();
		}
		public static boolean getNewAppDialogShown() {
			return getPref().getBoolean("nAppShown", false);
		}
		/**
		 * Values are stored and read under this exact key string, so changing it in either method
		 * would lose the accepted version already stored.
		 */
		public static void putAcceptedLicenseVersion(int version) {
			getEditor().putInt("AccecptedLicenseVerion", version);
			Logger.v("[AcceptedLicenseVersion : " + version + " ]");
			save();
		}
		public static int getAcceptedLicenseVersion() {
			int acceptedLicenseVersion = getPref().getInt("AccecptedLicenseVerion", 0);
			Logger.v("[AcceptedLicenseVersion : " + acceptedLicenseVersion + " ]");
			return acceptedLicenseVersion;
		}

		/**
		 * Maps the data flag to an option index: enabled gives 0 and disabled gives 1.
		 */
		public static int getSelectedNetworkOption() {
			return getDataEnabled() ? 0 : 1;
		}

		/**
		 * Defaults to true, so mobile data stays allowed until it is turned off.
		 */
		public static boolean getDataEnabled() {
			boolean dataEnabled = getPref().getBoolean("3GNetworkConnection", true);
			Logger.v("[3G Enabled : " + dataEnabled + " ]");
			return dataEnabled;
		}

		public static void putDataEnabled(boolean dataEnabled) {
			getEditor().putBoolean("3GNetworkConnection", dataEnabled);
			Logger.v("[3G Enabled : " + dataEnabled + " ]");
			save();
		}
		public static void putFilesLocationIndex(int filesLocationIndex) {
			getEditor().putInt("FilesLocationIndex", filesLocationIndex);
			Logger.v("[Files Location Index : " + filesLocationIndex + " ]");
			save();
		}
		public static int getFilesLocationIndex() {
			int filesLocationIndex = getPref().getInt("FilesLocationIndex", 0);
			Logger.v("[Files Location Index : " + filesLocationIndex + " ]");
			return filesLocationIndex;
		}
		public static void putSkipDuration(int skipDuration) {
			getEditor().putInt("VideoSearchTime", skipDuration);
			Logger.v("[Skip Duration : " + skipDuration + " ]");
			save();
		}
		public static int getSkipDuration() {
			int skipDuration = getPref().getInt("VideoSearchTime", 30);
			Logger.v("[Skip Duration : " + skipDuration + " ]");
			return skipDuration;
		}
		public static void putAudioPitch(int audioPitch) {
			getEditor().putInt("aPitch", audioPitch);
			Logger.v("[Audio Pitch : " + audioPitch + " ]");
			save();
		}
		/**
		 * The default is AOUT_AUDIOTRACK (0), so isAudioPitchEnabled returns true until another
		 * code is stored.
		 */
		public static int getAudioPitch() {
			int audioPitch = getPref().getInt("aPitch", AOUT_AUDIOTRACK);
			Logger.v("[Audio Pitch : " + audioPitch + " ]");
			return audioPitch;
		}
		public static boolean isAudioPitchEnabled() {
			return getAudioPitch() == AOUT_AUDIOTRACK;
		}
		public static void putAudioOut(int audioOut) {
			getEditor().putInt("aOut", audioOut);
			Logger.v("[Audio Out : " + audioOut + " ]");
			save();
		}
		public static int getAudioOut() {
			int audioOut = getPref().getInt("aOut", AOUT_AUDIOTRACK);
			Logger.v("[Audio Out : " + audioOut + " ]");
			return audioOut;
		}

		public static void putHWAcceleration(int hwAcceleration) {
			getEditor().putInt("HWAcceleration", hwAcceleration);
			Logger.v("[HWAcceleration : " + hwAcceleration + " ]");
			save();
		}
		/**
		 * Example: a stored -1 is read back as 0 (automatic). 1, 2 and 3 pass through unchanged,
		 * and larger values are not checked.
		 */
		public static int getHWAcceleration() {
			int hwAcceleration = getPref().getInt("HWAcceleration", HW_ACCELERATION_AUTOMATIC);
			Logger.v("[HWAcceleration  : " + hwAcceleration + " ]");
			if (hwAcceleration < 0)
				hwAcceleration = HW_ACCELERATION_AUTOMATIC;
			return hwAcceleration;
		}
		public static void putNetworkCachingTime(int networkCachingTime) {
			getEditor().putInt("NetworkCachingTime", networkCachingTime);
			Logger.v("[Network Caching Time : " + networkCachingTime + " ]");
			save();
		}
		public static int getNetworkCachingTime() {
			int networkCachingTime = getPref().getInt("NetworkCachingTime", 1500);
			Logger.v("[Network Caching Time : " + networkCachingTime + " ]");
			return networkCachingTime;
		}
		/**
		 * Converts the stored milliseconds to seconds, e.g. the default 1500 becomes 1.5f.
		 */
		public static float getNetworkCachingTimeInSec() {
			int networkCachingTime = getNetworkCachingTime();
			return ((float) networkCachingTime) / 1000;
		}
		public static int getLoggingMode() {
			int mode = getPref().getInt("loggingMode", 0);
			Logger.v("[Logging Mode : " + mode + " ]");
			return mode;
		}

		public static void putLoggingMode(int mode) {
			getEditor().putInt("loggingMode", mode);
			Logger.v("[Logging Mode : " + mode + " ]");
			save();
		}

		/**
		 * Option 0 allows pinging; any other value turns it off.
		 */
		public static boolean canWifiPing() {
			return getWifiPing() == 0;
		}
		public static int getWifiPing() {
			// The default is 0 only when Build.MODEL equals one specific model string, and 1 on
			// every other device. A stored value overrides it.
			int defaultOption = Build.MODEL.equals("PMG08A") ? 0 : 1;
			int pingOption = getPref().getInt("wifiPing", defaultOption);
			Logger.v("[WiFi Ping : " + pingOption + " ]");
			return pingOption;
		}
		public static void putWifiPing(int option) {
			getEditor().putInt("wifiPing", option);
			Logger.v("[WiFi Ping : " + option + " ]");
			save();
		}

		/**
		 * The index and the stored code are inverted: index 0 stores VOUT_OPEGLES2 (1), and any
		 * other index stores VOUT_ANDROID_SURFACE (0).
		 */
		public static void putVideoOutIndex(int index) {
			int vOut = index == VOUT_ANDROID_SURFACE ? VOUT_OPEGLES2 : VOUT_ANDROID_SURFACE;
			putVideoOut(vOut);
		}
		/**
		 * Reverses putVideoOutIndex: a stored 1 gives index 0 and anything else gives 1, so the
		 * default stored 0 shows as index 1.
		 */
		public static int getVideoOutIndex() {
			int vOut = getVideoOut();
			return vOut == VOUT_OPEGLES2 ? VOUT_ANDROID_SURFACE : VOUT_OPEGLES2;
		}

		public static void putBackgroundPlayback(int value) {
			getEditor().putInt("backgroundPlayback", value);
			Logger.v("[Background Playback : " + value + " ]");
			save();
		}
		public static int getBackgroundPlayback() {
			int value = getPref().getInt("backgroundPlayback", 1);
			Logger.v("[Background Playback : " + value + " ]");
			return value;
		}
		/**
		 * 0 means on, so the stored default of 1 leaves background playback off.
		 */
		public static boolean isBackgroundPlayback() {
			int value = getBackgroundPlayback();
			return value == 0;
		}

		public static int getVideoDefinition() {
			return 0;
		}

		private static void putVideoOut(int vOut) {
			getEditor().putInt("vOut", vOut);
			Logger.v("[Video Out : " + vOut + " ]");
			save();
		}
		private static int getVideoOut() {
			int vOut = getPref().getInt("vOut", VOUT_ANDROID_SURFACE);
			Logger.v("[Video Out : " + vOut + " ]");
			return vOut;
		}

		/**
		 * Returns the position of the stored chroma in values, e.g. {"RV16","RV32"} with the
		 * default "RV32" gives 1. No match or an empty array gives 0, and among duplicate entries
		 * the first one wins.
		 */
		public static int getChromaIndex(String[] values) {
			String chroma = getVideoChroma();
			int index = 0;
			for (int i = 0, range = values.length; i < range; i++) {
				String option = values[i];

				if (chroma.equals(option)) {
					index = i;
					break;
				}
			}
			return index;
		}
		public static String getVideoChroma() {
			String vChroma = getPref().getString("vChroma", "RV32");
			Logger.v("[Video Chroma : " + vChroma + " ]");
			return vChroma;
		}
		public static void putVideoChroma(String chroma) {
			getEditor().putString("vChroma", chroma);
			Logger.v("[Video Chroma : " + chroma + " ]");
			save();
		}
		public static void putFrameSkip(int frameSkip) {
			getEditor().putInt("frameSkip", frameSkip);
			Logger.v("[Frame Skip : " + frameSkip + " ]");
			save();
		}
		public static int getFrameSkip() {
			int frameSkip = getPref().getInt("frameSkip", 1);
			Logger.v("[Frame Skip : " + frameSkip + " ]");
			return frameSkip;
		}
		/**
		 * True only when the stored value is 0; the default 1 gives false.
		 */
		public static boolean frameSkip() {
			int frameSkip = getFrameSkip();
			return frameSkip == 0;
		}

		public static void putSyncnoteEraserSize(int syncnoteEraserSize) {
			getEditor().putInt("syncnoteEraserSize", syncnoteEraserSize);
			Logger.v("[Sync Note Eraser Size : " + syncnoteEraserSize + " ]");
			save();
		}
		public static int getSyncnoteEraserSize() {
			int syncnoteEraserSize = getPref().getInt("syncnoteEraserSize", 30);
			Logger.v("[Sync Note Eraser Size : " + syncnoteEraserSize + " ]");
			return syncnoteEraserSize;
		}
		public static void putSyncnotePenColor(int syncnotePenColor) {
			getEditor().putInt("syncnotePenColor", syncnotePenColor);
			Logger.v("[Sync Note Pen Color : " + syncnotePenColor + " ]");
			save();
		}
		public static int getSyncnotePenColor() {
			int syncnotePenColor = getPref().getInt("syncnotePenColor", 0xFFFFFF00);
			Logger.v("[Sync Note Pen Color : " + syncnotePenColor + " ]");
			return syncnotePenColor;
		}
		public static void putSyncnotePenSize(int syncnotePenSize) {
			getEditor().putInt("syncnotePenSize", syncnotePenSize);
			Logger.v("[Sync Note Pen Size : " + syncnotePenSize + " ]");
			save();
		}
		public static int getSyncnotePenSize() {
			int syncnotePenSize = getPref().getInt("syncnotePenSize", 3);
			Logger.v("[Sync Note Pen Size : " + syncnotePenSize + " ]");
			return syncnotePenSize;
		}

		/**
		 * Stores the guide version read from resources instead of a flag, so raising that resource
		 * value makes the guide count as unseen again.
		 */
		public static void setPlayerGuideShown() {
			int guideVersion = AppInitialize.getInstance().getResources().getInteger(R.integer.version_player_guide);
			getEditor().putInt("PlayerGuideShown", guideVersion);
			Logger.v("[PlayerGuideShown : " + guideVersion + " ]");
			save();
		}

		/**
		 * Example: resource version 3 with a stored 2 gives false, and after setPlayerGuideShown
		 * stores 3 it gives true. A value that was never set reads as 0.
		 */
		public static boolean getPlayerGuideShown() {
			int guideVersion = AppInitialize.getInstance().getResources().getInteger(R.integer.version_player_guide);
			int shownVersion = getPref().getInt("PlayerGuideShown", 0);
			Logger.v("[PlayerGuideShown : " + shownVersion + " ]");
			return guideVersion <= shownVersion;
		}

		/**
		 * Null or blank URLs are ignored, so the stored or default URL stays in effect; other
		 * values are trimmed before saving.
		 */
		public static void putServerURL(String serverURL) {
			if (serverURL != null && serverURL.trim().length() > 0) {
				getEditor().putString("ServerURL", serverURL.trim());
				save();
			}
		}

		public static String getServerURL() {
			return getPref().getString("ServerURL", "https://www.learning-host.example/M/Napp/ML/V2/");
		}

		private static SharedPreferences pref = null;
		private static SharedPreferences.Editor editor = null;

		private static void save() {
			PreferenceHelper.savePreferences(getEditor());
		}

		/**
		 * The editor and preferences come from the main file helpers and are shared by every get
		 * and put in Settings.
		 */
		private static SharedPreferences.Editor getEditor() {
			if (Settings.editor == null) {
				Settings.editor = PreferenceHelper.getMainPreferencesEditor();
			}
			return Settings.editor;
		}

		private static SharedPreferences getPref() {
			if (Settings.pref == null) {
				Settings.pref = PreferenceHelper.getMainPreferences();
			}
			return Settings.pref;
		}
	}
}
