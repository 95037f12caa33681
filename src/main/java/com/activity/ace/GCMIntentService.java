/*
 * Receives push messages through the GCM base service and turns each one into a system
 * notification that opens LoginActivity; errors, registration and unregistration are only logged.
 * When a message carries an alertType, its guid, user type and provider id are passed on to
 * LoginActivity as extras.
 */
package com.activity.ace;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;

import com.activity.valexp.R;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d("onError", errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("alert");
		String alertType = intent.getStringExtra("alertType");
		String guid = intent.getStringExtra("guid");
		String userType = intent.getStringExtra("userType");
		String providerId = intent.getStringExtra("PROVIDER_ID");

		Log.d("onMessage", intent + "");
		Log.d("onMessage", title + " => " + message);

		NotificationManager notMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent nIntent = new Intent();
		// Without an alertType, LoginActivity opens with no extras at all.
		if (alertType != null){
			nIntent = new Intent( context.getApplicationContext(), LoginActivity.class );
			nIntent.putExtra( "MY_GUID", guid ) ;
			nIntent.putExtra( "userType", userType ) ;
			nIntent.putExtra( "PROVIDER_ID", providerId );
		}
		else {
		    nIntent = new Intent( context.getApplicationContext(), LoginActivity.class );
		}    		

		//Ajouter les FLAGS
		nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		nIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each new message
		// replaces the extras of the one before.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The notification is auto-cancelled when tapped and posted with the fixed id 1, so each
		// message replaces the one shown before instead of adding another.
		Notification notif = new Notification.Builder(this)
				.setWhen(System.currentTimeMillis( ))
				.setSmallIcon(R.drawable.ic_notif)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(pIntent)
				.setSound(RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION))
				.getNotification();

		//booleen autoCancel true
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		//affiche la notification
		notMgr.notify(1, notif);

	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("onRegistered", registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d("onUnregistered", registrationId);
	}

}
