/*
 * Retrofit endpoint declarations. Their relative paths resolve against whichever base address the
 * PSService client was built with, and the same interface backs both clients.
 */
package com.fenvotra.android.network;

import com.fenvotra.android.model.Book;
import com.fenvotra.android.model.Library;
import com.fenvotra.android.model.Results;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PSServiceInterface
{
    @GET( "store?version=7" )
    Call<List<Book>> getMarket();

	/**
	 * Sent as a form-encoded POST body with the fields terms, distance, inOrder, prefix and
	 * suffix.
	 */
	@FormUrlEncoded
	@POST( "match" )
    Call<Results> search( @Field( "terms" ) String searchQuery,
                                 @Field( "distance" ) int distance,
                                 @Field( "inOrder" ) boolean inOrder,
                                 @Field( "prefix" ) boolean prefix,
                                 @Field( "suffix" ) boolean suffix );

	@GET("catalog?version=7")
	Call<Library> getCatalog();

	/**
	 * Returns the raw body without conversion, leaving the caller to read the book content.
	 */
	@GET( "books" )
	Call<ResponseBody> getBook( @Query( "book" ) String id );

}
