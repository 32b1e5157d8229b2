/*
 * Ties a binding to PlaybackService to an activity's onStart and onStop, handing the service to
 * the caller's callback on connection and reporting its loss both when the system drops it and
 * when the helper unbinds.
 */
package org.videolan.vlc.gui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.videolan.vlc.PlaybackService;

public class PlaybackServiceActivity {

    /**
     * Binds an activity to PlaybackService between its onStart and onStop. The service is also
     * started, so that it outlives the binding while it plays in the background.
     */
    public static class Helper {
        private final Context mContext;
        private final PlaybackService.Client.Callback mCallback;
        /**
         * Result of bindService; a connection that arrives after onStop cleared it is not passed
         * on.
         */
        private boolean mBound = false;

        private final ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mBound) {
                    mCallback.onConnected(PlaybackService.getService(service));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mCallback.onDisconnected();
            }
        };

        public Helper(Context context, PlaybackService.Client.Callback callback) {
            mContext = context;
            mCallback = callback;
        }

        public void onStart() {
            Intent intent = new Intent(mContext, PlaybackService.class);
            // Starting before binding keeps the service alive after unbind until stopAsync calls
            // stopSelf.
            mContext.startService(intent);
            mBound = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }

        public void onStop() {
            if (mBound) {
                mBound = false;
                // Called here because unbindService does not deliver onServiceDisconnected.
                mCallback.onDisconnected();
                mContext.unbindService(mServiceConnection);
            }
        }

        /**
         * A second call does nothing, as mBound is already false.
         */
        public void onDestroy() {
            onStop();
        }
    }
}
