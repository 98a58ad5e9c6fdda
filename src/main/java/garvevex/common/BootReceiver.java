/*
 * On any broadcast it receives, it resets the alarm that starts PubnubService. It first cancels
 * any alarm holding an equal PendingIntent (same service intent, request code 0), so repeated
 * broadcasts don't stack alarms. It then sets an inexact repeat every 180000 ms, first firing that
 * long from now, on elapsed time that wakes the device.
 */
package garvevex.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import garvevex.common.pubnub.PubnubService;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, PubnubService.class);
        PendingIntent pending = PendingIntent.getService(context, 0, i, 0);
        alarmManager.cancel(pending);
        // Set the repeating alarm to fire every 3 minutes.
        long delay = 180 * 1000L;
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay,
                delay, pending);
    }
}
