/*
 * Fetches the ad config over Retrofit and reports the outcome as a handler message. Code 5 means
 * "showad" is non-zero, 6 means it is zero or missing, and 7 means the body could not be parsed or
 * the request failed. When the network is down or ads are disabled, nothing is requested and no
 * message is sent.
 */
package com.android.eyeshield.config;

import android.content.Context;
import android.os.Handler;

import com.android.eyeshield.ConfigApi;
import com.android.eyeshield.ConfigConverterFactory;
import com.android.eyeshield.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ConfigChecker {

    /**
     * The handler receives exactly one message per request that is actually sent.
     */
    public static void requestConfig(Context context, final Handler handler) {

        if (AppUtils.isNetworkAvailable(context) && AppUtils.isAdsEnabled(context)) {
            // Retrofit requires the base URL to end with "/", and the relative path "checkConfig/"
            // is resolved against it.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(AppUtils.serverUrl("https://api.example/pay-service/manager/"))
                    .addConverterFactory(new ConfigConverterFactory())
                    .build();
            ConfigApi.ConfigService service = retrofit.create(ConfigApi.ConfigService.class);
            // Sends the fixed id "4" and the app's channel as query parameters.
            Call<String> call = service.checkConfig("4", AppUtils.getChannel(context));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String body = response.body();
                    try {
                        // A null body, as Retrofit returns for unsuccessful responses, and a
                        // malformed body both end in a catch below and produce code 7.
                        JSONObject jsonObject = new JSONObject(body);
                        // optInt yields 0 for a missing or non-numeric key, so {"showad":1} gives
                        // 5, while {"showad":0} and {} both give 6.
                        int showAd = jsonObject.optInt("showad");
                        if (showAd != 0) {
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(6);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(7);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(7);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Transport or conversion errors also report 7, so the splash still reaches
                    // its exit.
                    handler.sendEmptyMessage(7);
                }
            });
        }


    }


}
