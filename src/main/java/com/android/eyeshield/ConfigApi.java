package com.android.eyeshield;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ConfigApi {

    public interface ConfigService {
        /**
         * The absolute URL on the annotation overrides the Retrofit base URL.
         */
        @GET("https://api.example/pay-service/manager/checkConfig/")
        Call<String> checkConfig(@Query("id") String id, @Query("channel") String channel);
    }

}
