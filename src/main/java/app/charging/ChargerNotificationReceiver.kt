/*
 * Turns a broadcast that carries a "data" message and a "chargerName" into a toast and a
 * notification. onReceive shows the message as a toast, and it builds the notification only when
 * the message is non-null. Tapping the notification broadcasts both values on to
 * NotificationReceiver. The channel id is the app name string, and on Android O and later the
 * channel is created just before posting.
 */
package app.charging

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.zalretor.R
import com.zalretor.reactNotifications.NotificationReceiver

class ChargerNotificationReceiver : BroadcastReceiver() {

    companion object{
        private var EXTRA_NOTIFICATION_ID = "notification-id"
        private var EXTRA_NOTIFICATION = "notification"
    }

    private fun showNotification(message: String, chargerName: String, context: Context) {
        val notificationIntent = Intent(context, NotificationReceiver::class.java)
        notificationIntent.putExtra("data", message)
        notificationIntent.putExtra("chargerName", chargerName)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_ONE_SHOT lets the tap fire once. Request code 0 with an equal Intent matches an
        // existing PendingIntent, whose extras FLAG_UPDATE_CURRENT replaces with this message's.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // The builder and the NotificationChannel below share this id, so on O and later the
        // notification appears in that channel.
        val channelId = context.getString(R.string.app_name)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder: NotificationCompat.Builder =  NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Activity Recognition")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // The id is always 0, so each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build())
    }

    override fun onReceive(context: Context, intent: Intent) {

        // This runs before the null check below, so it fires for every broadcast.
        Toast.makeText(context, intent.getStringExtra("data"), Toast.LENGTH_LONG).show()

        val message = intent.getStringExtra("data");
        if(message != null) {
            val chargerName = intent.getStringExtra("chargerName");
            // Senders must include "chargerName" whenever "data" is set, since !! throws on null.
            showNotification(message, chargerName!!, context);
        }

    }
}
