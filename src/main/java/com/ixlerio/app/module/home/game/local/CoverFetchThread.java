/*
 * Reads data/System.json under the game's base URL on a background thread, builds a cover path
 * from its title1Name field and stores it in the activity's coverPath. It then always posts to the
 * UI thread, where Glide loads coverPath into the activity's cover view with a default
 * placeholder. If the request, the status or the JSON parse fails, coverPath is left as it was and
 * the load still runs.
 */
package com.ixlerio.app.module.home.game.local;

import android.content.Context;

import com.ixlerio.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class CoverFetchThread extends Thread {
    public final AddLocalGameActivity activity;
    public final String baseUrl;

    public CoverFetchThread(AddLocalGameActivity activity, String baseUrl) {
        this.activity = activity;
        this.baseUrl = baseUrl;
    }

    @Override
    public final void run() {
        // These locals are captured by the anonymous Runnable posted to the UI thread below.
        AddLocalGameActivity activity = this.activity;
        String baseUrl = this.baseUrl;
        OkHttpClient client = new OkHttpClient();
        Request req = new Request.Builder()
                .url(baseUrl + "data/System.json").build();
        // execute() blocks until the response arrives, which is why this runs off the UI thread;
        // try-with-resources closes the response on every path.
        try (Response resp = client.newCall(req).execute()) {
            if (resp.isSuccessful()) {
                String body = resp.body().string();
                //System.json
                JSONObject data = null;
                try {
                    data = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a parsed body updates coverPath; for example, a base URL of ".../game/"
                // with title1Name "Castle" gives ".../game/img/titles1/Castle.png".
                if (data != null) {
                    String title1Name = data.optString("title1Name");
                    activity.coverPath = baseUrl + "img/titles1/" + title1Name + ".png";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        /*—— UI 刷新 ——*/
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Glide is bound to the host activity's lifecycle, not to this thread.
                RequestManager manager = Glide.with((Context) activity.hostActivity);
                manager.load(activity.coverPath).placeholder(R.drawable.default_cover)
                        .dontAnimate().into(activity.iv_cover);
            }
        });
    }
}
