/*
 * Posts chat-icon notifications on one channel; each post replaces the last because every post
 * uses notification id 1.
 */
package ru.renrorix.voon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class Notify {

	private final NotificationManager manager;
	private final Notification.Builder builder;

	public Notify( Context c ) {
		manager = (NotificationManager) c.getSystemService( Context.NOTIFICATION_SERVICE );
		// The channel must exist before posting on Android 8 and later.
		manager.createNotificationChannel( new NotificationChannel( "voon", "voon", NotificationManager.IMPORTANCE_DEFAULT ) );
		builder = new Notification.Builder( c, "voon" ).setSmallIcon( android.R.drawable.stat_notify_chat );
	}

	public void note( String message, String dt ) {
		// The shared builder is reused, so each call overwrites the previous title and text.
		manager.notify( 1, builder.setContentTitle( message ).setContentText( dt ).build() );
	}

}
