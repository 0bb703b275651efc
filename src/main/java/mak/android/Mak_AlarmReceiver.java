package mak.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class Mak_AlarmReceiver extends BroadcastReceiver
{
    /**
     * Receives the alarms that MainClass.setAlram sets; this body does nothing with them.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
    private static String pushMessage = "";
    Handler postHandler = new Handler();
    private String CHANNEL_ID = "my_channel_02";
}
