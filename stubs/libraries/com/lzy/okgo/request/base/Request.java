// Stand-in for OkGo 3: a request sent on one shared OkHttpClient, callbacks delivered on the main thread; not the real library.
package com.lzy.okgo.request.base;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;

public abstract class Request<T, R extends Request> {

    private static OkHttpClient client;

    protected final String url;
    protected Object tag;
    protected final Headers.Builder headers = new Headers.Builder();
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            // OkHttp's default client waits 10 seconds before timing out, where OkGo's own client
            // waits 60.
            client = new OkHttpClient();
        }
        return client;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.set(key, value);
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        List<String> values = params.get(key);
        if (values == null || isReplace.length == 0 || isReplace[0]) {
            params.put(key, values = new ArrayList<>());
        }
        values.add(value);
        return (R) this;
    }

    protected abstract okhttp3.Request generateRequest();

    public void execute(final Callback<T> callback) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                // Each call is sent once with no retry.
                client().newCall(generateRequest()).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliver(callback, new Response<T>(null, e));
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) {
                        if (response.code() == 404 || response.code() >= 500) {
                            response.close();
                            deliver(callback, new Response<T>(null, new IOException("HTTP " + response.code())));
                            return;
                        }
                        try {
                            deliver(callback, new Response<>(callback.convertResponse(response), null));
                        } catch (Throwable t) {
                            deliver(callback, new Response<T>(null, t));
                        }
                    }
                });
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
