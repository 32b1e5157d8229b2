/*
 * Runs the login sequence as a background task. It checks credentials with the login server, then
 * checks the device with the phone authentication server, and on success provisions the device
 * key, uploads pending lecture ratings, marks the user as logged in and caches the course list.
 * Every request writes into the one shared response buffer. Each failure sets errorMessage, and
 * device-authorization refusals also set criticalError. onPostExecute supplies a default message
 * when a failed run left none. The activity is held weakly and serves only as a presence check:
 * several saves are skipped when it is gone, and the rating step fails when it is gone.
 */
package com.galleza.mlearning.net.downloaders;

import android.support.v4.app.FragmentActivity;

import com.galleza.crypto.DeviceProvisioner;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.XmlHelper;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.galleza.mlearning.net.UrlHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class LoginExecutor extends BaseAsyncTask<Void, Boolean> {
    /**
     * Weak reference, so a running login does not keep the screen alive.
     */
    protected final WeakReference<FragmentActivity> refActivity;
    /**
     * One buffer shared by the login, phone authentication, provisioning and rating requests.
     */
    private final StringBuilder response = new StringBuilder();
	private final boolean isPaidUser;
	private final int passwordLength;

	//오류발생시 스트링데이터로 대치할 수 있는 구조
	protected boolean criticalError = false;
	/**
	 * An empty value tells onPostExecute to supply a default message.
	 */
	protected String errorMessage = "";


	public LoginExecutor(final FragmentActivity activity, boolean isPaid, int pwLength) {
		super();
        refActivity = new WeakReference<>(activity);
		isPaidUser = isPaid;
	    passwordLength = pwLength;
	}



	@Override
	protected void onPostExecute(Boolean result) {
		//로그인 실패에서 오류 메세지가 있으면 그대로 넘기고, 없으면 기본 오류 메세지 대입
		if(!result) {
			// A message that is already set is kept. Debug builds show the base task's exception
			// text, and release builds show a fixed device-authentication-failure text.
			if (errorMessage == null || errorMessage.length() <= 0) {
				if (AppInitialize.isDebuggable()) {
					errorMessage = super.getExceptionMessage();
				} else {
					errorMessage = "기기 인증 실패.";
				}
			}
		}

	}


	@Override
    protected Boolean doInBackground(Void... params) {
        // Cancellation is checked before and after each network call, so a cancelled login returns
        // false early.
        if (isCancelled()) {
            return false;
        }
	    /**
	     * 1. login with galleza login server
	     */
        String url = UrlHelper.getLoginUrl(BaseScreen.getUserPW());
        boolean ok = super.HttpRequestGet(url, response);
        Logger.v("Response Login XML Data : ", response);

        if (isCancelled()) {
            return false;
        }

        if (!ok) {
            if (AppInitialize.isDebuggable()) {
	            // Debug builds show the raw response, or the exception text when the response is
	            // empty. Release builds show a generic reconnect message tagged C100.
	            errorMessage = response.length() == 0 ? super.getExceptionMessage() : response.toString();
            }else{
	            errorMessage = String.format("네트워크 연결이 초기화 되었습니다. 확인버튼을 누르신 후 다시 시도해주시기 바랍니다. (%s)","C100");
            }
            return false;
        }
        String strCurVer = response.toString().trim();
        String strChk = XmlHelper.OneItemXMLParser(strCurVer, "LoginChk");

	    //0이 아닌 경우는 에러이므로 이후 절차 진행할 필요 없음
        if (strChk.startsWith("C10")) {
	        errorMessage = String.format("네트워크 연결이 초기화 되었습니다. 확인버튼을 누르신 후 다시 시도해주시기 바랍니다. (%s)",strChk);
            return false;
        } else if (!strChk.equals("0")) {
	        BaseScreen.setLoginCheck(false, false);	//초기화
	        errorMessage = "로그인 실패. 아이디/패스워드를 확인하세요.";
	        return false;
        }

        // 0 == login success

	    /**
	     * 2. get login data from telephone authentication server
	     */
	    url = UrlHelper.getPhoneAuthUrl();
	    ok = super.HttpRequestGet(url, response);
        Logger.v("Response PhoneAuth XML Data : ", response);
        if (isCancelled()) {
            return false;
        }

	    // A response that contains "Error" anywhere after its first character is treated as a
	    // failed request.
	    if (!ok || response.indexOf("Error", 0) > 0) {
		    if (AppInitialize.isDebuggable()) {
			    errorMessage = response.length() <= 0? super.getExceptionMessage() : response.toString();
		    } else {
			    errorMessage = String.format("네트워크 연결이 초기화 되었습니다. 확인버튼을 누르신 후 다시 시도해주시기 바랍니다. (%s)","C100");
		    }
		    return false;
	    }
		//텔레폰인증
	    String strAuthCurVer = response.toString().trim();
	    String strAuthChk = XmlHelper.OneItemXMLParser(strAuthCurVer, "AuthChk");
		try {
			if (strAuthChk.startsWith("C10")) {
				if (AppInitialize.isDebuggable()) {
					errorMessage = response.length() <= 0 ?
							super.getExceptionMessage() : response.toString();
				} else {
	            errorMessage = String.format("네트워크 연결이 초기화 되었습니다. 확인버튼을 누르신 후 다시 시도해주시기 바랍니다. (%s)", strAuthChk);
				}
				return false;
			}

			// A non-numeric AuthChk goes to the catch block as a critical error. Values below 3,
			// including negatives, mean success, and 999 and 998 get their own messages. Any other
			// value, such as 5, produces the generic message with code=5.
			int authChk = Integer.parseInt(strAuthChk);
			if(authChk < 3) {
				String userID = BaseScreen.getUserID();
				// Paid users' ID, password, length and site code are saved only while the activity
				// still exists. The site code comes from the first login response, not from the
				// phone authentication response.
				if (isPaidUser) {
		            FragmentActivity activity = refActivity.get();
					if (activity != null) {
						//유료회원 아이디등 사용자 관련 정보 저장
						loginDataSave(true);

						//비밀번호 자릿수 저장 (preference)
		                PreferenceHelper.Auth.putUserPWLength(passwordLength);

		                //사이트코드 저장
		                String siteCode = XmlHelper.OneItemXMLParser(strCurVer, "LoginSite");
		                PreferenceHelper.Auth.putSiteCode(siteCode);
					}
				}

				// 3. provisioning check for key
				// 4. rate update
				// 5. crs 최신화
				// 6. 로그인 성공처리
	            if (!isCancelled()) {
					// Each later step runs only if the previous one succeeded and the task is not
					// cancelled, so the login check is set only after provisioning and the rating
					// upload both succeed.
					ok = provisionDevice(userID);
				}

				if (ok && !isCancelled()) {
					ok = updateLectureRate(userID);
				}

				if (ok && !isCancelled()) {
					BaseScreen.setLoginCheck(true, isPaidUser);
				}

				//인터넷된 상태에서만 웹서비스가능하도록
				if (ok && !isCancelled() && AppInitialize.networkAvailable()) {
	                cacheMyCrs();
				}

				// The cacheMyCrs result does not affect the outcome, so a failed course-list
				// download still counts as a successful login.
				return ok && !isCancelled();
		    } else if(authChk == 999) {
				criticalError = true;
				errorMessage = "한 ID당 한 개의 스마트폰과 태블릿이 사용 가능합니다. 인증 단말기를 이용해주세요.";
		    } else if(authChk == 998) {
				criticalError = true;
				errorMessage = "이전에 등록하신 단말기 인증 기록이 존재합니다. 고객센터로 문의하시기 바랍니다.";
			}else{
				criticalError = true;
				errorMessage = String.format(Locale.US, "단말기 인증관련 오류가 발생하였습니다. 잠시 후 재시도 또는 고객센터로 문의하시기 바랍니다. (code=%d)", authChk);
		    }
		}catch (NumberFormatException nfe){
			criticalError = true;
			errorMessage = "알수 없는 오류가 발생하였습니다. 잠시 후 재시도 또는 고객센터로 문의하시기 바랍니다.";
		}
	    return false;
    }

    /**
     * Saves the course list as variant 1 for paid users and variant 0 otherwise. It decides this
     * with BaseScreen.isPaidUser, not with this task's isPaidUser field.
     */
    protected boolean cacheMyCrs() {
	    boolean result;
		//온라인모드시 관심강좌 웹서비스를 통해 목록 만들어지도록...
		if (BaseScreen.isPaidUser()) {
			String url = UrlHelper.getLectureListUrl(1);
			File file = PathHelper.getOfflineMyCrs(1);
			result = super.HttpRequestGet(url, file);
		} else {
			String url = UrlHelper.getLectureListUrl(0);
			File file = PathHelper.getOfflineMyCrs(0);
			result = super.HttpRequestGet(url, file);
		}
	    return result;
    }


	/**
	 * @param userId with domain
	 */
	private boolean provisionDevice(final String userId) {
		/**
		 * --------------------------------------------------------
		 * 3. provisioning check for key
		 * 여기서 모든게 끝나고 나면, 최초 로그인 플래그를 false로 바꿔줘야 한다.(최초의 경우 true)
		 */

        DeviceProvisioner provisioner = AppInitialize.getProvisioner();
        String temp13;
        // Only a user who is not yet provisioned triggers the request. The same timestamp is sent
        // in the URL and passed to provision along with the returned DeviceId and DeviceExtId. The
        // tags KSE, KPE and KIE mark which stage failed.
        if (provisioner.isNotProvisionedForUser(userId)) {
            temp13 = String.valueOf(System.currentTimeMillis());
            String url = UrlHelper.getDeviceSupportExtUrl(temp13);
            Logger.d("DeviceSupportExtUrl URL : ", url);
            Boolean ok = super.HttpRequestGet(url, response);
            if (!ok) {
                if (AppInitialize.isDebuggable()) {
                    errorMessage = response.length() == 0 ? super.getExceptionMessage() : response.toString();
                } else {
                    errorMessage = String.format("네트워크 연결이 초기화 되었습니다. 확인버튼을 누르신 후 다시 시도해주시기 바랍니다. (%s)", "KSE");
                }
                return false;
            }

            String strChk = response.toString().trim();
            String dId = XmlHelper.OneItemXMLParser(strChk, "DeviceId");
            String dExtId = XmlHelper.OneItemXMLParser(strChk, "DeviceExtId");
            boolean success = provisioner.provision(userId, temp13, dId, dExtId);
            if (!success) {
                errorMessage = String.format("네트워크 연결이 초기화 되었습니다. 확인버튼을 누르신 후 다시 시도해주시기 바랍니다. (%s)","KPE");
                return false;
            }
        }


        // init runs on every login, including for users who were already provisioned. The
        // first-login flag is cleared only for paid users whose activity is still present.
        boolean init = provisioner.init(userId);
        if (!init) {
	        errorMessage = String.format("네트워크 연결이 초기화 되었습니다. 확인버튼을 누르신 후 다시 시도해주시기 바랍니다. (%s)","KIE");
            return false;
        } else if (isPaidUser) {
            FragmentActivity activity = refActivity.get();
            if (activity != null) {
                //초기화 완료, 더이상 최초 로그인 아님
                BaseScreen.setFirstLogin(false);
                PreferenceHelper.Auth.putFirstLogin(false);
            }
        }

        return true;
    }


	/**
	 * Free users return true at once. For paid users, the loop sends stored rating links one at a
	 * time until getLectureRate returns null or a send fails. A failed send still returns true;
	 * only a missing activity or an exception returns false.
	 */
	private boolean updateLectureRate(final String userId) {
		/**
		 * --------------------------------------------------------
		 * 4. rate update
		 */
		if (isPaidUser) {
			FragmentActivity activity = refActivity.get();
			if (activity == null) {
				return false;
			}


			boolean rateUpdated = true;
			DataBaseHelper dBHelper  = new DataBaseHelper();
			try {
				String linkToSend;
				do {
					linkToSend = dBHelper.getLectureRate(userId);
					if (linkToSend == null) {
						break;
					}
					rateUpdated = super.HttpRequestGet(linkToSend, response);
					if(!rateUpdated) {
						//rate 업데이트 오류가 발생하여 준비된 url디비저장
						//인터넷 확인후 디비로부터 다시 get하면 rate 기록 전달 가능하도록...
						dBHelper.insertLectureRate(userId, linkToSend);
						break;
					}else{
						Logger.e(linkToSend);
					}
				} while (true);

				FragmentActivity activity1 = this.refActivity.get();
				if (activity1 != null) {
					if (rateUpdated) {
						// The last-update time is recorded only when the loop ended with every
						// send succeeding.
						PreferenceHelper.Offline.putLastRateUpdateTime(System.currentTimeMillis());
					}
				}
			}catch (Exception e){
				Logger.printStackTrace(e);
				return false;
			}finally {
				dBHelper.close();
			}
		}
		return true;
	}

	//정상인증시 마지막 로그인 정보 저장
	//user id, user pw, licence key, id save check(ckbSave), pw save check(ckbPWSave)
	public static void loginDataSave(boolean needPermission){
		//mltests 아이디로 들어오면 저장하지 않고, 리턴시키는 코드 (테스트계정)
		if("mltests".equals(BaseScreen.getUserIDWithoutDomain()))
			return;

		// Stores the ID without its domain, the password and both save-checkbox options. With
		// needPermission, it also stores the encrypted user key and the online login time. save()
		// commits all of these at once.
		PreferenceHelper.Auth.LoggedIn();
		PreferenceHelper.Auth.putUserID(BaseScreen.getUserIDWithoutDomain());
		PreferenceHelper.Auth.putUserPW(BaseScreen.getUserPW());
		PreferenceHelper.Auth.putIDSaveOption(BaseScreen.getSavedIDCheck());
		PreferenceHelper.Auth.putPWSaveOption(BaseScreen.getSavedPWCheck());

		if (needPermission) {
			PreferenceHelper.Auth.putPermissionKey(BaseScreen.EncryptSeed(BaseScreen.getUserKey()));
			PreferenceHelper.Auth.putLastOnLineLoginTime(System.currentTimeMillis());
		}

		PreferenceHelper.Auth.save();
	}

}
