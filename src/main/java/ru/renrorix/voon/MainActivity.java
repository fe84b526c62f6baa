/*
 * Starts the background voonService when the activity is created, and offers a static helper that
 * hashes a string to a lowercase hex MD5 digest.
 */
package ru.renrorix.voon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MainActivity extends Activity {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		startService( new Intent( this, voonService.class ) );
	}

	public static String md5( String s ) {
		try {
			byte[] digest = MessageDigest.getInstance( "MD5" ).digest( s.getBytes() );
			// The %032x format left-pads with zeros, so a digest with a leading zero byte still
			// gives 32 characters; signum 1 keeps the number non-negative.
			return String.format( "%032x", new BigInteger( 1, digest ) );
		} catch ( Exception e ) {
			throw new RuntimeException( e );
		}
	}

}
