/*
 * Acts as the launch screen, holding startup until the license agreement is accepted and the
 * permissions notice has been shown. It then runs an update step, starts FCM registration, may
 * warn about mobile data, and logs in or provisions in the background before handing off to an FCM
 * scheme screen, a URL scheme screen or the home screen and finishing. If the login check is
 * already set when the activity is created, all of this is skipped and the next screen opens at
 * once. Dialog callbacks continue the chain, and the shared handler times the boot steps.
 */
package com.galleza.mlearning.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.galleza.android.views.ProgressWheel;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.crypto.DeviceProvisioner;
import com.galleza.crypto.MessageDigestEngine;
import com.galleza.data.compatibility.Version32Updater;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.ToastHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.downloaders.LoginExecutor;
import com.galleza.mlearning.services.FCMInstanceService;
import com.galleza.mlearning.views.dialogs.EULADialogFragment;
import com.galleza.mlearning.views.dialogs.NewAppDialogFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.apache.commons.lang3.StringUtils;

public class SplashActivity extends BaseScreen implements EULADialogFragment.OnEULADialogFragmentListener, NewAppDialogFragment.OnDialogFragmentListener {
    /**
     * Delay in milliseconds before the normal start; a launch that carries a data URI starts
     * without it.
     */
    private static final int BOOT_DELAY = 500;
    /**
     * Request code passed to the Play services error dialog and matched in onActivityResult, which
     * startRegistrationService also calls directly on success.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1947;

    final Handler handler = new Handler();

    final DeviceProvisioner provisioner = AppInitialize.getProvisioner();

    private ProgressWheel progress;
    private Uri browserUrl;
    private String actionType;
    /**
     * Loaded from resources in onResumeFragments, compared with the stored accepted version in
     * showEula, and saved when the agreement is accepted.
     */
    private int currentLicenseVersion = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        super.onCreate(savedInstanceState);

        WindowHelper.setRequestedOrientationDefault(this);

        // A non-null URI makes boot post without delay and makes launchMain open the URL scheme
        // screen.
        browserUrl = getIntent().getData();
        actionType = getIntent().getStringExtra("actionType");

        // When true, the loading layout and the whole startup chain are skipped.
        if (getLoginCheck()) {
            launchMain(false);
        } else {
            super.setContentView(R.layout.loading);
            progress = (ProgressWheel) findViewById(R.id.progress);
            SettingDataRead();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        progress.spin();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        currentLicenseVersion = getResources().getInteger(R.integer.version_license);
        // The EULA comes first; if it is shown, onEULAAcceptClicked continues. Next is the
        // permissions notice: boot runs only if that notice was shown before, otherwise its button
        // calls checkPreConditionNetwork. This runs on every resume, which is why boot clears
        // pending work first.
        if (!showEula()) {
            if (showPermissions()) {
                boot();
            }
        }
    }

    /**
     * Returns the flag as read before this call: true lets the caller go on, false means the
     * dialog is now up and its click continues the chain. The flag is stored only on that click,
     * so the dialog appears again on each call until it is clicked.
     */
    private boolean showPermissions() {
        boolean dialogShown = PreferenceHelper.Settings.getPermissionsDialogShown();
        if (!dialogShown) {
            DialogHelper.showPermissionDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferenceHelper.Settings.setPermissionsDialogShown();
                    checkPreConditionNetwork();
                }
            });
        }
        return dialogShown;
    }

    private boolean showEula() {
        int acceptedLicenseVersion = PreferenceHelper.Settings.getAcceptedLicenseVersion();
        boolean dialogShown;
        // Example: with 1 stored and 2 in resources, the dialog opens and true is returned; once 2
        // is stored, false is returned.
        if (acceptedLicenseVersion < currentLicenseVersion) {
            DialogHelper.showEULADialog(this);
            dialogShown = true;
        } else {
            dialogShown = false;
        }
        return dialogShown;
    }

    @Override
    protected void onPause() {
        super.onPause();
        progress.stopSpinning();
    }

    private final Runnable onRunAsync = new Runnable() {

        @Override
        public void run() {
            checkPreConditionNetwork();
        }
    };

    @Override
    public void onEULAAcceptClicked(EULADialogFragment fragment) {
        // Saving the version makes later showEula calls return false.
        PreferenceHelper.Settings.putAcceptedLicenseVersion(currentLicenseVersion);

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fragment).commit();
        // Uses the same permissions gate as onResumeFragments.
        if (showPermissions()) {
            boot();
        }

    }

    @Override
    public void onNewAppDismissForever(NewAppDialogFragment dialog) {
        PreferenceHelper.Settings.setNewAppDialogShown();
        onNewAppDismiss(dialog);
    }

    @Override
    public void onNewAppDismiss(NewAppDialogFragment dialog) {
        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(dialog).commit();
        // After the new-app dialog, a pending EULA takes priority; otherwise the network check
        // runs directly, without the permissions gate or the boot delay.
        if(!showEula()) {
            checkPreConditionNetwork();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == RESULT_OK) {
                    FCMInstanceService.start(this);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void startRegistrationService() {
        // Start the FCM service if Google Play services are available, otherwise let the user resolve it
        final GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        final int checkGCM = googleApi.isGooglePlayServicesAvailable(this);
        if (checkGCM == ConnectionResult.SUCCESS) {
            // Success is sent through onActivityResult so the FCM service is started in one place.
            onActivityResult(REQUEST_GOOGLE_PLAY_SERVICES, RESULT_OK, null);
        } else if (!(googleApi.isUserResolvableError(checkGCM) && googleApi.showErrorDialogFragment(this, checkGCM, REQUEST_GOOGLE_PLAY_SERVICES))) {
            ToastHelper.showToast(SplashActivity.this, googleApi.getErrorString(checkGCM));
        }
    }

    public void checkPreConditionNetwork() {
        Version32Updater.safeUpdate(this);
        startRegistrationService();
        // On a 3G connection, a confirmation dialog about data use appears after 100 ms, and
        // bootLoad runs only from its OK listener.
        if (network3GAvailable()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final MyAlertDialog dialog = DialogHelper.initOkCancelDialog(SplashActivity.this,
                            getString(R.string.dialog_msg_data_warning),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bootLoad();
                                }
                            }, false);
                    DialogHelper.safeShow(SplashActivity.this, dialog);
                }
            }, 100);
        } else {
            bootLoad();
        }
    }

    private void boot() {
        // Removing first keeps repeated boot calls from queuing several checkPreConditionNetwork
        // runs.
        handler.removeCallbacks(onRunAsync);
        if (browserUrl == null) {
            handler.postDelayed(onRunAsync, BOOT_DELAY);
        } else {
            handler.post(onRunAsync);
        }
    }

    public void bootLoad() {
        // When the fixed user is not yet provisioned, a SHA-256 hex digest of a fixed literal and
        // the user id are stored first, and the executor runs a full login. Otherwise it only
        // refreshes the cache.
        final boolean provisioningNecessary = provisioner.isNotProvisionedForUser("mltests");

        if (provisioningNecessary) {
            final String random = MessageDigestEngine.sha256AsHex("<PASSWORD>");
            setUserPW(random);
            setUserID("mltests");
            new AutoProvisionAsync(this, true).execute();
        } else {
            new AutoProvisionAsync(this, false).execute();
        }
    }

    /**
     * A true login initialises the provisioner for the fixed user. The target is chosen in order:
     * an actionType extra, then the browser URI, then home. The extra is removed so the same
     * intent does not repeat the FCM route, and finish takes the splash screen off the back stack.
     */
    public void launchMain(boolean login) {
        if (login) {
            provisioner.init("mltests");
        }

        if (StringUtils.isNotBlank(actionType)) {
            FCMSchemeActivity.show(this, getIntent().getExtras());
            getIntent().removeExtra("actionType");
        } else if (browserUrl != null) {
            UrlSchemeActivity.show(this, browserUrl);
        } else {
            HomeActivity.show(this);
        }
        finish();
    }

    private final class AutoProvisionAsync extends LoginExecutor {
        private final boolean doProvision;

        public AutoProvisionAsync(FragmentActivity activity, boolean doProvision) {
            super(activity, false, "mltests".length());
            this.doProvision = doProvision;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // In cache mode the result is true right away when no network is available; the
            // short-circuit means cacheMyCrs is called only when a network exists.
            return doProvision ? super.doInBackground(params)
                    : AppInitialize.networkNotAvailable()
                    || cacheMyCrs();
        }

        @Override
        protected void onPostExecute(Boolean errorFree) {
            super.onPostExecute(errorFree);
            BaseScreen.setLoginCheck(false, false);

            // If the user is still not provisioned after a provisioning run, errorMessage is
            // shown, and its OK button still opens the main screen. If refActivity yields null, no
            // dialog appears and launchMain is not called.
            if (doProvision && provisioner.isNotProvisionedForUser("mltests")) {
                final Activity refActivity = this.refActivity.get();
                if (refActivity != null) {
                    final MyAlertDialog dialog = DialogHelper.initOkCancelDialog(refActivity, errorMessage,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    launchMain(true);
                                }
                            }, false);
                    DialogHelper.safeShow(refActivity, dialog);
                }
            } else {
                launchMain(true);
            }
        }
    }
}
