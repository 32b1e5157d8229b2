package com.galleza.mlearning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.galleza.android.views.ProgressWheel;
import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.crypto.DeviceProvisioner;
import com.galleza.crypto.MessageDigestEngine;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.StringHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.galleza.mlearning.net.downloaders.LoginExecutor;

public class LoginActivity extends FragmentActivity {
	/**
	 * Intent extra telling whether the login should be performed automatically.
	 */
	private static final String EXTRA_AUTO_LOGIN = "autoLogin";

    private EditText etID;
	private EditText etPW;
	private CheckBox cbSaveID;
	private CheckBox cbSavePW;
	private View iv_login;
	private View progressBackground;
	private ProgressWheel progressWheel;

    // Fields for async task
    LoginAsync loginTask;

    /**
	 * Clicks the login button once, used for auto login.
	 */
	private Runnable delayedAsyncLogin = new Runnable() {

		private boolean neverRun = true;

		@Override
		public void run() {
			if ( neverRun ) {
                neverRun = false;
				iv_login.performClick();
			}
		}
	};

	/**
	 * Customized action taken when the {@code ENTER} key is pressed on keyboard.
	 */
	private final TextView.OnEditorActionListener loginDoneActionListener = new EditText.OnEditorActionListener(){

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    // the user pressed enter on the hard keyboard or done on the soft keyboard
			if ( (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE ) {
				// do same action with login button on click
				iv_login.performClick();
			}

			return false;
		}

	};

	/**
	 * Customized action taken when the {@link #iv_login} is clicked.
	 */
	private final OnClickListener loginOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

            if (BaseScreen.isFirstLogin()) {
				MyAlertDialog dialog = DialogHelper.initOkCancelDialog(
						LoginActivity.this,
                        getString(R.string.login_auth_msg_first_time),
						new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String userId = etID.getText().toString();
                                String userPass = etPW.getText().toString();
                                String hashedPass = getHashedPasswordFromUser(userPass);
                                login(true, userId, hashedPass, cbSaveID.isChecked(), cbSavePW.isChecked());
                            }
                        },
						false);
				DialogHelper.safeShow(LoginActivity.this, dialog);

			}
			else {
				String userId = etID.getText().toString();
				String userPass = etPW.getText().toString();
				if ( StringHelper.isNullOrWhitespace(userId) || StringHelper.isNullOrWhitespace(userPass) ) {
					DialogHelper.showAlertDialog(LoginActivity.this, Const.LOGIN.MESSAGE_FAILED);

				}
				else {
                    String hashedPass = getHashedPasswordFromUser(userPass);
					login(true, userId, hashedPass, cbSaveID.isChecked(), cbSavePW.isChecked());
				}
			}
		}

	};

	/**
	 * A listener to handle free login action
	 */
	private View.OnClickListener loginFreeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ( AppInitialize.networkNotAvailable() ) {
				if ( ! onlineLoginNeeded("mltests") ) {
					PreferenceHelper.Auth.LoggedIn();

					// Set static field for free account
					BaseScreen.setLoginCheck(true, false);
					finish();
				}
			}
			else {
				String hashedPass = MessageDigestEngine.sha256AsHex("TRIAL_PASSWORD");
				login(false, "mltests", hashedPass, false, false);
			}
		}

	};

    private final static int SECURITY_SHA256 = 1;

    /**
     * * Initialized by the value of {@link PreferenceHelper.Auth#getUserPWLength()} when
     * {@link #loginDataRead()} is executed.
     * <br>
     * * {@link #getDottedPassword()} will return a dotted string, its length is 'passwordLength',
     * <br>
     *     which is length of a password from user.
     */
    int passwordLength = 0;

    /**
     * * Used by {@link #loginDataRead()}
     * @return if passwordLength > 0 then a dotted string(length == passwordLength) else empty string
     */
    private String getDottedPassword() {
        return (passwordLength > 0) ? new String(new char[passwordLength]).replace('\0', '†') : "";
    }

    private String getHashedPasswordFromUser(String userPass) {
        String storePass = PreferenceHelper.Auth.getUserPW();// in case of same password input again(check box already been checked before)
        if ( !userPass.equals( getDottedPassword() ) ) {
            passwordLength = userPass.length();
            storePass = MessageDigestEngine.sha256AsHex(userPass);
        }
        return storePass;
    }

    // Converts a stored plain password to SHA-256 once and records its length
    private void securityUpdateToSHA2() {
        if ( PreferenceHelper.Auth.getSecuringVersion() < SECURITY_SHA256 ) {
            String plainPass = PreferenceHelper.Auth.getUserPW();
            String hashPass = MessageDigestEngine.sha256AsHex(plainPass);
            PreferenceHelper.Auth.putUserPW(hashPass);
            PreferenceHelper.Auth.putUserPWLength(plainPass.length());
            PreferenceHelper.Auth.putSecurityVersion(SECURITY_SHA256);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        WindowHelper.setRequestedOrientationDefault(this);

		super.setContentView(R.layout.login_activity);

        provisioner = AppInitialize.getProvisioner();

        securityUpdateToSHA2();

		initViews();
    }

	@Override
	protected void onResume() {
		super.onResume();

		Logger.setTag(getClass());

		loginDataRead();

		boolean autoLogin = getIntent().getBooleanExtra(EXTRA_AUTO_LOGIN, false);

		if ( autoLogin && autoLoginPossible() ) {
			etID.post(delayedAsyncLogin);
		}

        if ( progressBackground.getVisibility() == View.VISIBLE ) progressWheel.spin();

    }

    @Override
    protected void onPause() {
        super.onPause();

        if ( progressWheel.isSpinning() ) progressWheel.stopSpinning();
    }

    @Override
    public void onBackPressed() {
        if ( BaseAsyncTask.safeCancel(loginTask) ) {
            hideProgress();
        }
        else {
            super.onBackPressed();
        }
    }

    private void showProgress() {
        progressBackground.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();
    }

    private void hideProgress() {
        progressBackground.setVisibility(View.GONE);
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);
    }

	private void initViews() {

        ViewDimension dimension = ViewDimension.getInstance();

        progressWheel = (ProgressWheel) findViewById(R.id.progress);
        progressBackground = findViewById(R.id.progress_background);
        hideProgress();

        etID = (EditText) findViewById(R.id.et_id);
        etID.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimension.getScaledPx(this, R.dimen.login_font));

        etPW = (EditText) findViewById(R.id.et_pw);
        etPW.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimension.getScaledPx(this, R.dimen.login_font));
        etPW.setOnEditorActionListener(loginDoneActionListener);

        etPW.setOnFocusChangeListener(new OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clear the dotted password on focus, restore it when left empty.
                if (hasFocus) {
                    if (etPW.getText().toString().equals(etPW.getTag())) {
                        etPW.setText("");
                    }
                } else {
                    if (etPW.getText().toString().equals("")) {
                        etPW.setText(etPW.getTag().toString());
                    }
                }
            }
        });

		iv_login = findViewById(R.id.iv_login);
		iv_login.setOnClickListener(loginOnClickListener);

        View iv_loginFree = findViewById(R.id.iv_login_free);
        iv_loginFree.setOnClickListener(loginFreeOnClickListener);

        cbSaveID = (CheckBox) findViewById(R.id.cb_save_id);
        cbSaveID.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// if unchecked "Save ID" then uncheck "save ID and Password" too
				if (!isChecked) cbSavePW.setChecked(false);
			}
        });

        findViewById(R.id.iv_save_id).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cbSaveID.toggle();
			}

		});

		cbSavePW = (CheckBox) findViewById(R.id.cb_save_pw);
		cbSavePW.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// if checked "save ID and Password" then check "Save ID" too
				if (isChecked) cbSaveID.setChecked(true);
			}
        });

        findViewById(R.id.iv_save_pw).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cbSavePW.toggle();
			}

		});
	}

	/**
	 * @return
	 * <strong><code>true</code></strong>: If auto login is possible.<br>
	 * else return <code>false</code>
	 */
	boolean autoLoginPossible() {
		String id = etID.getText().toString();
		String pw = etPW.getText().toString();
		// check account is not a free account
		return !id.equals("")
			&& !pw.equals("")
			&& !"mltests".equals(id)
			&& !"TRIAL_PASSWORD".equals(pw)
			&& cbSaveID.isChecked() && cbSavePW.isChecked();
	}

	DeviceProvisioner provisioner;

    boolean deviceNotProvisioned(String userName) {
        return provisioner.isNotProvisionedForUser(userName);
    }

    boolean onlineLoginNeeded(String userName) {
        boolean internetNeeded = deviceNotProvisioned(userName);
        if ( !internetNeeded ) {
            if ( ! provisioner.init(userName) )
                internetNeeded = true;
        }

        // Show message to inform
        if ( internetNeeded ) {
            DialogHelper.showAlertDialog(LoginActivity.this, R.string.dialog_msg_network_needed_to_proceed);
        }

        return internetNeeded;
    }


    /**
     * @param isPaidUser {@code false} if trial account is used
     * @param uid user id
     * @param pwd user password
     * @param uidChecked whether the ID should be saved
     * @param pwdChecked whether the password should be saved
     */
	void login(boolean isPaidUser, String uid, String pwd, boolean uidChecked, boolean pwdChecked) {
        if ( isPaidUser && AppInitialize.networkNotAvailable() ) {
            if ( onlineLoginNeeded(uid) ) {
                // Don't do anything more here, just exits;
            }
            else {
                // Offline: verify against the stored ID/PW
                String storedID = PreferenceHelper.Auth.getUserID();
                String storedPW = PreferenceHelper.Auth.getUserPW();
                if ( uid.equals(storedID) && pwd.equals(storedPW) ) {
                    BaseScreen.setLoginCheck(true, true);
                    BaseScreen.setUserID(uid);
                    BaseScreen.setUserPW(pwd);
                    BaseScreen.setSavedIDCheck(uidChecked);
                    BaseScreen.setSavedPWCheck(pwdChecked);

                    LoginExecutor.loginDataSave(false);
                    finish();
                }
                else {
                    // Alert failed login
                    DialogHelper.showAlertDialog(LoginActivity.this, Const.LOGIN.MESSAGE_FAILED);
                }
            }
        }
        else {
            BaseScreen.setUserID(uid);
            BaseScreen.setUserPW(pwd);
            BaseScreen.setSavedIDCheck(uidChecked);
            BaseScreen.setSavedPWCheck(pwdChecked);

            loginTask = new LoginAsync(this, isPaidUser, passwordLength);
            loginTask.execute();
        }
	}


	/**
	 * Reads the saved login information and fills the login form with it.
	 */
	private void loginDataRead() {

        BaseScreen.setFirstLogin(PreferenceHelper.Auth.isFirstLogin());

		/*Get ID*/
        Boolean UIdChecked = PreferenceHelper.Auth.getIDSaveOption();
        cbSaveID.setChecked(UIdChecked);

        String uId = "";
        if (UIdChecked) {
            uId = PreferenceHelper.Auth.getUserID();
        }
        etID.setText(uId);

		/*Get Password*/
        passwordLength = PreferenceHelper.Auth.getUserPWLength();
        Boolean pwdChecked = PreferenceHelper.Auth.getPWSaveOption();
        cbSavePW.setChecked(pwdChecked);

        // Make tag for the EditText hint string.
        String pwd = "";
        if ( pwdChecked ) pwd = getDottedPassword();
        etPW.setTag(pwd);
        etPW.setText(pwd);

        if ( uId.equals("mltests") ) {
            etID.setText("");
            etPW.setText("");
            cbSaveID.setChecked(false);
            cbSavePW.setChecked(false);
        }
        else {
            BaseScreen.setUserKey(BaseScreen.DecryptSeed(PreferenceHelper.Auth.getPermissionKey()));
        }
	}

	/**************** static methods for other usages ****************/

	public static void show(Context context, boolean autoLogin){
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(LoginActivity.EXTRA_AUTO_LOGIN, autoLogin);
		context.startActivity(intent);
	}

	/**
	 * Shows the login screen if needed.
	 * @param context
	 * @return
	 * <strong><code>true</code></strong>: If no login screen was shown and the caller may proceed.<br>
	 * else return <code>false</code>
	 */
	public static boolean doAutoLogin(Context context) {
		// Not login yet & can login automatically
		boolean nextAction = false;

		if ( !BaseScreen.getLoginCheck() && PreferenceHelper.Auth.wasLoggedIn() ) {
			show(context, true);
		}
		// no account saved or no free account provisioned
		else if (
                AppInitialize.getProvisioner().isNotProvisionedForUser("mltests")
                ) {
			show(context, false);
		}
		// else - logged in or free account provisioned
		else {
			nextAction = true; // execute proceeding codes
		}
		return nextAction;
	}

	private final static class LoginAsync extends LoginExecutor {

        public LoginAsync(LoginActivity activity, boolean isPaidUser, int passwordLength) {
            super(activity, isPaidUser, passwordLength);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if ( !isCancelled() ) {
                FragmentActivity activity = refActivity.get();
                if ( activity != null ) {
                    running = true;
                    ((LoginActivity)activity).showProgress();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if ( !isCancelled() ) {
                FragmentActivity activity = refActivity.get();
                if ( activity != null ) {
                    if ( result )
                        activity.finish();
                    else {
                        (((LoginActivity)activity)).hideProgress();
                        DialogHelper.showAlertDialog(activity, errorMessage);
                    }

                    running = false;
                }

            }
        }

    }

}
