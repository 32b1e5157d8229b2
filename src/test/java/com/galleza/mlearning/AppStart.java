/*
 * Boots the launcher activity under Robolectric against a local LearningServer and writes a PNG of
 * the screen it shows. The server's base URL goes into the ServerURL setting before the activity
 * is built, so the app's first requests reach that server. The main looper is then idled so posted
 * work has run before capture. save draws the activity's decor view first and every other window
 * root over it, each centred on the decor, into one ARGB bitmap.
 */
package com.galleza.mlearning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.LearningServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: launches the activity that the manifest names as launcher, lets its
 * posted work run, and saves a PNG of what the screen shows (the activity's window, then the windows over it) to
 * target/screen.png. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        LearningServer server = LearningServer.start(0);
        PreferenceHelper.Settings.putServerURL(server.getBaseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(BuildConfig.APPLICATION_ID, SplashActivity.class.getName());
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().visible().get();
        // Runs everything queued on the main looper, so views filled in by posted callbacks appear
        // in the capture.
        shadowOf(Looper.getMainLooper()).idle();
        File png = new File("target/screen.png");
        save(activity, png);
        System.out.println("Screen saved to " + png.getAbsolutePath());
        server.stop();
    }

    static void save(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Copied into a new list so it can be reordered here.
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        // Moving the decor to the front makes it the bottom layer; remove does nothing when the
        // decor is absent, and the decor is still added.
        roots.remove(decor);
        roots.add(0, decor);
        for (View root : roots) {
            // save and restore keep one root's translation from carrying into the next.
            canvas.save();
            // Centres each root on the decor: a 600x400 dialog over a 720x1280 decor is shifted by
            // (60, 440), and the decor itself by (0, 0).
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
