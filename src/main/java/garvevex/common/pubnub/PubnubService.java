/*
 * Runs a PubNub poll in the background each time the service is started, either by a repeating
 * wakeup alarm or by triggerNow. handleIntent checks for saved credentials, holds a partial wake
 * lock and starts PollTask. The task calls PubNubStore.poll off the main thread, then schedules
 * stopSelf one minute later, and onDestroy releases the lock. Without credentials the alarm is
 * cancelled, so no further alarm starts follow. Every alarm call builds the same PendingIntent
 * through createPendingIntent, which lets cancel match what scheduleAlarm registered.
 */
package garvevex.common.pubnub;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import garvevex.common.AppProvider;
import garvevex.common.LogUtil;
import garvevex.common.api.auth.Credentials;

public class PubnubService extends Service {

    /**
     * Alarm period in milliseconds: 16 * 60 * 1000 = 960000, or sixteen minutes.
     */
    private static int pollInterval = 16 * 60 * 1000;

    /**
     * Static and not reference-counted, so onDestroy releases it however many starts acquired it.
     */
    private static PowerManager.WakeLock wakeLock;

    private void handleIntent(Intent intent) {
        // With no saved credentials, the repeating alarm is cancelled and the service stops at
        // once, before any wake lock is taken.
        if (Credentials.loadCredentials() == null) {
            getAlarmManager().cancel(createPendingIntent());
            stopSelf();
            return;
        }
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is created on the first start and reused by later starts.
        if (wakeLock == null) {
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Pubnub");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
        // The wake lock stays held until onDestroy, which follows the task's delayed stopSelf.
        new PollTask(this).execute(new Void[0]);
    }



    public static void playDefaultRingtone() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(AppProvider.getContext().getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }


    /**
     * Cancels any pending alarm, fires the service now, then restarts the repeating alarm, so the
     * next poll comes a full interval after this one.
     */
    public static void triggerNow() {
        getAlarmManager().cancel(createPendingIntent());
        try {
            createPendingIntent().send();
        } catch (PendingIntent.CanceledException e) {
            LogUtil.logException(e);
        }
        scheduleAlarm();
    }

    /**
     * Request code 0 and no flags give an equal PendingIntent on every call, which is what lets
     * cancel remove the one scheduled earlier.
     */
    public static PendingIntent createPendingIntent() {
        Intent intent = new Intent(AppProvider.getContext(), PubnubService.class);
        return PendingIntent.getService(AppProvider.getContext(), 0, intent, 0);
    }

    private static void scheduleAlarm() {
        // ELAPSED_REALTIME_WAKEUP wakes the device; the first alarm fires one interval from now
        // and then repeats every interval.
        getAlarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + pollInterval, pollInterval, createPendingIntent());
    }

    private static AlarmManager getAlarmManager() {
        return (AlarmManager) AppProvider.getContext().getSystemService(Context.ALARM_SERVICE);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(wakeLock != null){
            try{
                wakeLock.release();
            } catch (Exception t) {
                LogUtil.logException(t);
            }
        }
    }

    // this is already deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);

        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed; the alarm starts it again instead.
        return START_NOT_STICKY;
    }

    static class PollTask extends AsyncTask {
        final PubnubService service;

        PollTask(PubnubService service) {
            super();
            this.service = service;
        }

        protected Void doPoll(Void[] params) {
            PubNubStore.poll();
            return null;
        }

        protected void onPollDone(Void result) {
            // Runs on the main thread after the poll; 0xEA60 is 60000 ms, so the service stops one
            // minute after the poll finishes.
            new Handler().postDelayed(new StopServiceRunnable(this), 0xEA60L);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Bridges the raw AsyncTask signature to the typed doPoll.
            return this.doPoll(((Void[])params));
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onPollDone(((Void)result));
        }

        static class StopServiceRunnable implements Runnable {
            final PollTask task;

            StopServiceRunnable(PollTask task) {
                super();
                this.task = task;
            }

            @Override
            public void run() {
                task.service.stopSelf();
            }
        }
    }

}
