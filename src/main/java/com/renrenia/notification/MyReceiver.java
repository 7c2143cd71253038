package com.renrenia.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renrenia.jyotish.R;
import com.renrenia.jyotish.UserRashiActivity;

/**
 * Posts the daily horoscope notification whenever this receiver gets a broadcast.
 */
public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(
							"Renrenia Jyotish(\u0930\u095E\u094D\u0924\u093E\u0930 \u091C\u094D\u092F\u094B\u0924\u093F\u0937)")
					.setContentText(
							"Today's Horoscope (\u0906\u091C \u0915\u093E \u0930\u093E\u0936\u093F\u092B\u0932\u0964)");
			// Tapping the notification dismisses it.
			mBuilder.setAutoCancel(true);
			// Creates an explicit intent for an Activity in your app
			Intent resultIntent = new Intent(context, UserRashiActivity.class);

			// The stack builder object will contain an artificial back stack for
			// the
			// started Activity.
			// This ensures that navigating backward from the Activity leads out
			// of
			// your app to the Home screen.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// Adds the back stack for the Intent (but not the Intent itself)
			stackBuilder.addParentStack(UserRashiActivity.class);
			// Adds the Intent that starts the Activity to the top of the stack
			stackBuilder.addNextIntent(resultIntent);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across broadcasts,
			// refreshing its intent instead of creating another.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
					0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 0 makes each broadcast replace the earlier notification rather than
			// stack a new one.
			mNotificationManager.notify(0, mBuilder.build());
		} catch (Exception e) {
			Log.e(MyReceiver.class.getSimpleName(), "Daily notification not posted", e);
			return;
		}

	}
}
