/*
 * Opens other apps through implicit intents: app store, share chooser, email, dialer, PDF viewer
 * and web browser. When no app can handle an intent, each launcher returns false or falls back
 * instead of throwing, and most show a ToastHelper message. launchPdf and launchWeb first ask
 * PackageManager whether any activity matches, so they detect a missing handler before calling
 * startActivity. launchAppStore falls back to launchWeb with its toast turned off when the market
 * URI cannot be opened.
 */
package com.galleza.mlearning.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;

import java.util.List;

public final class IntentHelper {

    /** Opens the app store page, falls back to the Play Store web page */
    public static void launchAppStore(Context context, String appPackageName) {
        try {
            Uri launchAppstoreURI = Uri.parse("market://details?id=" + appPackageName);
            // Any exception, such as ActivityNotFoundException when nothing handles the market
            // scheme, switches to the https page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, launchAppstoreURI));

        } catch (Exception e) {
            Uri launchPlayStoreURI = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
            // showToast is false, so this fallback stays silent, and its boolean result is
            // discarded.
            launchWeb(context, launchPlayStoreURI, false);
        }
    }

    public static boolean launchSend(Activity activity, String windowHeading, String subject, String message) {
        boolean callable = true;

        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            // A subject or message that is blank after trim is left out of the intent. A null one
            // throws NullPointerException here, which the catch turns into the no-send-app toast
            // and a false result.
            if (subject.trim().length() > 0) {
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            if (message.trim().length() > 0) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            }

            // createChooser always shows the app picker, titled windowHeading, rather than using a
            // default app.
            activity.startActivity(Intent.createChooser(sendIntent, windowHeading));
        } catch (Exception e) {
            ToastHelper.showToast(activity, R.string.ihelper_no_send_app);
            callable = false;
        }

        return callable;
    }

    public static boolean launchEmail(Activity activity, String to, String subject, String message) {
        boolean callable = true;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(Const.MIME.HTML);
        // EXTRA_EMAIL takes a String array, so the single recipient is wrapped in a one-element
        // array.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });

        if (subject.trim().length() > 0) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (message.trim().length() > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }

        try {
            // setFlags replaces any flags set earlier. Both catch branches below give the same
            // toast and a false result.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callable = false;
            ToastHelper.showToast(activity, R.string.ihelper_no_email_app);
        } catch (Exception e) {
            callable = false;
            ToastHelper.showToast(activity, R.string.ihelper_no_email_app);
        }

        return callable;
    }

    public static boolean launchDialer(Activity activity, String pNo) {
        boolean callable = true;

        // A number without the tel: scheme gets it prefixed, for example "123" becomes "tel:123";
        // a number already starting with tel: is kept as is.
        String number = (!pNo.startsWith("tel:")) ? "tel:" + pNo : pNo;
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(number));

        try {
            // Clear top activity in stack
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callable = false;
            ToastHelper.showToast(activity, R.string.ihelper_no_phone);
        }

        return callable;
    }

    public static boolean launchPdf(Activity activity, Uri uri, boolean showToast) {
        boolean callable = true;

        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(uri, Const.MIME.PDF);

        PackageManager packageManager = activity.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities accepting CATEGORY_DEFAULT, which is
        // what startActivity needs for an implicit intent.
        List<ResolveInfo> list = packageManager.queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);

        try {
            // With no matching viewer, nothing is launched and the method returns false; the
            // toast is shown only when showToast is true.
            if (list.size() > 0) {
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(pdfIntent);
            } else {
                callable = false;
                if (showToast) {
                    ToastHelper.showToast(activity, R.string.ihelper_no_pdf_viewer);
                }
            }
        } catch (ActivityNotFoundException e) {
            // This catch covers a handler that vanishes between the query and the launch, and it
            // shows the toast whatever showToast is.
            callable = false;
            ToastHelper.showToast(activity, R.string.ihelper_no_pdf_viewer);
        }

        return callable;
    }

    public static boolean launchWeb(Context context, Uri uri, boolean showToast) {
        boolean callable = true;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // Setting the type as well as the URI means only activities declaring Const.MIME.HTML for
        // that URI are matched.
        browserIntent.setDataAndType(uri, Const.MIME.HTML);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(browserIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        try {
            // Same rule as launchPdf: no handler returns false without launching, with a toast
            // only when showToast is true.
            if (list.size() > 0) {
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(browserIntent);
            } else {
                callable = false;
                if (showToast) {
                    ToastHelper.showToast(context, R.string.ihelper_no_html_viewer);
                }
            }
        } catch (ActivityNotFoundException e) {
            callable = false;
            ToastHelper.showToast(context, R.string.ihelper_no_html_viewer);
        }

        return callable;
    }

}
