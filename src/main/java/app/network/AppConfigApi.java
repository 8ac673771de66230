/*
 * Retrofit interface with one suspend-style GET that fetches the stories configuration for the
 * country passed as a query parameter.
 */
package app.network;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AppConfigApi {
    @GET("app-config/exampleapp/?v=2")
    Object fetchStoriesConfig(@Query("country") String country, Continuation<? super StoriesConfig> continuation);
}
