package in.alnovo.vota.dealer.controller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import in.alnovo.vota.dealer.model.WebService;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by the token alarm: asks the server for a new access token with the device alias and
 * PIN, and stores it for the requests that follow. Before login there is nothing to ask with.
 */
public class TokenService extends Service implements WebServiceListener {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferencesUtilities preferences = new SharedPreferencesUtilities(this);
        String deviceAlias = preferences.getString(SharedPreferencesUtilities.DEVICE_ALIAS);
        String pin = preferences.getString(SharedPreferencesUtilities.PIN);
        if (deviceAlias.equals("") || pin.equals("")) {
            stopSelf();
        } else {
            HashMap<String, String> form = new HashMap<>();
            form.put("grant_type", "password");
            form.put("username", deviceAlias);
            form.put("password", pin);
            WebServiceHandler webServiceHandler = new WebServiceHandler(this);
            webServiceHandler.webServiceListener = this;
            webServiceHandler.requestToServer(preferences.getApiEndPoint() + "Token", WebService.TOKEN, form, false);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onRequestCompleted(String response, int api) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            new SharedPreferencesUtilities(this).setToken(jsonObject.getString("token_type"), jsonObject.getString("access_token"), jsonObject.getString("expires_in"));
        } catch (JSONException e) {
            // A refused request (wrong PIN, say) has no token; the old one stays.
            e.printStackTrace();
        }
        stopSelf();
    }

    @Override
    public void onRequestFailure(IOException e, int api) {
        e.printStackTrace();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
