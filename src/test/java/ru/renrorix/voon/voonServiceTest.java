/*
 * Runs the service's poll task against a MockWebServer reached through JVM proxy settings. The
 * test checks that launching MainActivity starts the service and that a poll posts the expected
 * signed JSON. It also checks that the returned message becomes notification 1 and its url is
 * stored, that an empty message posts nothing and clears the stored url, and that a new start
 * command cancels the old timer.
 */
package ru.renrorix.voon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.*;

import okhttp3.mockwebserver.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class voonServiceTest {
	@Test
	public void pollShowsMessageAndKeepsUrl() throws Exception {
		MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		Intent started = shadowOf( activity ).getNextStartedService();
		assertEquals( voonService.class.getName(), started.getComponent().getClassName() );
		voonService service = Robolectric.buildService( voonService.class, started ).create().startCommand( 0, 1 ).get();
		SharedPreferences settings = service.getSharedPreferences( "voon-settings", Context.MODE_PRIVATE );
		// These values are written after the service starts, yet they appear in the request, so
		// the task reads them when it runs.
		settings.edit().putInt( "uid", 7 ).putString( "lang", "en" ).commit();
		MockWebServer server = new MockWebServer();
		server.enqueue( new MockResponse().setBody( "{\"message\":\"hi\",\"url\":\"/n/1\",\"dt\":\"12:00\"}" ) );
		server.enqueue( new MockResponse().setBody( "{\"message\":\"\",\"url\":\"/n/2\",\"dt\":\"\"}" ) );
		server.start();
		// With the proxy set, the fixed host is routed to the mock server, which records an
		// absolute-URL request line.
		System.setProperty( "http.proxyHost", server.getHostName() );
		System.setProperty( "http.proxyPort", "" + server.getPort() );
		// The task is taken by reflection so the test can run a poll at once instead of waiting on
		// the timer.
		TimerTask task = ReflectionHelpers.getField( service, "timerTask" );
		NotificationManager manager = service.getApplication().getSystemService( NotificationManager.class );

		task.run();
		RecordedRequest request = server.takeRequest();
		assertEquals( "POST http://www.app-service.example/mapi/?lang=en HTTP/1.1", request.getRequestLine() );
		// The body is compared as an exact string, so field order matters.
		assertEquals( "{\"act\":\"notifications\",\"uid\":7,\"json\":\"json\",\"mark\":2,\"sign\":\"a88152f30b615aaf4a91f4fcad432713\"}", request.getBody().readUtf8() );
		assertEquals( "hi", shadowOf( manager ).getNotification( 1 ).extras.getString( "android.title" ) );
		assertEquals( "/n/1", settings.getString( "notifyurl", null ) );

		manager.cancelAll();
		task.run();
		assertEquals( 0, shadowOf( manager ).size() );
		// The url from the empty-message response is not kept.
		assertEquals( "", settings.getString( "notifyurl", null ) );
		Timer first = ReflectionHelpers.getField( service, "timer" );
		service.onStartCommand( started, 0, 2 );
		// Timer.schedule throws IllegalStateException once a timer is cancelled, so this shows the
		// restart cancelled the first timer.
		assertThrows( IllegalStateException.class, () -> first.schedule( service.new voonTimerTask( service, 1 ), 1 ) );
	}
}
