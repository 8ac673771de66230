package app.network;

import app.http.Get;
import app.http.Query;

import app.coroutines.Continuation;

public interface AppConfigApi {
    /**
     * The path fixes v=2; country is sent as a separate query value.
     */
    @Get("app-config/exampleapp/?v=2")
    Object fetchStoriesConfig(@Query("country") String country, Continuation continuation);
}
