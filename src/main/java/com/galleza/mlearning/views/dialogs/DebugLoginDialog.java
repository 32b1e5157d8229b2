/*
 * Shows a non-cancellable debug login dialog; when the server accepts the credentials, it turns on
 * the app's debuggable flag and opens the settings list. Login first needs a network connection
 * and a user name starting with one of a fixed set of prefixes. The password is then hashed with
 * SHA-256 and sent with the user name to the debug login URL in a background task. Cancel clears
 * the debuggable flag. The dialog closes as soon as Login is pressed, so the result reaches the
 * user only as a toast on the activity the task holds weakly.
 */
package com.galleza.mlearning.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.galleza.crypto.MessageDigestEngine;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.SettingsListActivity;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.ToastHelper;
import com.galleza.mlearning.helper.XmlHelper;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.galleza.mlearning.net.UrlHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DebugLoginDialog extends Dialog {

    final Activity activity;
    final EditText txtUsername, txtPassword;
    /**
     * Accepted user name prefixes, filled by initAdmins in the constructor.
     */
    private final ArrayList<String> admins = new ArrayList<String>(3);

    public DebugLoginDialog(Activity activity) {
        super(activity);
        super.setContentView(R.layout.dialog_login);
        super.setCancelable(false);
        super.setTitle("Debug Login");

        initAdmins();
        this.activity = activity;
        this.txtUsername = (EditText) findViewById(R.id.txtUsername);
        this.txtPassword = (EditText) findViewById(R.id.txtPassword);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppInitialize.setDebuggable(false);
                dismiss();
            }
        });
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login();
                // Dismisses right after starting the request, or after an early-return toast,
                // without waiting for the result; the task keeps its own reference to the
                // activity.
                dismiss();
            }
        });
    }

    void login() {
        if (AppInitialize.networkNotAvailable()) {
            ToastHelper.showToast(activity, R.string.dialog_msg_network_needed_to_proceed);
            return;
        }

        String uid = txtUsername.getText().toString();
        // Rejected names never reach the network; the toast echoes the entered name.
        if (userIsNotAdmin(uid)) {
            ToastHelper.showToast(activity, uid + " invalid.");
            return;
        }

        String pwd = txtPassword.getText().toString();
        LoginExecutor executor = new LoginExecutor(activity, uid, pwd);
        executor.executeParallel();
    }

    /**
     * Runs the login GET off the main thread and reports through toasts. The password is hashed in
     * the constructor, so only the hex digest is kept.
     */
    public class LoginExecutor extends BaseAsyncTask<Void, Boolean> {

        private final StringBuilder response = new StringBuilder();
        private final String userId;
        private final String hashedPass;
        /**
         * Weak so the task does not keep the activity alive; if the activity is gone, the toast
         * and navigation are skipped, but the debuggable flag is still set on success.
         */
        protected final WeakReference<Activity> refActivity;
        /**
         * Set in doInBackground when the HTTP call fails. onPostExecute falls back to the base
         * task's exception message and then to a fixed text while it stays empty.
         */
        protected String errorMessage = "";

        public LoginExecutor(Activity activity, String userId, String userPass) {
            refActivity = new WeakReference<Activity>(activity);
            this.userId = userId;
            this.hashedPass = MessageDigestEngine.sha256AsHex(userPass);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            Activity a = refActivity.get();
            // On success the current activity is finished and the settings list is opened from it.
            if (success) {
                AppInitialize.setDebuggable(true);
                errorMessage = "Login Success!";
                if (a != null) {
                    a.finish();
                    SettingsListActivity.show(a);
                }
            } else {
                if (errorMessage == null || errorMessage.length() <= 0) {
                    errorMessage = super.getExceptionMessage();
                }
                if (errorMessage.length()<=0){
                    errorMessage="Login Failed!";
                }
            }
            if (a != null) {
                ToastHelper.showToast(a, errorMessage);
            }
        }

        @Override
        protected Boolean doInBackground(Void... paramas) {
            if (isCancelled()) {
                return false;
            }
            String loginRequestUrl = UrlHelper.getDebugLoginUrl(hashedPass, userId);
            boolean status = super.HttpRequestGet(loginRequestUrl, response);

            Logger.v("Response Login XML Data : ", response);

            if (isCancelled()) {
                return false;
            }
            if (!status) {
                // An error body returned by the server is preferred over the exception text.
                this.errorMessage = response.length() == 0 ? super.getExceptionMessage() :
                        response.toString();
                return false;
            }

            String loginResponse = response.toString().trim();
            String strLoginCheck = XmlHelper.OneItemXMLParser(loginResponse, "LoginChk");
            Logger.e("loginResponse:"+loginResponse);
            // Succeeds only when the LoginChk element of the response XML reads "0"; any other
            // value counts as a failure.
            return strLoginCheck.equals("0");
        }
    }

    /**
     * Prefix match: for example, "admin_bravo7" is accepted through the admin_bravo entry, while
     * "bravo" is not. An empty admins list would reject everyone.
     */
    boolean userIsNotAdmin(String userId) {
        for (String admin : admins) {
            if (userId.startsWith(admin)) {
                return false;
            }
        }
        return true;
    }

    private void initAdmins() {
        admins.add("admin_alpha");
        admins.add("admin_bravo");
        admins.add("admin_charlie");
        admins.add("admin_delta");
        admins.add("admin_echo");
    }

    public static void show(Activity activity) {
        DebugLoginDialog dialog = new DebugLoginDialog(activity);
        dialog.show();
    }

}
