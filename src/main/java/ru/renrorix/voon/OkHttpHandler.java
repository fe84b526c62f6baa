/*
 * Holds the JSON media type with UTF-8 charset for OkHttp request bodies.
 */
package ru.renrorix.voon;

import okhttp3.MediaType;

public class OkHttpHandler {

	public static final MediaType JSON = MediaType.parse( "application/json; charset=utf-8" );

}
