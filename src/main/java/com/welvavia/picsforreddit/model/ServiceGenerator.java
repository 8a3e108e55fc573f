/*
 * Creates a typed Retrofit service whose requests all pass through an OkHttp client that adds the
 * Imgur Client-ID header, and Gson turns the JSON bodies into model objects. Each call builds a
 * new client and Retrofit instance, so services share nothing.
 */
package com.welvavia.picsforreddit.model;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit clients for the Imgur API. The system property imgur.api.url, when set, takes
 * the place of the real API address.
 */
public class ServiceGenerator {
    public static final String API_BASE_URL = "https://api.imgur.com/3/";

    public static <S> S createService(Class<S> serviceClass, final String clientId) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // header replaces any Authorization value the request already carries
                        // instead of adding a second one.
                        Request request = chain.request().newBuilder()
                                .header("Authorization", "Client-ID " + clientId)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();

        String baseUrl = System.getProperty("imgur.api.url", "");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.isEmpty() ? API_BASE_URL : baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(serviceClass);
    }
}
