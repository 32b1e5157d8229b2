/*
 * Base activity whose static fields hold process-wide session state that every screen reads and
 * writes through static accessors: login, user ID and password, permission key, and video and
 * network settings. SettingDataRead copies stored preferences into those fields once per process.
 * The network helpers query the connectivity service again on each call. getDefaultMsg builds a
 * "!$!"-separated client message from the user, the device ID (generated and stored by getDeviceID
 * on first use), the MAC address, the local IP and the clock. Each instance also updates the
 * logger tag and shows a shared progress dialog.
 */
package com.galleza.mlearning.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;

import com.galleza.crypto.SeedCipher;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.StringHelper;
import com.galleza.mlearning.helper.SystemUtility;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.UUID;

public class BaseScreen extends FragmentActivity {

    private static final int DIALOG_PROGRESS_CIRCLE = -1;

    public static final int LIST_COUNT = 10;


    /**
     * Written by SettingDataRead through setServerURL.
     */
    protected static String ServerURL;
    private static boolean fPaidUser = false;

    /**
     * Static, so one login state is shared by all activities in the process; setLoginCheck writes
     * it together with fPaidUser.
     */
    protected static boolean fLoginCheck = false;        // 로그인 체크
    protected static String fPermissionKey = "";        // 로그인 후 서버에서 로그인 permission key 를 받아옴...

    protected static boolean fFirstLogin = true;

    protected static String fSavedID = "";
    protected static String fSavedPW = "";

    protected static boolean fIDSaveOption = false;    // 아이디 저장
    protected static boolean fPWSaveOption = false;    // 비밀번호 저장

    protected static int fVideoSearchTime = 30;
    protected static boolean f3GNetworkUse = true;
    /**
     * Holds the result of the last setNetworkState call: "NON", "3G" or "WIFI". It is empty until
     * the first query.
     */
    protected static String fNetworkState = "";

    protected static int fFilesLocationIndex = 0;

    /**
     * Guards SettingDataRead so preferences are copied into the static fields only once per
     * process.
     */
    private static boolean fSettingsLoaded = false;

    protected static int fAcceptedLicenseVersion = 0;

    /**
     * Created along with the activity, so it posts to the looper of the thread that constructed
     * it.
     */
    private Handler mHandler = new Handler();


    public static int getAcceptedLicenseVersion() {
        return fAcceptedLicenseVersion;
    }

    public static void setAcceptedLicenseVersion(int version) {
        fAcceptedLicenseVersion = version;
    }


    public static String getServerURL() {
        // Reads the stored preference on each call rather than the ServerURL field.
        return PreferenceHelper.Settings.getServerURL();
    }

    public static void setServerURL(String serverURL) {
        ServerURL = serverURL;
    }


    public static boolean isFreeUser() {
        return !fPaidUser;
    }

    public static boolean isPaidUser() {
        return fPaidUser;
    }


    /**
     * 로그인 상태의 설정
     */
    public static void setLoginCheck(boolean loginCheck, boolean paidUser) {
        // Both flags are replaced together; isFreeUser is simply the negation of the stored paid
        // flag.
        fLoginCheck = loginCheck;
        fPaidUser = paidUser;
    }

    /**
     * 로그인 상태 읽어오기
     */
    public static boolean getLoginCheck() {
        return fLoginCheck;
    }


    /**
     * 아이디 저장에 대한 Option 설정
     */
    public static void setSavedIDCheck(boolean isCheck) {
        fIDSaveOption = isCheck;
    }

    /**
     * 아이디 저장 Option 읽어오기
     */
    public static boolean getSavedIDCheck() {
        return fIDSaveOption;
    }

    /**
     * 비밀번호 저장에 대한 Option 설정
     */
    public static void setSavedPWCheck(boolean isCheck) {
        fPWSaveOption = isCheck;
    }

    /**
     * 비밀번호 저장 Option 읽어오기
     */
    public static boolean getSavedPWCheck() {
        return fPWSaveOption;
    }

    /**
     * 첫번째 로그인
     */
    public static void setFirstLogin(boolean firstLogin) {
        fFirstLogin = firstLogin;
    }

    public static boolean isFirstLogin() {
        return fFirstLogin;
    }

    /**
     * 로그인 및 설정에서 사용자 ID 저장
     */
    public static void setUserID(String userID) {
        fSavedID = userID;
    }

    /**
     * 로그인 및 설정 정보에 사용자 ID 반환
     */
    public static String getUserID() {
        // The ID "mltests" is returned bare. Any other ID gets "@" plus the app_domain string
        // unless that string is null or whitespace. Example: ID abc with app_domain d gives abc@d;
        // with a blank domain it gives abc.
        if (!("mltests".equals(fSavedID))) {
            String appDomain = AppInitialize.getInstance().getString(R.string.app_domain);
            if (!StringHelper.isNullOrWhitespace(appDomain)) {
                return String.format("%s@%s", fSavedID, appDomain);
            }
        }
        return fSavedID;
    }

    public static String getUserID(int lectureType) {
        // Lecture type 1 uses the logged-in user; every other type maps to the fixed "mltests" ID.
        return (lectureType == 1) ? getUserID() : "mltests";
    }

    public static String getUserIDWithoutDomain() {
        return fSavedID;
    }

    /**
     * 로그인 정보에서 사용자 Password 저장
     */
    public static void setUserPW(String userPW) {
        fSavedPW = userPW;
    }

    /**
     * 로그인 정보에서 사용자 Password 반환
     */
    public static String getUserPW() {
        return fSavedPW;
    }

    /**
     * 동영상 보기 설정
     * 동영상 처음 재생 및 버퍼링 조건 설정
     */
    public static void setVideoSearchTime(int searchTime) {
        fVideoSearchTime = searchTime;
    }

    /**
     * 동영상 처음 재생 및 버퍼링 조건 반환
     */
    public static int getVideoSearchTime() {
        return fVideoSearchTime;
    }


    /**
     * 동영상 보기 설정
     * 3G 및 LTE 네트워크 사용 설정
     */
    public static boolean get3GNetworkUse() {
        return f3GNetworkUse;
    }

    public static void set3GNetworkUse(boolean isCheck) {
        f3GNetworkUse = isCheck;
    }


    public static int getFilesLocationIndex() {
        return fFilesLocationIndex;
    }

    public static void setFilesLocationIndex(int locationIndex) {
        fFilesLocationIndex = locationIndex;
    }

    /**
     * 기기 정보 읽어오기
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }


    /**
     * 보안 Key 설정
     */
    public static void setUserKey(String userKey) {
        fPermissionKey = userKey;
    }

    /**
     * 보안 Key 반환
     */
    public static String getUserKey() {
        return fPermissionKey;
    }


    public static String getNowTime(Boolean fTimeMask) {

        SimpleDateFormat format = null;
        if (fTimeMask) {
            // '%', '2' and '0' are not SimpleDateFormat pattern letters, so they are copied
            // literally. With true, the date and time are joined by "%20" for use in a URL; with
            // false they are joined by a plain space.
            format = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
        }
        else {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    /**
     * 현재 Network 정보를 설정
     */
    public static void setNetworkState() {

        Context context = AppInitialize.getInstance();
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. Types other than mobile and Wi-Fi, for
        // example Ethernet, are also recorded as "NON".
        NetworkInfo nInfo = cManager.getActiveNetworkInfo();
        if(nInfo == null)
            fNetworkState = "NON";
        else if(nInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            fNetworkState = "3G";
        else if(nInfo.getType() == ConnectivityManager.TYPE_WIFI)
            fNetworkState = "WIFI";
        else
            fNetworkState = "NON";
    }


    public static boolean network3GAvailable() {

        String network = getNetworkState();

        if(network.equals("3G"))
            return true;
        else
            return false;
    }


    /**
     * Network 사용 가능 여부...
     */

    public static boolean networkAvailable() {

        String network = getNetworkState();

        // Any state other than "NON", meaning "3G" or "WIFI", counts as available.
        if(network.equals("NON"))
            return false;
        else
            return true;
    }

    /**
     * Network 사용 불가 여부...
     */
    public static boolean networkNotAvailable() {

        String network = getNetworkState();

        if(network.equals("NON"))
            return true;
        else
            return false;
    }

    /**
     * 현재 Network 사용 상황 반환
     */
    public static String getNetworkState() {

        // Queries ConnectivityManager on every call and overwrites the cached field, so callers
        // never get a value left over from an earlier query.
        setNetworkState();
        return fNetworkState;
    }


    /**
     * WIFI MAC 주소 반환
     */
    @SuppressLint("HardwareIds")
    public static String getWIFIMacAddress() {

        // "~" marks an unknown value in the default message. It is kept if the Wi-Fi service
        // throws, returns no info, or reports a null or empty address. getLocalIpAddress also
        // returns "~" when no address qualifies or SocketException is thrown.
        String macAddress = "~";
        Context context = AppInitialize.getInstance();

        try {

            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            WifiInfo info = manager.getConnectionInfo();

            if(info == null) macAddress = "~";
            else macAddress = info.getMacAddress();

        } catch(Exception e){}

        if(macAddress == null || macAddress.length() <= 0) macAddress = "~";

        return macAddress;
    }


    /**
     * 로컬 IP 주소 반환
     */
    public static String getLocalIpAddress() {

        String ipAddress = "~";

        try {

            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

            while (en.hasMoreElements()) {

                NetworkInterface networkInterface = en.nextElement();
                Enumeration<InetAddress> ips = networkInterface.getInetAddresses();

                while (ips.hasMoreElements()) {
                    InetAddress localAddress = ips.nextElement();
                    if (!localAddress.isLoopbackAddress() && !localAddress.isLinkLocalAddress() && localAddress.isSiteLocalAddress()) {
                        return localAddress.getHostAddress();
                    }
                }

            }

        } catch (SocketException ex) {
            Logger.printStackTrace(ex);
        }

        return ipAddress;
    }

    /**
     * 해당 기기에 지정된 고유 값 반환
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceID() {

        Context context = AppInitialize.getInstance();
        SharedPreferences preferences = PreferenceHelper.getMainPreferences();
        // A generated ID is cached under "DeviceID" in the main preferences, so the steps below
        // run only while that entry is empty.
        String DeviceID = preferences.getString("DeviceID", "");

        if(DeviceID.length() <= 0) {

            UUID uid = null;
            long lID = 0;

            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Sources are tried in this order: IMEI, SIM serial, Wi-Fi MAC, ANDROID_ID, then the
            // clock. Each is tried only while lID is still 0. Concatenating with "" turns a null
            // value into the text "null", so the length checks never receive null.
            String DevID = "" + telManager.getDeviceId();	// IMEI

            if(DevID.length() > 0) lID = SystemUtility.getLongOrZeroFromHex(DevID);

            if(lID == 0) {
                DevID = "" + telManager.getSimSerialNumber();
                if(DevID.length() > 0) {
                    if(SystemUtility.isNumeric(DevID)) {
                        lID = SystemUtility.getLongOrZero(DevID);
                    }
                    else {
                        lID = SystemUtility.getLongOrZeroFromHex(DevID);
                    }
                }
            }

            if(lID == 0) {
                WifiManager wificmanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String szWifiMAC = "";

                if(null != wificmanager) {

                    WifiInfo wInfo = wificmanager.getConnectionInfo();
                    if(wInfo != null) szWifiMAC = "" + wInfo.getMacAddress();
                    else szWifiMAC = "";

                    // Colons are stripped so the MAC's hex digits parse as one number. An empty
                    // MAC, or one equal to the listed constant, is skipped.
                    if(szWifiMAC.length() > 0 && !(szWifiMAC.equals("02:00:00:00:00:00"))) {
                        szWifiMAC = szWifiMAC.replaceAll(":", "");
                        lID = SystemUtility.getLongOrZeroFromHex(szWifiMAC);
                    }
                }
            }

            if(lID == 0) {
                String AndroidId = "" + Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // An ANDROID_ID equal to the listed constant is not used.
                if(!AndroidId.equals("9774d56d682e549c")) {
                    lID = SystemUtility.getLongOrZeroFromHex(AndroidId);
                }
            }

            if(lID == 0) {
                // Last resort: the ID becomes time-based rather than hardware-based.
                lID = System.currentTimeMillis();
            }

            // The low half is the chosen number and the high half is that number XORed with
            // AppInitialize.PACKAGE_ID. The same hardware value therefore gives different UUIDs
            // under different PACKAGE_ID values.
            uid = new UUID(AppInitialize.PACKAGE_ID ^ lID, lID);

            SharedPreferences.Editor editor = PreferenceHelper.getMainPreferencesEditor();

            String strTelephone = telManager.getLine1Number();
            // A missing line number becomes eleven zeros, for example "<uuid>_P00000000000".
            if(strTelephone == null) strTelephone = "00000000000";
            else strTelephone = strTelephone.trim();
            DeviceID = uid.toString() + "_P" + strTelephone;

            editor.putString("DeviceID", DeviceID);

            // Once this entry is saved, later calls read it and skip generation.
            PreferenceHelper.savePreferences(editor);
        }

        return DeviceID;
    }

    /**
     * SEED 암호화
     */
    public static String EncryptSeed(String PlainText) {

        byte[] Key = new byte[16];

        String encryptText = PlainText;

        // Null or empty input is returned unchanged. Otherwise the UTF-8 bytes pass through
        // SeedCipher, and the result becomes a String in the platform default charset.
        if(PlainText != null && PlainText.length() > 0) {

            SeedCipher seed = new SeedCipher();

            byte[] encryptByte = null;
            try {
                encryptByte = encryptText.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e1) {
                Logger.e(e1.getMessage(), e1);
            }

            encryptText = new String(seed.encrypt(encryptByte, Key));
        }

        return encryptText;
    }

    /**
     * SEED 복호화
     */
    public static String DecryptSeed(String EncryptText) {

        byte[] key = new byte[16];

        String decryptText = EncryptText;

        // Like EncryptSeed, null or empty input comes back unchanged.
        if(EncryptText != null && EncryptText.length() > 0) {
            SeedCipher seed = new SeedCipher();
            byte[] decryptByte = null;

            try {
                decryptByte = decryptText.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e2) {
                Logger.printStackTrace(e2);
            }

            decryptText = new String(seed.decrypt(decryptByte, key));
        }

        return decryptText;
    }

    /**
     * 접속시 기본 메세지
     */
    public static String getDefaultMsg(String strID, String strKey) {

        // Fields are added in fixed order: ID, key, device model, device ID, MAC, URL-encoded
        // local IP and time. Each is followed by "!$!" except the last. An empty ID, key or model
        // becomes "~", while the MAC and IP helpers supply their own "~". Example: ID "" and key
        // "k" start the message as "~!$!k!$!".
        String strDefaultMsg = "";

        String ReadString = "";

        ReadString = strID;
        if(ReadString.length() <= 0)
            strDefaultMsg += "~!$!";
        else
            strDefaultMsg += ReadString + "!$!";

        ReadString = strKey;
        if(ReadString.length() <= 0)
            strDefaultMsg += "~!$!";
        else
            strDefaultMsg += ReadString + "!$!";

        ReadString = getDeviceName();
        if (ReadString.length() <= 0)
            strDefaultMsg += "~!$!";
        else
            strDefaultMsg += ReadString + "!$!";

        ReadString = getDeviceID();
        strDefaultMsg += ReadString + "!$!";

        ReadString = getWIFIMacAddress();
        strDefaultMsg += ReadString + "!$!";

        try {
            // URLEncoder turns the colons of an IPv6 address into %3A, while dotted IPv4 text
            // passes through unchanged. Every Java platform must support UTF-8, so the catch
            // branch does not run in practice.
            ReadString = URLEncoder.encode(getLocalIpAddress(), "UTF-8");
            strDefaultMsg += ReadString + "!$!";
        } catch (UnsupportedEncodingException e) {
            ReadString = getLocalIpAddress();
            strDefaultMsg += ReadString + "!$!";
        }

        // true gives the "%20" separator, matching the URL-encoded IP field before it.
        ReadString = getNowTime(true);
        strDefaultMsg += ReadString;

        return strDefaultMsg.trim();
    }


    /**
     * 로그인시 기본 메세지
     */
    public static String getDefaultMsg() {

        // Uses the domain-qualified ID from getUserID and the permission key stored after login.
        return getDefaultMsg(getUserID(), getUserKey());
    }

    /**
     * 로그인 유형에 맞는 기본 메세지
     */
    public static String getDefaultMsg(int lectureType) {

        // Lecture type 1 sends the logged-in user's ID and key. Any other type sends "mltests"
        // with an empty key, which appears as "~".
        return (lectureType == 1) ? getDefaultMsg() : getDefaultMsg("mltests", "");
    }

    /**
     * 로그인 상태에 따른 LectureType value 반환
     */
    public static int getLectureTypeForCurrentLogin() {

        // getUserID returns "mltests" without a domain, so this comparison works. The result is 1
        // only when logged in under any other ID.
        return (getLoginCheck() && !(getUserID().equals("mltests"))) ? 1 : 0;
    }


    /**
     * Setting 값들...
     */
    public static void SettingDataRead() {

        // The flag is set after this block in every case, so preference changes made later are not
        // re-read here. The individual setters are what update the live values.
        if(!fSettingsLoaded) {

            // 1) 서버 설정 문제...
            setAcceptedLicenseVersion(PreferenceHelper.Settings.getAcceptedLicenseVersion());
            setServerURL(PreferenceHelper.Settings.getServerURL());

            // 2) VOD SearchTime...
            setVideoSearchTime(PreferenceHelper.Settings.getSkipDuration());
            set3GNetworkUse(PreferenceHelper.Settings.getDataEnabled());

            setFilesLocationIndex(PreferenceHelper.Settings.getFilesLocationIndex());
        }

        fSettingsLoaded = true;
    }


    /**
     * Dialog 설정...
     */
    public void showProgressCircularDialog() {
        showDialog(DIALOG_PROGRESS_CIRCLE);
    }

    public void dismissProgressCircularDialog() {
        // removeDialog also discards the cached dialog, so the next show builds a fresh one.
        removeDialog(DIALOG_PROGRESS_CIRCLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the runtime subclass to Logger.setTag. onResume does the same, so the tag is
        // updated whenever a screen returns to the front.
        Logger.setTag(getClass());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.setTag(getClass());
    }


    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch (id) {
            case DIALOG_PROGRESS_CIRCLE:
                dialog = DialogHelper.initProgressWheelDialog(this, R.string.msg_please_wait, null);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }


    /**
     * Handler 반환
     */
    public Handler getHandler() {
        return mHandler;
    }
}
