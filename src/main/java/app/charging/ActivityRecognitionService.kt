/*
 * Runs a started service that registers for activity-recognition updates from Google Play
 * services, which are delivered to DetectedActivitiesService through a PendingIntent carrying the
 * last "dataAR" string. Each start command stores that string, goes foreground on Android O and
 * later, and then registers, while onDestroy unregisters. onCreate must run first, because it sets
 * the client and context that both update methods use. The outcome of each task is shown as a
 * toast.
 */
package app.charging

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionClient
import com.google.android.gms.tasks.Task
import com.zalretor.R

class ActivityRecognitionService : Service() {

    companion object{
        private const val NOTIFICATION_ID = 200
    }

    /**
     * Copied into the "dataAR" extra of every PendingIntent built here; onStartCommand replaces
     * it, with null when the extra is absent.
     */
    private var pendingData: String? = ""
    private lateinit var activityRecognitionClient: ActivityRecognitionClient
    private lateinit var context:Context

    /**
     * Extras take no part in PendingIntent matching, so every call with request code 0 yields the
     * same PendingIntent and FLAG_UPDATE_CURRENT only refreshes its extras; this is how
     * removeActivityUpdates finds the registration.
     */
    private fun createPendingIntent(): PendingIntent?
    {
        val intent = Intent(this, DetectedActivitiesService::class.java)
        intent.putExtra("dataAR", pendingData)

        // FLAG_MUTABLE lets Play services add the detection result to the intent before it starts
        // the service.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Below Android O nothing happens here, and the service is not promoted to the foreground.
     */
    private fun startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val chan = NotificationChannel(
                "my_channel_01",
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT
            )

            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(chan)

            val notificationBuilder = NotificationCompat.Builder(this, "my_channel_01")
            val notification = notificationBuilder.setContentTitle("")
                .setContentText("")
                .build()

            startForeground(NOTIFICATION_ID, notification)
        }
    }

    private fun requestActivityUpdates() {
        val intent: PendingIntent? = createPendingIntent()
        var task: Task<Void>? = null
        if (intent != null) {
            // When the permission is denied, the method returns with no request and no toast.
            if (ContextCompat.checkSelfPermission(
                    this,
                    "android.permission.ACTIVITY_RECOGNITION") != PackageManager.PERMISSION_GRANTED) {
                return
            }
            // 2000 is the detection interval in milliseconds, so results are requested roughly
            // every two seconds.
            task =
                activityRecognitionClient.requestActivityUpdates(2000, intent)
        }
        task as Task<Void>

        task.addOnSuccessListener {
            Toast.makeText(
                context,
                getString(R.string.activity_updates_enabled),
                Toast.LENGTH_SHORT
            ).show()
        }
        task.addOnFailureListener {
            Toast.makeText(
                context,
                getString(R.string.activity_updates_not_enabled),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun removeActivityUpdates() {
        val intent: PendingIntent? = createPendingIntent()
        var task: Task<Void>? = null
        if (intent != null) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    "android.permission.ACTIVITY_RECOGNITION") != PackageManager.PERMISSION_GRANTED) {
                return
            }
            task = activityRecognitionClient.removeActivityUpdates(intent)
        }
        task as Task<Void>

        task.addOnSuccessListener {
            Toast.makeText(context, getString(R.string.activity_updates_removed), Toast.LENGTH_SHORT)
                .show()
        }

        task.addOnFailureListener {
            Toast.makeText(
                context,
                getString(R.string.activity_updates_not_removed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate() {
        super.onCreate()
        // Kept for the toast listeners, which run after this method has returned.
        context = this

        activityRecognitionClient = ActivityRecognition.getClient(this);

    }

    override fun onDestroy() {
        removeActivityUpdates()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        val data = intent?.getStringExtra("dataAR")
        pendingData = data
        Log.e("TAG", "data in mytransitionservice$data")
        startForegroundNotification()
        requestActivityUpdates()
        // If the system kills and recreates the service, it may call this with a null intent,
        // which sets pendingData to null before registering again.
        return START_STICKY
    }

}
