package com.lorrelix.api;

import android.os.Build;

import com.lorrelix.api.model.GifTypeEntity;
import com.lorrelix.api.model.UpdateEntity;
import com.lorrelix.baselibrary.utils.PrefsUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The app's HTTP client: one Retrofit service over OkHttp, JSON by Gson, calls as Rx Observables.
 */
public class ApiClient {

    private static final String BASE_URL = "https://api.vendor.example/";

    /**
     * The one setting that points the app at another server: the system property
     * "lorrelix.server" (e.g. http://127.0.0.1:8080). While it is set, every request to a
     * *.example host goes to that scheme, host and port instead, with its path and query kept.
     */
    public static final String SERVER_PROPERTY = "lorrelix.server";

    private static ApiService apiService;
    private static TaskService taskService;
    private static OkHttpClient httpClient;

    static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        long start = System.currentTimeMillis();
                        Response response = chain.proceed(toServer(chain.request()));
                        LatencyUtils.getInstance().add(System.currentTimeMillis() - start);
                        return response;
                    })
                    .build();
        }
        return httpClient;
    }

    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(getHttpClient())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    /** The service as the keyboard's translate panel calls it. */
    public static ApiService getApi() {
        return getApiService();
    }

    public static ApiService getService() {
        return getApiService();
    }

    /** The task and coin account server's calls (suspending, for TaskAccountUtil's coroutines). */
    public static synchronized TaskService service() {
        if (taskService == null) {
            taskService = new Retrofit.Builder()
                    .baseUrl("https://task-api.example/")
                    .client(getHttpClient())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(TaskService.class);
        }
        return taskService;
    }

    /** The region the ad server placed this install in ("iraq", ...); empty until it names one. */
    public static String getRegion() {
        return PrefsUtils.getString("ime_ad_region", "");
    }

    private static Request toServer(Request request) {
        HttpUrl server = HttpUrl.parse(System.getProperty(SERVER_PROPERTY, ""));
        if (server == null || !request.url().host().endsWith(".example")) {
            return request;
        }
        HttpUrl.Builder url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port());
        String query = request.url().encodedQuery();
        if (query != null) {
            // OkHttp leaves braces as they are in a query (the splash list's JSON filter); the
            // stand-in's HTTP server takes them percent-encoded only.
            url.encodedQuery(query.replace("{", "%7B").replace("}", "%7D"));
        }
        return request.newBuilder().url(url.build()).build();
    }

    /** The app's version code, as the servers are told it. */
    public static int getAppVersion() {
        return com.lorrelix.softkeyboard.sa.BuildConfig.VERSION_CODE;
    }

    public static String getDeviceId() {
        return com.lorrelix.common.util.info.DeviceInfo.getDeviceId(com.lorrelix.baseapp.BaseApp.context);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /** GETs the version server's answer at url, params as its query. */
    public Observable<UpdateEntity> get(String url, Map<String, String> params) {
        return getApiService().getVersion(url, params);
    }

    /** The emoji styles the emoji server at url offers. */
    public Observable<android.view.emojicon.bean.EmojiBase> get(String url) {
        return getApiService().getEmojiList(url);
    }

    /** The GIF categories for this app version. */
    public Observable<GifTypeEntity> getGifTypes(int versionCode) {
        return getApiService().getGifTypes(versionCode);
    }
}
