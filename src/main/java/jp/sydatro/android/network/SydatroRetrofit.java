package jp.sydatro.android.network;

import java.util.concurrent.TimeUnit;

import jp.sydatro.android.GlobalVars;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SydatroRetrofit {
    private static final String URL_FORMAT = "%s://%s/%s/";
    private Retrofit retrofit;

    SydatroRetrofit(final String host, final String api, Interceptor... interceptors) {
        // The format ends in a slash, which Retrofit requires of a base URL; this constructor
        // takes the protocol from GlobalVars.
        retrofit = new Retrofit.Builder()
                .baseUrl(String.format(URL_FORMAT, GlobalVars.protocol, host, api))
                .client(createOkHttpClient(interceptors))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
    SydatroRetrofit(final String host, final String api, String protocol, Interceptor... interceptors) {
        retrofit = new Retrofit.Builder()
                .baseUrl(String.format(URL_FORMAT, protocol, host, api))
                .client(createOkHttpClient(interceptors))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private OkHttpClient createOkHttpClient(Interceptor... interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Interceptors are added in the order given; read and connect timeouts share one value in
        // milliseconds.
        for(Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        builder.readTimeout(GlobalVars.TIMEOUT_MILLI_SEC, TimeUnit.MILLISECONDS);
        builder.connectTimeout(GlobalVars.TIMEOUT_MILLI_SEC, TimeUnit.MILLISECONDS);

        return builder.build();
    }

    <T> T getService(Class<T> service) {
        return retrofit.create(service);
    }
}
