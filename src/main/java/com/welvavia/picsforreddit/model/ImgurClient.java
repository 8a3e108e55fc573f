/*
 * Retrofit request for one page of a subreddit's gallery, e.g. ("aww", "top", "week", 0) requests
 * gallery/r/aww/top/week/0.
 */
package com.welvavia.picsforreddit.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ImgurClient {
    @GET("gallery/r/{subreddit}/{sort}/{date}/{page}")
    Call<Data> getImages(
            @Path("subreddit") String subreddit,
            @Path("sort") String sort,
            @Path("date") String date,
            @Path("page") int page);
}
