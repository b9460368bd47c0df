package net.welbedex.sdk.data.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

final class ApiClient {

    /**
     * The system property welbedex.sdk.baseUrl points the SDK at another server, such as the
     * stand-in on this machine.
     */
    private static final String BASE_URL =
            System.getProperty("welbedex.sdk.baseUrl", "https://api.payhost.example/app/sdk/v1/");

    static <S> S create(Class<S> serviceClass) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CryptoInterceptor())
                .build();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // listeners update views, so results are handed to the main thread
                .callbackExecutor(mainHandler::post)
                .build();
        return retrofit.create(serviceClass);
    }
}
