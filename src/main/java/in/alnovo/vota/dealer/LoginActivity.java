/*
 * Logs a dealer in across two pages of a ViewFlipper. The first page sends the license number with
 * the device IMEI and GCM registration id to Api/Authorization. The second sends the PIN together
 * with the deviceAlias that the server returned. Preferences carry the state between steps and
 * between launches: "imeiNumber", "gcmId", "license", "pin", "logout", "termsAndConditions" and
 * the user fields saved through storeUsersInformation. GCM registration starts shortly after each
 * resume when no id is stored, and the broadcast from GCMIntentService stops the progress bar.
 * Whenever a PIN is stored and "logout" is false, logInIfUserExist opens MainActivity and finishes
 * this screen, both at creation and after a successful PIN check.
 */
package in.alnovo.vota.dealer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.alnovo.vota.dealer.controller.ApiManager;
import in.alnovo.vota.dealer.controller.WebServiceHandler;
import in.alnovo.vota.dealer.controller.WebServiceListener;
import in.alnovo.vota.dealer.model.AppConstants;
import in.alnovo.vota.dealer.model.WebService;
import in.alnovo.vota.dealer.util.GeneralUtilities;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

import java.io.IOException;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-step login on a ViewFlipper: license number first, then PIN. The request codes
 * WebService.AUTHORIZATION and WebService.PIN_NUMBER route the server responses in
 * onRequestCompleted.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, WebServiceListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request code that onRequestPermissionsResult matches against; it only has to agree with the
     * value passed in requestImei.
     */
    private static final int REQUEST_IMEI_PERMISSION = 786;

    private GeneralUtilities generalUtilities;
    private SharedPreferencesUtilities sharedPreferencesUtilities;
    private AppCompatEditText editLicenseNum;
    private AppCompatEditText editPinTypeNum;


    private ViewFlipper viewFlipper;
    /**
     * Delivers responses to onRequestCompleted and onRequestFailure through its webServiceListener
     * field; any request in flight is cancelled in onDestroy.
     */
    private WebServiceHandler webServiceHandler;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver gcmReceiver;
    private Tracker mTracker;

    /**
     * Call back method called when permission is granted by uses.
     * @param requestCode : Integer represent user requested code.
     * @param permissions : Array of user granted or denied permissions.
     * @param grantResults : Array of integer which contains state of permission.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only READ_PHONE_STATE is requested, so grantResults[0] is its result. An empty array
        // from an interrupted request, or a denial, leaves "imeiNumber" unset, and
        // registerLicenseNumber will ask again.
        if (requestCode == REQUEST_IMEI_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String imei = generalUtilities.getDeviceImei();
            sharedPreferencesUtilities.setValue("imeiNumber", imei);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        generalUtilities = new GeneralUtilities(this);
        webServiceHandler = new WebServiceHandler(this);
        // The listener is set before any request is made here, so every response is routed to this
        // activity's callbacks.
        webServiceHandler.webServiceListener = this;
        sharedPreferencesUtilities = new SharedPreferencesUtilities(this);

        // Obtain the shared Tracker instance.
        mTracker = ((VotaDealer) getApplication()).getDefaultTracker();

        // The acceptance flag is set to true on every creation, so the btnNext check passes and
        // showTermsAndConditionDialog returns without showing its dialog.
        sharedPreferencesUtilities.setValue("termsAndConditions", true);

        // Views must be looked up before the receiver, onClick or logInIfUserExist use them; this
        // call also starts the IMEI permission request.
        initializeAllElements();

        // When GCM registration finishes, hide the progress bar and show the terms dialog.
        gcmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                generalUtilities.stopProgressBar();
                showTermsAndConditionDialog();
            }
        };
        // Listens for the one action GCMIntentService sends on both success and error, so the
        // progress bar started in setupGcmRegistrationId is stopped in either case.
        registerReceiver(gcmReceiver, new IntentFilter(GCMIntentService.GCM_DEVICE_ID_BROADCAST));

        new ApiManager(this, findViewById(R.id.imgLogo)).setup();
        // A user with a stored PIN who has not logged out goes straight to MainActivity, and this
        // activity finishes before showing its form.
        logInIfUserExist();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Waits 500 ms, with 100 ms ticks that do nothing, before trying GCM registration. This
        // happens on every resume, but setupGcmRegistrationId does nothing once an id is stored.
        new CountDownTimer(500, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                setupGcmRegistrationId();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; the handler is also told to cancel any
        // request still running.
        unregisterReceiver(gcmReceiver);
        webServiceHandler.cancelRequest();
    }

    /**
     * Initializing all elements
     */
    private void initializeAllElements() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        editLicenseNum = (AppCompatEditText) findViewById(R.id.editLicenseNum);
        editPinTypeNum = (AppCompatEditText) findViewById(R.id.editPinTypeNum);

        generalUtilities.setBold(findViewById(R.id.txtNext));
        generalUtilities.setBold(findViewById(R.id.txtLogin));

        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtConfig)).setTextColor(Color.WHITE);
        // On Android M and above this only asks for the permission; the IMEI is then saved later,
        // in onRequestPermissionsResult.
        requestImei();

        TextView tv_terms = (TextView) findViewById(R.id.txt_terms_and_condition);
        String message = "By login, you agree to our Terms and Privacy Policy";
        SpannableString spannableString = new SpannableString(message);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // Both spans run from the first index of "Terms and Privacy Policy" to the end of the
        // message; that phrase ends the message, so the range covers exactly the phrase.
        spannableString.setSpan(boldSpan, message.indexOf("Terms and Privacy Policy"), message.length(), 0);
        URLSpan urlSpan = new URLSpan("http://playstore.example/");
        spannableString.setSpan(urlSpan, message.indexOf("Terms and Privacy Policy"), message.length(), 0);
        // Without LinkMovementMethod, taps on the URLSpan would not open the link.
        tv_terms.setMovementMethod(LinkMovementMethod.getInstance());
        tv_terms.setText(spannableString);
    }

    private void requestImei() {
        // Runtime permission requests exist only from API 23; older versions grant the permission
        // at install, so the IMEI is read and stored directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_IMEI_PERMISSION);
        else
            sharedPreferencesUtilities.setValue("imeiNumber", generalUtilities.getDeviceImei());
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                // Checks run in order: terms accepted, license not blank, then either resume a
                // logged-out session or register with the server. Each failed check stops the flow
                // with its own message.
                if (sharedPreferencesUtilities.getBoolean("termsAndConditions")) {
                    if (!editLicenseNum.getText().toString().trim().equals("")) {
                        // A user who logged out and re-enters the same license goes to
                        // MainActivity without the server or the PIN step. The compare with the
                        // stored "license" is exact and case-sensitive. "logout" is cleared so
                        // logInIfUserExist lets the user through on later launches.
                        if (sharedPreferencesUtilities.getBoolean("logout") && editLicenseNum.getText().toString().equals(sharedPreferencesUtilities.getString("license"))) {
                            sharedPreferencesUtilities.setValue("logout", false);
                            startActivity(new Intent(this, MainActivity.class));
                            finish();
                        } else {
                            // Registration needs a GCM id; when none is stored yet, an alert is
                            // shown and GCM registration is retried instead of sending the
                            // request.
                            if (!sharedPreferencesUtilities.getString("gcmId").equals("")) {
                                registerLicenseNumber();
                            } else {
                                generalUtilities.showAlertDialog("Network Error", getResources().getString(R.string.gcm_error));
                                setupGcmRegistrationId();
                            }
                        }
                    } else {
                        setValidationError(findViewById(R.id.txtInputLayoutLicenseNum), getResources().getString(R.string.license_error));
                    }
                } else {
                    showTermsAndConditionDialog();
                }
                break;

            case R.id.imgBack:
                // Back returns from the PIN page to the license page, sliding in the opposite
                // direction to the forward transition in onRequestCompleted.
                viewFlipper.setInAnimation(this, R.anim.slide_in_from_left);
                viewFlipper.setOutAnimation(this, R.anim.slide_out_to_right);
                viewFlipper.showPrevious();
                break;

            case R.id.btnLogin:
                // A PIN needs at least 4 characters: "123" shows the empty-PIN error and refocuses
                // the field, while "1234" is sent to verifyPinNumber.
                if (!editPinTypeNum.getText().toString().equals("") && editPinTypeNum.getText().toString().length() >= 4) {
                    verifyPinNumber();
                } else {
                    setValidationError(findViewById(R.id.txtInputLayoutPinNum), getResources().getString(R.string.empty_pin_error));
                    editPinTypeNum.requestFocus();
                }
                break;
        }
    }

    /**
     * Register device and license number simultaneously on the server
     */
    private void registerLicenseNumber() {
        // Without a stored IMEI nothing is sent; the permission is requested again instead, and
        // the user has to press Next again after granting it.
        if (!sharedPreferencesUtilities.getString("imeiNumber").equals("")) {
            if (generalUtilities.isConnected()) {
                HashMap<String, String> hashMap = new HashMap<>();
                // The license is uppercased only in this request; the "license" preference saved
                // after success keeps the text exactly as typed.
                hashMap.put("RegistrationNo", editLicenseNum.getText().toString().toUpperCase());
                hashMap.put("Imei", sharedPreferencesUtilities.getString("imeiNumber"));
                hashMap.put("DeviceGcmId", sharedPreferencesUtilities.getString("gcmId"));
                // The response comes back to onRequestCompleted with WebService.AUTHORIZATION as
                // its code.
                webServiceHandler.requestToServer(sharedPreferencesUtilities.getApiEndPoint() + "Api/Authorization", WebService.AUTHORIZATION, hashMap, true);
            } else {
                generalUtilities.showAlertDialog("Oh No!", getResources().getString(R.string.internet_error),R.drawable.ic_socket_timeout,false);
            }
        } else {
            requestImei();
        }
    }

    /**
     * Verify application user with given pin number
     */
    private void verifyPinNumber() {
        // When offline this returns without any message, while registerLicenseNumber shows an
        // alert in the same case.
        if (generalUtilities.isConnected()) {
            HashMap<String, String> hashMap = new HashMap<>();
            // deviceAlias comes from the successful license step, which is the only path here that
            // advances the flipper to the PIN page.
            hashMap.put("DeviceAlias", sharedPreferencesUtilities.getString("deviceAlias"));
            hashMap.put("DevicePin", editPinTypeNum.getText().toString());
            webServiceHandler.requestToServer(sharedPreferencesUtilities.getApiEndPoint() + "Api/Authorization?Pin=YOUR_API_PIN", WebService.PIN_NUMBER, hashMap, true);
        }
    }

    private void setValidationError(final View view, final String errorMessage) {
        // Posted to the UI thread so it can be called from any thread, including the response
        // callback in onRequestCompleted.
        runOnUiThread(new Runnable() {
            public void run() {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // A 100 ms vibration goes with the error; the view passed in must be a
                // TextInputLayout, or the casts below fail.
                vibrator.vibrate(100);
                ((TextInputLayout) view).setErrorEnabled(true);
                ((TextInputLayout) view).setError(errorMessage);
            }
        });
    }

    public void onRequestCompleted(String response, int called) {
        if (called == WebService.AUTHORIZATION) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Success needs status "1" and a deviceAlias other than the text "null", which is
                // what org.json's getString returns for a JSON null.
                if (jsonObject.getString("status").equals("1") && !jsonObject.getString("deviceAlias").equals("null")) {
                    // The server's userType must match this app's R.string.user_type, ignoring
                    // case. Any other user type is shown as a license error on the first page.
                    if (jsonObject.getString("userType").equalsIgnoreCase(getString(R.string.user_type))) {
                        HashMap<String, String> usersInfo = new HashMap<>();
                        // Every getString here throws JSONException when its field is missing. All
                        // of them run before anything is saved, so a missing field stores nothing
                        // and the page does not advance.
                        usersInfo.put("token", jsonObject.getString("token"));
                        usersInfo.put("deviceAlias", jsonObject.getString("deviceAlias"));
                        usersInfo.put("applicationUser", jsonObject.getString("applicationUser"));
                        // alias and deviceId are stored as empty strings, and objectId takes the
                        // server's userCode value.
                        usersInfo.put("alias", "");
                        usersInfo.put("userType", jsonObject.getString("userType"));
                        usersInfo.put("objectId", jsonObject.getString("userCode"));
                        usersInfo.put("contactNumber1", jsonObject.getString("contactNumber1"));
                        usersInfo.put("contactNumber2", jsonObject.getString("contactNumber2"));
                        usersInfo.put("city", jsonObject.getString("city"));
                        usersInfo.put("state", jsonObject.getString("state"));
                        usersInfo.put("managerName", jsonObject.getString("managerName"));
                        usersInfo.put("address", jsonObject.getString("address"));
                        usersInfo.put("deviceId", "");
                        sharedPreferencesUtilities.setValue("license", editLicenseNum.getText().toString());
                        sharedPreferencesUtilities.storeUsersInformation(usersInfo);

                        // Hooray! For successful validation we change the state of view flipper
                        runOnUiThread(new Runnable() {
                            @SuppressLint("SetTextI18n")
                            public void run() {
                                viewFlipper.setInAnimation(LoginActivity.this, R.anim.slide_in_from_right);
                                viewFlipper.setOutAnimation(LoginActivity.this, R.anim.slide_out_to_left);
                                // Moves to the PIN page and fills in the license and IMEI labels;
                                // the IMEI is shown in a monospace font loaded from assets.
                                viewFlipper.showNext();
                                ((TextView) findViewById(R.id.txtLicenseNo)).setText("V-Code " + editLicenseNum.getText().toString());
                                TextView txtImei = (TextView) findViewById(R.id.txtImei);
                                txtImei.setText("IMEI " + sharedPreferencesUtilities.getString("imeiNumber"));
                                txtImei.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/courier.ttf"));

                            }
                        });
                    } else {
                        setValidationError(findViewById(R.id.txtInputLayoutLicenseNum), getResources().getString(R.string.license_error));
                    }
                } else {
                    // The alert text comes from the response's "message" field; if that field is
                    // missing, the JSONException is caught below and no alert appears.
                    generalUtilities.showAlertDialog("Request Cancelled", new JSONObject(response).getString("message"));
                }
            } catch (JSONException jsonError) {
                jsonError.printStackTrace();
            }
        } else if (called == WebService.PIN_NUMBER) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // On success the PIN is stored and "logout" is cleared; these are exactly the two
                // values logInIfUserExist checks before opening MainActivity.
                if (jsonObject.getString("status").equals("1")) {
                    sharedPreferencesUtilities.setValue("pin", editPinTypeNum.getText().toString());
                    sharedPreferencesUtilities.setValue("logout", false);
                    mTracker.setScreenName("User Login");
                    // Custom dimensions 1 to 4 send the time zone name, IMEI, phone line number
                    // and license along with the login screen view.
                    mTracker.set("&cd1", TimeZone.getDefault().getDisplayName());
                    mTracker.set("&cd2", sharedPreferencesUtilities.getString("imeiNumber"));
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    mTracker.set("&cd3", tm.getLine1Number());
                    mTracker.set("&cd4", sharedPreferencesUtilities.getString("license"));
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    logInIfUserExist();
                } else {
                    generalUtilities.showAlertDialog("Request Cancelled", new JSONObject(response).getString("message"));
                }
            } catch (Exception otherError) {
                // Catches every Exception, so a failure in the analytics calls is only logged; by
                // that point "pin" and "logout" have already been saved.
                otherError.printStackTrace();
            }
        }
    }

    public void onRequestFailure(IOException requestError, int called) {
        // Both request codes get the same alert; the called code is not used here.
        requestError.printStackTrace();
        generalUtilities.showAlertDialog("Error", getResources().getString(R.string.request_failure));
    }

    private void logInIfUserExist() {
        // Both conditions are needed. A user who logged out keeps a stored PIN but stays on this
        // screen, and can get back in through the license shortcut in onClick.
        if (!sharedPreferencesUtilities.getString("pin").equals("") && !sharedPreferencesUtilities.getBoolean("logout")) {
            Log.e("GCM_ID", sharedPreferencesUtilities.getString("gcmId"));
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Method setupGcmRegistrationId :
     * registers with GCM when connected and no registration id is stored yet;
     * the result is delivered as a broadcast.
     */
    private void setupGcmRegistrationId() {
        // Runs only when online and no id is stored. GCMRegistrar.checkDevice and checkManifest
        // throw if the device or the manifest cannot use GCM.
        if (generalUtilities.isConnected() && sharedPreferencesUtilities.getString("gcmId").equals("")) {
            generalUtilities.startProgressBar();
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            // Unregisters before registering again, so any earlier registration is dropped and the
            // new id arrives in GCMIntentService.onRegistered.
            GCMRegistrar.unregister(this);
            GCMRegistrar.register(this, AppConstants.GCM_SENDER_ID);
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void showTermsAndConditionDialog() {
        // The dialog appears only while the flag is false. Accept sets it to true; Cancel leaves
        // it false, so the next press of btnNext shows the dialog again.
        if (!sharedPreferencesUtilities.getBoolean("termsAndConditions")) {
            String termsAndCondition = "file:///android_asset/policy.html";
            WebView webViewTermsAndCondition = new WebView(this);

            webViewTermsAndCondition.setBackgroundColor(Color.TRANSPARENT);
            webViewTermsAndCondition.getSettings().setJavaScriptEnabled(true);
            webViewTermsAndCondition.loadUrl(termsAndCondition);
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogPrivacyPolicy).setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sharedPreferencesUtilities.setValue("termsAndConditions", true);
                }
            })
                    .setNegativeButton("Cancel", null)
                    .setView(webViewTermsAndCondition)
                    .setTitle("Terms & Conditions")
                    .setCancelable(false)
                    .create();
            // The dialog is built as not cancelable, so the user must choose Accept or Cancel to
            // dismiss it.
            dialog.show();
        }
    }
}
