package lib.app.core.common.server;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.waldget.stamp.util.ServerUtil;

import lib.app.core.common.MainURL;

import java.io.IOException;

/**
 * The app's side of the stamp server: member registration, and the notification state that the
 * order tab requires.
 */
public class AppServerUtil {
    /** The id of the app's notification channel. */
    private static final String CHANNEL_ID = "CHAMSAEMILL_Channel_ID";

    /** Creates the app's notification channel on API 26+. */
    public static void initialize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that exists leaves the user's choice for it as it is.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** Registers the member with the stamp server on a background thread. */
    public static void registerMember(final Context context, final ServerUtil.ResultInterface callback, final String memberId) throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.callbackResult(ServerUtil.post("api/register_member.php", "pid", MainURL.APP_KEY,
                            "mid", memberId, "os", "android", "package", context.getPackageName()));
                } catch (IOException e) {
                    Log.e("AppServerUtil", "registerMember failed", e);
                }
            }
        }).start();
    }

    /** 0: notifications are off; 2: the app's channel is off (API 26+); 1: otherwise. */
    public static int getNotificationState(Context context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(CHANNEL_ID);
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return 2;
            }
        }
        return 1;
    }
}
