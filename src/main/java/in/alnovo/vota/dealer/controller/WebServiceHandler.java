package in.alnovo.vota.dealer.controller;

import android.content.Context;

import in.alnovo.vota.dealer.util.GeneralUtilities;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends form-encoded POST requests to the API server and hands the outcome to
 * {@link #webServiceListener}. Once an access token is stored, every request carries it as its
 * Authorization header.
 */
public class WebServiceHandler {

    static final OkHttpClient CLIENT = new OkHttpClient();

    public WebServiceListener webServiceListener;
    private final Context context;
    private Call call;

    public WebServiceHandler(Context context) {
        this.context = context;
    }

    /**
     * Posts the form to the url without blocking. The response body goes to onRequestCompleted and
     * a connection failure to onRequestFailure, both on OkHttp's thread.
     *
     * @param url          full address of the service
     * @param api          request code handed back to the listener
     * @param form         form fields to post
     * @param showProgress whether the progress bar is shown while the request runs
     */
    public void requestToServer(String url, final int api, HashMap<String, String> form, boolean showProgress) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            body.add(field.getKey(), field.getValue());
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        SharedPreferencesUtilities preferences = new SharedPreferencesUtilities(context);
        if (!preferences.getString(SharedPreferencesUtilities.TOKEN).equals("")) {
            request.header("Authorization", preferences.getToken());
        }

        final GeneralUtilities generalUtilities = showProgress ? new GeneralUtilities(context) : null;
        if (generalUtilities != null) {
            generalUtilities.startProgressBar();
        }
        call = CLIENT.newCall(request.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (generalUtilities != null) {
                    generalUtilities.stopProgressBar();
                }
                // A cancelled request was given up on purpose; nobody waits for it.
                if (!call.isCanceled()) {
                    webServiceListener.onRequestFailure(e, api);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (generalUtilities != null) {
                    generalUtilities.stopProgressBar();
                }
                webServiceListener.onRequestCompleted(body, api);
            }
        });
    }

    /**
     * Cancels the request in flight, if any; its listener hears nothing more.
     */
    public void cancelRequest() {
        if (call != null) {
            call.cancel();
        }
    }
}
