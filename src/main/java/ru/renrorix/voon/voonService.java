/*
 * Background service that, once started, polls a server on a timer and shows any returned message
 * through Notify. Each start replaces the previous Timer with a new inner task that first runs
 * after 300 seconds and then every 300 seconds. Each run reads uid and lang from the
 * "voon-settings" preferences, posts a signed JSON request, and stores the returned url under
 * "notifyurl" before notifying.
 */
package ru.renrorix.voon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class voonService extends Service {

    private Timer timer;
    private TimerTask timerTask;
    private static final int TIME_DELAY = 300;  // startup delay time
	private static final int TIME_REPEAT = 300; // repeat time in sec. /300 - 5 min;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Cancelling the earlier timer keeps repeated start commands from stacking several polling
        // tasks.
        if (timer != null) { timer.cancel(); }
        timer = new Timer();
        // start in [TIME_DELAY], repeat in [TIME_REPEAT] seconds
        timerTask = new voonTimerTask( getApplicationContext(), TIME_REPEAT );
        // Timer takes milliseconds, so 300 seconds becomes 300000 ms, or one poll every five
        // minutes.
        timer.schedule(timerTask, TIME_DELAY * 1000, TIME_REPEAT * 1000 );

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Stops the pending and repeating runs of the task.
        timer.cancel();
        super.onDestroy();
    }



	/* Task for timer */

	class voonTimerTask extends TimerTask {

		private final OkHttpClient client = new OkHttpClient();
		private SharedPreferences mSettings;
		private int mark = 1;
		private int mark_period = 2;
		
		private Notify notifier;

		public voonTimerTask( Context c, int repeat ) {

			/* mark cycles from 0 to mark_period */
			mark_period = repeat / 30;
			// A repeat under 60 seconds would give a period below 2; with the 300 passed in, the
			// period is 10.
			if ( mark_period < 2 ) { mark_period = 2; }

			notifier = new Notify( c );

		}

		@Override
		public void run() {

			mark++;

			// With period 10, mark goes 1 (initial), 2 on the first run, and so on up to 10, then
			// wraps to 0, cycling through 11 values.
			if( mark > mark_period ) { mark = 0; }

			mSettings = getSharedPreferences("voon-settings", Context.MODE_PRIVATE);

			int uid = mSettings.getInt("uid", 0);
			String lang = mSettings.getString("lang", "ru");

			JSONObject r = new JSONObject();
			try {
				r.put("act", "notifications");
				r.put("uid", uid);
				r.put("json", "json");
				r.put("mark", mark);
				r.put("sign", MainActivity.md5( "notificationsSIGN_SALT_PLACEHOLDER" + uid ) );
			} catch ( JSONException e ) {
				return;
			}

			Request.Builder builder = new Request.Builder();
			builder.url("http://www.app-service.example/mapi/?lang=" + lang );
			builder.post(RequestBody.create(OkHttpHandler.JSON, r.toString()));
			Request request = builder.build();

			String res;

			try {
				Response response = client.newCall(request).execute();
				res = response.body().string();
			} catch (Exception e) {
				return;
			}

			JSONObject data;
			Object message = "", url = "", dt = "";

			try {
				data = new JSONObject(res);
			} catch (JSONException e) {
				return;
			}

			// Keys are read in order, so a missing "message" leaves all three as empty strings,
			// and a missing "url" leaves url and dt empty.
			try {
				message = data.get("message");
				url = data.get("url");
				dt = data.get("dt");
			} catch (JSONException e) {
			}

			res = url.toString();

			final SharedPreferences.Editor editor = mSettings.edit();
			// The url is saved on every successful response, even when it is empty.
			editor.putString("notifyurl", res);
			editor.apply();

			res = message.toString();

			if ( res.length() > 0 ) {
				notifier.note( res, dt.toString() );
			}
			else if ( url.toString().length() > 0 ){
				// A url with no message to show is cleared, so a later reader of "notifyurl" finds
				// it empty.
				editor.putString("notifyurl", "" );
				editor.apply();
			}

		}

	}



}
