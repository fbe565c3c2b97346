/*
 * Wraps one Context in helpers for common screen tasks: network checks, screen size, alert
 * dialogs, a progress popup, keyboard hiding, action bar setup, bold text and string formatting.
 * Most instance methods cast the Context to Activity or AppCompatActivity, so the object must be
 * built from an Activity for them to work. Dialogs and progress dismissal are posted with
 * runOnUiThread, so callers may use them from background threads. startProgressBar and
 * stopProgressBar share the popupWindow field: start replaces any current popup and stop dismisses
 * whichever popup start stored last.
 */
package in.alnovo.vota.dealer.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.fragment.ViewPagerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * General utility class for displaying loading indicator (PopupWindow), alert dialogs,
 * changing font-width, know the internet connectivity, getting device IMEI number, etc.
 */
public class GeneralUtilities {

    /**
     * Current progress popup; set by startProgressBar and read by stopProgressBar, null until the
     * first start.
     */
    private PopupWindow popupWindow;
    private Context context;

    public GeneralUtilities(Context context) {
        this.context = context;
    }

    /**
     * Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or a
     * null network array gives false.
     */
    public Boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfoArray = connectivityManager.getAllNetworkInfo();

            if (netInfoArray != null) {
                for (NetworkInfo netInfo : netInfoArray) {
                    if (netInfo.getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Requires the Context to be an Activity because the display comes from its WindowManager; the
     * value is in pixels.
     */
    public int getScreenWidth() {
        int width;
        Point size = new Point();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // Display.getSize only exists from HONEYCOMB_MR2 (API 13), so older devices fall back to
        // the deprecated getWidth.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = display.getWidth();
        } else {
            display.getSize(size);
            width = size.x;
        }
        return width;
    }

    /**
     * Same approach as getScreenWidth, taking the y size of the default display.
     */
    public int getScreenHeight() {
        int height;
        Point size = new Point();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            height = display.getHeight();
        } else {
            display.getSize(size);
            height = size.y;
        }
        return height;
    }

    /**
     * Gives a view's bounds in screen coordinates, for example a view at (10, 20) sized 100x50
     * yields left 10, top 20, right 110, bottom 70; returns null for a null view.
     */
    public static Rect locateView(View noDataView) {
        int loc_int[] = new int[2];
        if (noDataView == null) {
            return null;
        }
        // A NullPointerException while reading the location is turned into a null result instead
        // of propagating.
        try {
            noDataView.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }

        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + noDataView.getWidth();
        location.bottom = location.top + noDataView.getHeight();
        return location;
    }

    /**
     * Reads the device id from TelephonyManager, which requires the READ_PHONE_STATE permission to
     * be granted.
     */
    public String getDeviceImei() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Posts a plain title/message dialog to the UI thread; its OK button has no listener code, so
     * pressing it only closes the dialog.
     */
    @SuppressWarnings("WrongConstant")
    public void showAlertDialog(final String title, final String message) {
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The context is checked again when the posted runnable actually runs on the
                    // UI thread.
                    if (context != null) {
                        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();
                    }
                }
            });
        }
    }

    /**
     * Builds a custom dialog view from an image, a title and a message, then shows it on the UI
     * thread; the dialog is not cancelable, so only OK closes it.
     */
    @SuppressWarnings("WrongConstant")
    public void showAlertDialog(final String title, final String message, final int image, final boolean close) {
        ImageView imgIcon = new ImageView(context);
        imgIcon.setImageResource(image);
        // The icon is given a fixed 400x200 pixel size regardless of the drawable.
        imgIcon.setLayoutParams(new ActionBar.LayoutParams(400, 200));
        TextView txtTitle = new TextView(context);
        txtTitle.setText(title);
        txtTitle.setPadding(0,10,0,0);
        txtTitle.setTextSize(20);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTypeface(txtTitle.getTypeface(), Typeface.BOLD);
        txtTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

        TextView txtMessage = new TextView(context);
        txtMessage.setText(message);
        txtMessage.setTextSize(15);
        txtMessage.setTextColor(Color.parseColor("#808080"));

        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(imgIcon);
        linearLayout.addView(txtTitle);
        linearLayout.addView(txtMessage);
        linearLayout.setPadding(40,30,40,20);
        // The three views are stacked vertically in this order: icon, centred bold title in the
        // primary colour, then grey message text.
        linearLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

        // The views above are built on the calling thread; only the dialog itself is created and
        // shown inside runOnUiThread.
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                                .setView(linearLayout)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // When close is true, OK also sends a back press to the
                                        // Activity, which usually closes the current screen after
                                        // the dialog.
                                        if (close) {
                                            if (context != null) {
                                                ((Activity) context).onBackPressed();
                                            }
                                        }
                                    }
                                }).show();
                    }
                }
            });
        }
    }


    /**
     * Formats the current moment as day, English three-letter month, four-digit year and 24-hour
     * time; Locale.ENGLISH keeps the month name English on any device locale.
     */
    @SuppressWarnings("WrongConstant")
    public static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        return simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
    }

    /**
     * Requires the Context to be an AppCompatActivity; the hide request is posted to the UI
     * thread.
     */
    public void hideKeyboard() {
        final AppCompatActivity context = (AppCompatActivity) this.context;
        context.runOnUiThread(new Runnable() {
            public void run() {
                // Without a focused view there is no window token to pass, so nothing is done.
                if (context.getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    /**
     * Returns true only when Play Services reports SUCCESS; every other result returns false,
     * whether or not a dialog is shown.
     */
    public boolean checkPlayServices() {
        boolean status = true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            // Resolvable errors show the Google-provided error dialog with request code 9000;
            // other errors are only logged.
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog((AppCompatActivity) context, result, 9000).show();
            } else {
                Log.i("GeneralUtils", "Play Services Not Found.");
            }

            status = false;
        }

        return status;
    }

    /**
     * Inflates the progress layout and shows it centred in a focusable, wrap-content PopupWindow;
     * any exception is printed rather than thrown.
     */
    public void startProgressBar() {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_progressbar, null);
            // A bar still showing from an earlier start would be out of reach once replaced.
            if (this.popupWindow != null)
                this.popupWindow.dismiss();
            // The popup is focusable (last argument true), so it takes touch focus while it is
            // shown.
            this.popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            CircleProgressBar progressBar = (CircleProgressBar) layout.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            // The circle progress bar cycles through green, orange and red.
            progressBar.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
            this.popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no popup was started or it is no longer showing; dismissal is posted to
     * the UI thread, and only when the Context is an Activity.
     */
    public void stopProgressBar() {
        try {
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires an AppCompatActivity with a support action bar; it enables the home/up button and
     * sets the title.
     */
    public void setUpActionBar(Fragment fragment, String title) {
        AppCompatActivity activity = (AppCompatActivity) context;
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.setTitle(title);

        // ViewPagerFragment screens show the app logo as the home indicator; all other fragments
        // get the white back arrow.
        if(fragment instanceof ViewPagerFragment) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_hourse_logo);
        }
        else {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white_24dp);
        }
    }

    /**
     * Walks the view tree depth-first: nested ViewGroups are recursed into and every TextView
     * leaf, including subclasses such as Button or EditText, is made bold.
     */
    public void boldAllChildViews(ViewGroup viewGroup) {
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                boldAllChildViews((ViewGroup) child);
            } else if (child instanceof TextView && child != null) {
                setBold(child);
            }
        }
    }

    /**
     * The view must be a TextView; the existing typeface family is kept and only the bold style is
     * added.
     */
    public void setBold(View view) {
        TextView tv = (TextView) view;
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
    }

    // Capitalises the first letter and every letter after an underscore, turning underscores into spaces.
    public String toTitleCase(String str) {
        // Leading and trailing whitespace is trimmed before the first character is upper-cased.
        StringBuilder s = new StringBuilder(str.trim());
        s.setCharAt(0, String.valueOf(s.charAt(0)).toUpperCase().charAt(0));
        // Example: "vehicle_billed" becomes "Vehicle_billed", then at index 7 the 'b' after '_' is
        // upper-cased and the '_' becomes a space, giving "Vehicle Billed".
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '_') {
                s.setCharAt(i + 1, String.valueOf(s.charAt(i + 1)).toUpperCase().charAt(0));
                s.setCharAt(i, ' ');
            }

        }
        return s.toString();
    }

    /**
     * Removes at most one ch from each end, for example trimChar(",a,", ',') gives "a"; inner
     * occurrences are kept.
     */
    public String trimChar(String value, char ch) {
        if (value.charAt(0) == ch) {
            value = value.substring(1);
        }
        // The emptiness check covers input that was only ch, such as ",", which is already empty
        // after the first removal.
        if (!value.isEmpty() && value.charAt(value.length() - 1) == ch) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Maps the current Calendar month to an upper-case three-letter abbreviation, for example
     * MARCH to "MAR".
     */
    public String getCurrentMonth() {
        String month;
        switch (Calendar.getInstance().get(Calendar.MONTH)) {
            case Calendar.JANUARY:
                month = "JAN";
                break;

            case Calendar.FEBRUARY:
                month = "FEB";
                break;

            case Calendar.MARCH:
                month = "MAR";
                break;

            case Calendar.APRIL:
                month = "APR";
                break;

            case Calendar.MAY:
                month = "MAY";
                break;

            case Calendar.JUNE:
                month = "JUN";
                break;

            case Calendar.JULY:
                month = "JUL";
                break;

            case Calendar.AUGUST:
                month = "AUG";
                break;

            case Calendar.SEPTEMBER:
                month = "SEP";
                break;

            case Calendar.OCTOBER:
                month = "OCT";
                break;

            case Calendar.NOVEMBER:
                month = "NOV";
                break;

            case Calendar.DECEMBER:
                month = "DEC";
                break;

            // Any value outside the twelve month constants yields an empty string.
            default:
                month = "";
                break;
        }

        return month;
    }
}
