package com.android.eyeshield;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ConfigApi {

    public interface ConfigService {
        /**
         * Relative to the Retrofit base URL that ConfigChecker builds.
         */
        @GET("checkConfig/")
        Call<String> checkConfig(@Query("id") String id, @Query("channel") String channel);
    }

}
