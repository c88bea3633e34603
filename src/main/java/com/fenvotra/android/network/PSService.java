/*
 * Builds and caches two Retrofit implementations of PSServiceInterface: one for the main service
 * with a 60-second read timeout, and one for search with a 30-second read timeout. Each getter
 * creates its implementation on the first call and returns the same static instance after that.
 * Both register the Simple XML converter before Gson, and Retrofit consults converter factories in
 * the order they were added.
 */
package com.fenvotra.android.network;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class PSService
{
	/**
	 * Null until the first getService call builds it; after that it is reused for the life of the
	 * process.
	 */
	private static PSServiceInterface service;
	private static PSServiceInterface searchService;

	private PSService() {}

	/**
	 * Both clients take their base address from the system property fenvotra.service when it is
	 * set (e.g. http://127.0.0.1:8765/ for the stand-in service in stubs/), else from the code's
	 * own address. Retrofit needs it to end with '/'.
	 */
	private static String baseUrl( String defaultUrl )
	{
		String url = System.getProperty( "fenvotra.service", defaultUrl );
		// Adds the slash only when it is missing, so "x" becomes "x/" and "x/" stays unchanged.
		return url.endsWith( "/" ) ? url : url + "/";
	}

	private static Retrofit getRetrofit() {
		// Each Retrofit gets its own OkHttpClient; only the read timeout differs from the builder
		// defaults.
		OkHttpClient client = new OkHttpClient.Builder()
				.readTimeout( 60, TimeUnit.SECONDS )
				.build();

		return new Retrofit.Builder()
				.baseUrl( baseUrl( "https://app.bookservice.example//" ) )
				.client( client )
				.addConverterFactory( SimpleXmlConverterFactory.create() )
				.addConverterFactory( GsonConverterFactory.create( new Gson() ) )
				.build();
	}

	public static PSServiceInterface getService()
	{
		if ( service == null )
		{
			service = getRetrofit().create( PSServiceInterface.class );
		}
		return service;
	}

	private static Retrofit getSearchRetrofit() {
		// Shorter read timeout than the main client, so search calls fail sooner when the server
		// stalls.
		OkHttpClient client = new OkHttpClient.Builder()
				.readTimeout( 30, TimeUnit.SECONDS )
				.build();

		return new Retrofit.Builder()
				.baseUrl( baseUrl( "https://search2.bookservice.example/" ) )
				.client( client )
				.addConverterFactory( SimpleXmlConverterFactory.create() )
				.addConverterFactory( GsonConverterFactory.create( new Gson() ) )
				.build();
	}

	public static PSServiceInterface getSearchService()
	{
		if ( searchService == null )
		{
			// Built from the same interface as the main service, but pointed at the search base
			// address.
			searchService = getSearchRetrofit().create( PSServiceInterface.class );
		}
		return searchService;
	}
}
