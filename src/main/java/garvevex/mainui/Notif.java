/*
 * Posts or removes the app's persistent notification according to the notifEnabled preference.
 * When it is enabled, it builds a custom RemoteViews layout whose areas each launch a different
 * activity through a PendingIntent. It wraps that layout in a notification the user cannot clear
 * and posts it under the fixed id 354232. When it is disabled, it cancels that same id. Callers
 * run it again after flipping the preference so the notification shade matches the setting.
 */
package garvevex.mainui;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.marstranslation.free.R;

import garvevex.common.AppProvider;
import garvevex.machine.PrefMachine;
import garvevex.machineui.notification.QuickTranslateActivity;
import garvevex.machineui.ocr.ui.CameraActivity;

public class Notif {
    @TargetApi(3)
    public static void updateNotification() {
        // The cancel uses the same id as the notify at the end, so turning the setting off removes
        // exactly the notification this method posted, and calling it again while enabled replaces
        // that notification in place.
        if (!PrefMachine.notifEnabled.getValue()) {
            ((NotificationManager) AppProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(354232);
            return;
        }
        RemoteViews contentView = new RemoteViews(AppProvider.getContext().getPackageName(), R.layout.notification_disabled);
        contentView.setTextViewText(R.id.lin_translate, AppProvider.getContext().getString(R.string.notification_translate));
        // Each PendingIntent uses FLAG_CANCEL_CURRENT, so any earlier matching one is cancelled
        // and the new one carries the current intent and its extras.
        PendingIntent clipIntent = PendingIntent.getActivity(AppProvider.getContext(), 234343, QuickTranslateActivity.createIntent(AppProvider.getContext()), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent cameraIntent = PendingIntent.getActivity(AppProvider.getContext(), 231433, new Intent(AppProvider.getContext(), CameraActivity.class).putExtra("action", "camera").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent settingsIntent = PendingIntent.getActivity(AppProvider.getContext(), 1231234, new Intent(AppProvider.getContext(), SettingsActivity.class).putExtra("action", "settings").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent activityIntent = PendingIntent.getActivity(AppProvider.getContext(), 1231234, new Intent(AppProvider.getContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_CANCEL_CURRENT);
        // Binds each view id in the layout to its target: the logo opens the main screen, the
        // translate row opens quick translation, and the two buttons open the camera and settings
        // screens.
        contentView.setOnClickPendingIntent(R.id.btn_logo, activityIntent);
        contentView.setOnClickPendingIntent(R.id.lin_translate, clipIntent);
        contentView.setOnClickPendingIntent(R.id.btn_camera, cameraIntent);
        contentView.setOnClickPendingIntent(R.id.btnSettings, settingsIntent);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(AppProvider.getContext());
        String tickerText = AppProvider.getContext().getResources().getString(R.string.app_name);
        notification.setTicker(tickerText).setAutoCancel(false).setContent(contentView).setSmallIcon(R.drawable.ic_stat_mars_icon_color).getNotification();
        Notification notif = notification.build();
        // Keep the notification from being swiped away
        notif.flags |= Notification.FLAG_NO_CLEAR;
        ((NotificationManager) AppProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(354232, notif);
    }
}
