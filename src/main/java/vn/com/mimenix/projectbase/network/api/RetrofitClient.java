/*
 * Builds Retrofit service proxies for a base URL, each backed by a newly built OkHttp client with
 * lenient Gson conversion. Every client built here shares one static cookie jar. Cookies set by a
 * response are therefore sent on later requests to the same host, whichever executor makes them.
 * The overloads without a URL use ApplicationBase.BASE_URL.
 */
package vn.com.mimenix.projectbase.network.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vn.com.mimenix.projectbase.ApplicationBase;

public class RetrofitClient {
    private static String baseUrl = "http://api.service.example/client/";
    private static final String TAG = RetrofitClient.class.getName();

    public static Retrofit createRetrofit() {
        return createRetrofit(ApplicationBase.BASE_URL);
    }

    public static Retrofit createRetrofit(String baseUrl) {
        // Lenient Gson accepts slightly malformed JSON instead of failing the conversion.
        Gson gsonBuilder = new GsonBuilder().setLenient().create();
        Retrofit.Builder retrofit = new Retrofit.Builder().baseUrl(baseUrl);
        retrofit.addConverterFactory(GsonConverterFactory.create(gsonBuilder));
        retrofit.client(createOkHttpBuilder().build());
        return retrofit.build();
    }

    public static <T> T createService(Class<T> _serviceClass) {
        return createRetrofit().create(_serviceClass);
    }

    public static <T> T createService(Class<T> _serviceClass, String baseUrl) {
        return createRetrofit(baseUrl).create(_serviceClass);
    }


    /**
     * Builds the OkHttp client with body logging (only when the "OkHttp" tag is loggable at DEBUG),
     * 20 second timeouts and the shared cookie jar.
     *
     * @return okhttp builder
     */
    private static OkHttpClient.Builder createOkHttpBuilder() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(Log.isLoggable("OkHttp", Log.DEBUG)
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);

        builder.addInterceptor(httpLoggingInterceptor);
        // Add cookies
        builder.cookieJar(cookieJar);
        return builder;
    }

    /**
     * Shared by every client built here; its methods are synchronized because calls on different
     * OkHttp threads read and write the same map.
     */
    static CookieJar cookieJar = new CookieJar() {
        private final HashMap<String, List<Cookie>> cookies = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
            // Cookies are keyed only by host, and each response's list replaces the earlier list
            // for that host rather than merging with it.
            cookies.put(httpUrl.host(), list);
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl httpUrl) {
            List<Cookie> cookies = this.cookies.get(httpUrl.host());
            if (cookies != null) {
                Log.d(TAG, "Havecookies " + cookies.size() + " " + httpUrl.toString());
            } else {
                Log.d(TAG, "NO cookies " + httpUrl.toString());
            }
            // Returns an empty list, never null, when the host has no stored cookies.
            return cookies != null ? cookies : new ArrayList<Cookie>();
        }
    };
}
