/*
 * Starts and stops a repeating AlarmManager broadcast that sends an "AUTO_UPDATE" action to a
 * given receiver class every 15 minutes. scheduleUpdates and cancelUpdates build matching intents
 * so that the second can find the alarm set by the first.
 */
package app.widget2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmScheduler {
    private final Context context;
    /**
     * 1000 * 60 * 15 = 900,000 ms, used both as the delay before the first alarm and as the repeat
     * period.
     */
    private final int intervalMillis = 1000 * 60 * 15;// 15 minutes
    private final int requestCode = 0;

    public AlarmScheduler(Context context){
        this.context = context;
    }

    public void scheduleUpdates(Class<?> widgetReceiverClass) {
        Calendar calendar = Calendar.getInstance();
        // The first broadcast fires one interval after now, not immediately.
        calendar.add(Calendar.MILLISECOND, intervalMillis);
        Intent intent = new Intent(context, widgetReceiverClass);
        intent.setAction("AUTO_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode , intent, PendingIntent.FLAG_CANCEL_CURRENT |PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), intervalMillis, pendingIntent);
    }

    public void cancelUpdates(Class<?> widgetReceiverClass) {
        // Same action, target class and request code as in scheduleUpdates, so this PendingIntent
        // matches the scheduled one.
        Intent intent = new Intent("AUTO_UPDATE", null, context, widgetReceiverClass);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode , intent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
