/*
 * Builds the data behind a sectioned settings screen. getSettingTitles supplies one header
 * drawable per section, and getItems pairs each header, by position, with a freshly built list of
 * SettingsItem rows. Each row carries a fixed view type, an id constant naming its action or
 * preference, a title, and optional display text such as description, options or parallel values.
 * Some rows and sections appear only when an SD card is present or the app is debuggable, so
 * section and row positions vary while ids stay fixed.
 */
package com.galleza.data;

import android.app.Activity;
import android.util.Pair;

import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.PathHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * T names the type of a row's value. getItems holds rows as SettingsItem<?> and never assigns
 * value.
 */
public class SettingsItem<T> {
	/**
	 * The id constants are distinct across all declaration groups, so look a row up by id rather
	 * than by its position in a section.
	 */
	public static final int INFORM_FRIEND = 1, USER_REVIEW = 2, CUSTOMER_CENTER = 3, Q_n_A = 4, LECTURE_VIDEO_SEARCH = 5;
	public static final int MOBILE_USAGE = 0, BACKGROUND_PLAYBACK = 6, VIDEO_OUT = 8;
	public static final int VIDEO_CHROMA = 9, VIDEO_FRAME_SKIP = 10; 
	public static final int AUDIO_OUT = 11, AUDIO_PITCH = 12, HW_ACCELERATION = 13, NETWORK_CACHE_TIME = 14, SYNC_NOTE = 15, WIFI_PING = 16;
	public static final int OSD_LOGGING = 17, CHECK_VERSION = 18, DOWNLOAD_PREVIOUS_VERSION = 19, CACHE_MANAGEMENT = 23, SERVER_INFO = 25, BUILD_INFO = 26; 
	public static final int FILES_LOCATION = 24;
	public static final int LICENSE_EULA = 20, LICENSE_TAC = 21, LICENSE_POLICY = 22;
	
	/**
	 * No view type 1 is defined. getItems uses only 0, 2 and 3, and never uses VIEW_TYPE_MENU.
	 */
	private static final int VIEW_TYPE_DEFAULT = 0, VIEW_TYPE_SPINNER = 2, VIEW_TYPE_NUMBER_PICKER = 3; 
	public static final int VIEW_TYPE_MENU = 4;
	public final int viewType, id;
	public final String title;
	
	/**
	 * The constructor sets description to an empty string, so getDescription returns "" for rows
	 * that never set it. When values is set, it runs parallel to options by index.
	 */
	public String description, values[];
	public T value;
	public String[] options;
	private SettingsItem(int type, int id, String title) {
		this.description = "";
		this.viewType = type;
		this.id = id;
		this.title = title;
	}
	
	public final String getDescription() { return this.description; }

	public static final String customerCareOption = "02-555-0123";
	public static final String versionCheckOption = "최신 버전을 확인하고 설치할 수 있습니다.";
	public static final String downloadPreviousOption = "최근 업데이트 이전의 파일을 다운로드 할 수 있습니다";
	private static final String deletePartialContentOption = "강의 다운로드 중 임시 저장된 파일을 제거할 수 있습니다.";
	public static final String[] enableDisableOptions = {"사용", "사용안함"};
	public static final String[] networkServersUrls = {"https://www.learnsite.example/M/Napp/ML/V2/", "http://www.learnsite.example/M/Napp/ML/V2/"};
	public static final String[] filesLocationOptions = {"내장 메모리", "SD카드"};
	public static final String[] videoOptions = {"기본 비디오", "안드로이드 비디오"};
	public static final String[] audioOptions = {"기본 오디오", "안드로이드 오디오"};
	public static final String[] audioPitchOptions = {"활성화", "비활성화"};
	public static final String[] chromaValues = {"RV32", "RV16", "YV12"};
	public static final String[] chromaOptions = new String[] {"RGB32 (기본)", "RGB16 (성능우선, 저화질)", "YUV12 (최적의 화질, 호환성 낮음)"};
	private static final String hwDescription = " - 일부 기기에서는 미지원 될 수 있습니다"; 
	public static final String[] hwAccelerationOptions = {"자동", "사용안함", "가속(디코딩 시에만)" + hwDescription, "전부가속" + hwDescription};
	public static final String[] loggingOptions = { "사용안함", "Wifi 신호 유지", "Progress Rate" };
	
	public static final ArrayList<Integer> getSettingTitles() {
		ArrayList<Integer> titles = new ArrayList<Integer>();
		titles.add(R.drawable.menu_network);
		titles.add(R.drawable.menu_player);
		titles.add(R.drawable.menu_cs);
		titles.add(R.drawable.menu_rumor);
		titles.add(R.drawable.menu_notice2);
		
		// A sixth header is added only in debuggable builds, so the list holds five or six
		// entries.
		if(AppInitialize.isDebuggable()) {
			titles.add(R.drawable.menu_debug);
		}
		return titles;
	}
	
	/**
	 * Sections are added in header order 0 to 4, and a sixth is added only when isDebugable is
	 * true. That sixth section reads titles.get(5), which exists only when
	 * AppInitialize.isDebuggable() also returned true, so callers must pass a flag that agrees
	 * with it.
	 */
	public static final ArrayList<Pair<Integer, ArrayList<SettingsItem<?>>>> getItems(Activity ctx, boolean isDebugable) {
		ArrayList<Integer> titles = getSettingTitles();
		ArrayList<Pair<Integer, ArrayList<SettingsItem<?>>>> items = new ArrayList<>();
		// temp is replaced with a new list after each pair is added, because each Pair keeps a
		// reference to the list it was given.
		ArrayList<SettingsItem<?>> temp = new ArrayList<SettingsItem<?>>();
		SettingsItem<?> t;

		// With these arguments the title ends in "2.2.0 (P-K) (59)". Locale.KOREAN fixes how %d is
		// formatted.
		String version = String.format(Locale.KOREAN, "최신 버전 확인 - %s (%d)", "2.2.0 (P-K)", 59);
		t = new SettingsItem<>(VIEW_TYPE_DEFAULT, CHECK_VERSION, version);
		t.description = versionCheckOption;
		temp.add(t);
		
		t = new SettingsItem<>(VIEW_TYPE_DEFAULT, DOWNLOAD_PREVIOUS_VERSION, "이전 버전 다운로드");
		t.description = downloadPreviousOption;
		temp.add(t);
		
		t = new SettingsItem<>(VIEW_TYPE_DEFAULT, CACHE_MANAGEMENT, "임시파일 제거");
		t.description = deletePartialContentOption;
		temp.add(t);
		
		// The storage-location row appears only when PathHelper.hasSDCard() is true, so the first
		// section has four or five rows.
		if(PathHelper.hasSDCard()) {
			t = new SettingsItem<>(VIEW_TYPE_DEFAULT, FILES_LOCATION, "다운로드 파일 저장소 설정");
			t.options = filesLocationOptions;
			temp.add(t);
		}

		t = new SettingsItem<Boolean>(VIEW_TYPE_SPINNER, MOBILE_USAGE, "3G 네트워크 허용");
		t.options = enableDisableOptions;
		temp.add(t);
		
		Pair<Integer, ArrayList<SettingsItem<?>>> pair = new Pair<>(titles.get(0), temp); 
		items.add(pair);
		temp = new ArrayList<>();

		t = new SettingsItem<Integer>(VIEW_TYPE_NUMBER_PICKER, LECTURE_VIDEO_SEARCH, "강의탐색 이동 단위");
		temp.add(t);

		t = new SettingsItem<Boolean>(VIEW_TYPE_SPINNER, BACKGROUND_PLAYBACK, "백그라운드 재생");
		t.options = enableDisableOptions;
		temp.add(t);
		
		t = new SettingsItem<Integer>(VIEW_TYPE_SPINNER, VIDEO_OUT, "비디오 설정");
		t.options = videoOptions;
		temp.add(t);
		
		t = new SettingsItem<String>(VIEW_TYPE_SPINNER, VIDEO_CHROMA, "색상설정");
		t.options = chromaOptions;
		// values is index-matched to options, so choosing the second option, at index 1,
		// corresponds to "RV16".
		t.values = chromaValues;
		temp.add(t);
		
		t = new SettingsItem<Boolean>(VIEW_TYPE_SPINNER, VIDEO_FRAME_SKIP, "프레임 건너뛰기");
		t.options = enableDisableOptions;
		temp.add(t);
		
		t = new SettingsItem<Integer>(VIEW_TYPE_SPINNER, AUDIO_OUT, "오디오 설정");
		t.options = audioOptions;
		temp.add(t);
		
		t = new SettingsItem<Integer>(VIEW_TYPE_SPINNER, AUDIO_PITCH, "피치 보정");
		t.options = audioPitchOptions;
		temp.add(t);
		
		t = new SettingsItem<Object>(VIEW_TYPE_DEFAULT, SYNC_NOTE, "필기노트");
		temp.add(t);
		
		t = new SettingsItem<Object>(VIEW_TYPE_SPINNER, HW_ACCELERATION, "하드웨어 가속");
		t.options = hwAccelerationOptions;
		temp.add(t);

		t = new SettingsItem<Integer>(VIEW_TYPE_DEFAULT, NETWORK_CACHE_TIME, "네트워크 캐싱 시간");
		temp.add(t);
		
		// These two rows depend on AppInitialize.isDebuggable(), not on the isDebugable argument,
		// so the player section holds ten or twelve rows.
		if(AppInitialize.isDebuggable()) {
			t = new SettingsItem<Integer>(VIEW_TYPE_SPINNER, WIFI_PING, "Wifi 신호 유지");
			t.options = enableDisableOptions;
			temp.add(t);
			
			t = new SettingsItem<Integer>(VIEW_TYPE_SPINNER, OSD_LOGGING, "OSD Logging");
			t.options = loggingOptions;
			temp.add(t);
		}
		
		pair = new Pair<>(titles.get(1), temp); 
		items.add(pair);
		temp = new ArrayList<>();

		t = new SettingsItem<Object>(VIEW_TYPE_DEFAULT, CUSTOMER_CENTER, "전화연결");
		t.description = customerCareOption;
		temp.add(t);

		// The Q&A and license titles are resolved from string resources through ctx, so getItems
		// needs a non-null Activity.
		t = new SettingsItem<Object>(VIEW_TYPE_DEFAULT, Q_n_A, ctx.getString(R.string.main_title_qna));
		temp.add(t);
	
		pair = new Pair<>(titles.get(2), temp); 
		items.add(pair);
		temp = new ArrayList<>();
	
		t = new SettingsItem<Object>(VIEW_TYPE_DEFAULT, INFORM_FRIEND, "친구에게 알려 주기");
		temp.add(t);

		t = new SettingsItem<Object>(VIEW_TYPE_DEFAULT, USER_REVIEW, "사용자 평 적기");
		temp.add(t);

		pair = new Pair<>(titles.get(3), temp); 
		items.add(pair);
		temp = new ArrayList<>();
		
		t = new SettingsItem<Object>(VIEW_TYPE_DEFAULT, LICENSE_EULA, ctx.getString(R.string.main_title_eula));
		temp.add(t);
		
		t = new SettingsItem<Object>(VIEW_TYPE_DEFAULT, LICENSE_TAC, ctx.getString(R.string.main_title_terms_conditions));
		temp.add(t);

		t = new SettingsItem<Object>(VIEW_TYPE_DEFAULT, LICENSE_POLICY, ctx.getString(R.string.main_title_privacy_policy));
		temp.add(t);

		pair = new Pair<>(titles.get(4), temp); 
		items.add(pair);
		temp = new ArrayList<>();
		
		if(isDebugable == true) {
			t = new SettingsItem<Object>(VIEW_TYPE_SPINNER, SERVER_INFO, "Servers");
			t.options = networkServersUrls;
			temp.add(t);
			
			t = new SettingsItem<Object>(VIEW_TYPE_DEFAULT, BUILD_INFO, "빌드 시간");
			temp.add(t);

			pair = new Pair<>(titles.get(5), temp); 
			items.add(pair);
		}
		return items;
	}
}
