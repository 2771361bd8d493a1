/*
 * Hands out Retrofit services. getService caches one for ApiConfig.baseUrl and rebuilds it when
 * that setting changes, while getNodeApi builds an uncached one on every call for a node's
 * address. All of them share one OkHttpClient and its connection pool.
 */
package network;

import config.ApiConfig;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one client for its server: Retrofit over OkHttp, answering with RxJava 1
 * Observables, at ApiConfig.baseUrl; a node's server at the node's own root address.
 */
public final class ApiClient {
    private static final OkHttpClient http = new OkHttpClient();
    private static ApiService service;
    private static String serviceUrl;

    private ApiClient() {
    }

    // Built again when the server setting has changed.
    public static synchronized ApiService getService() {
        // Comparing with the URL used last time means a changed baseUrl takes effect on the next
        // call, without a restart.
        if (service == null || !ApiConfig.baseUrl.equals(serviceUrl)) {
            serviceUrl = ApiConfig.baseUrl;
            service = create(serviceUrl);
        }
        return service;
    }

    public static ApiService getNodeApi(String rootUrl) {
        return create(rootUrl);
    }

    private static ApiService create(String baseUrl) {
        // Retrofit requires the base URL to end in "/", and ApiService's relative paths resolve
        // against it.
        return new Retrofit.Builder().baseUrl(baseUrl).client(http)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiService.class);
    }
}
