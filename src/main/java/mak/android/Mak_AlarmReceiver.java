/*
 * Posts a notification built from the title and message extras of each broadcast it receives,
 * using a channel named after the app on Android 8.0 and later.
 */
package mak.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.syvebex.hometown.heroes.R;

public class Mak_AlarmReceiver extends BroadcastReceiver
{
    /**
     * Receives the alarms that MainClass.setAlram sets and shows each as a notification with the
     * alarm's title and message.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this id does not add a second one, so
            // this step can run on every receipt.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // setAutoCancel removes the notification when the user taps it.
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setAutoCancel(true);
        // The id comes from the current time cut to an int, so each alarm adds a new notification
        // instead of replacing the last one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
    private static String pushMessage = "";
    Handler postHandler = new Handler();
    private String CHANNEL_ID = "my_channel_02";
}
