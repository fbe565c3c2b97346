/*
 * Lets a user change the server address the app uses. setup creates a ContinuousTouchListener with
 * the view and a count of 8, and its completion callback opens a password dialog. A correct
 * password replaces that dialog with a second one asking for an address. A valid address wipes the
 * local database and shared preferences, stores the address under the key "api" ending in a slash,
 * and restarts the app at SplashActivity as a fresh task. openDialog builds both dialogs, and the
 * button label it is given decides which step it serves.
 */
package in.alnovo.vota.dealer.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.SplashActivity;
import in.alnovo.vota.dealer.custom.ContinuousTouchListener;
import in.alnovo.vota.dealer.sqlite.DatabaseHandler;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

public class ApiManager {

    private static final String PASSWORD = "<PASSWORD>";
    /**
     * These labels are both the positive button's text and the mode switch: ACTION_NEXT asks for
     * the password, ACTION_DONE for the address.
     */
    public static final String ACTION_NEXT = "Next";
    public static final String ACTION_DONE = "Done";

    private Context context;
    private View view;

    public ApiManager(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /***
     * Configure touch listener
     */
    public void setup() {
        new ContinuousTouchListener(8, view) {
            @Override
            public void onTouchesCompleted(View view , int count) {
                // Any exception while building or showing the dialog is printed instead of passed
                // back into the touch callback.
                try {
                    openDialog("Please Enter Password", ACTION_NEXT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void openDialog(final String hint, final String button) {
        // create text input layout for password
        final TextInputLayout inputLayout = new TextInputLayout(context);
        inputLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // create password field
        final AppCompatEditText field = new AppCompatEditText(context);
        field.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        field.setHint(hint);
        // Password mode starts empty with masked input; address mode starts with a URL scheme
        // prefix and uses the URI keyboard.
        field.append(button.equals(ACTION_NEXT)? "":"http://");
        field.setInputType(button.equals(ACTION_NEXT)? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI));
        // Wrapping the field in a TextInputLayout is what lets setError show messages under it.
        inputLayout.addView(field);

        // sets up alert layout
        LinearLayout layout = new LinearLayout(context);
        layout.addView(inputLayout);
        // setPadding takes raw pixels, so this spacing does not scale with screen density.
        layout.setPadding(40, 30, 40, 20);
        layout.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

        // fetch currently configured api
        String api = "Currently app has been configured on "
                + new SharedPreferencesUtilities(context).getApiEndPoint();

        // creates alert with provided details
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setPositiveButton(button, null)
                .setNegativeButton("Cancel", null)
                .setView(layout)
                .setCancelable(false)
                .setMessage(api)
                .create();
        // The positive button gets its listener only after show(), because getButton returns it
        // only once the dialog is shown; a listener set this way does not dismiss the dialog by
        // itself, so a wrong entry keeps it open for another try.
        dialog.show();


        // provides action to positive button
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // if button represents action next
                if (button.equals(ACTION_NEXT)) {
                    // The entry is trimmed, so leading or trailing spaces do not cause a mismatch.
                    if (field.getText().toString().trim().equals(PASSWORD)) {
                        dialog.dismiss();
                        // The address step is a new dialog from this same method, built after the
                        // first is dismissed.
                        openDialog("Please Enter Api Url", ACTION_DONE);
                    } else {
                        // Selecting all lets the next keystroke replace the rejected text.
                        field.selectAll();
                        inputLayout.setError("Incorrect Password! Please try again");
                    }
                } else {
                    // fetch api endpoint from user
                    String url = field.getText().toString().trim();
                    // check if it a valid url
                    if (Patterns.WEB_URL.matcher(url).matches()) {
                        // dismiss dialog
                        dialog.dismiss();

                        // initialize preferences
                        SharedPreferencesUtilities utilities = new SharedPreferencesUtilities(ApiManager.this.context);

                        // clear database
                        new DatabaseHandler(ApiManager.this.context).clearDatabase();

                        // clear shared preferences
                        utilities.clearPreferences();

                        // save api endpoint
                        if (url.charAt(url.length() - 1) != '/')
                            url += "/";
                        // clearPreferences ran just before, so saving after it keeps the new
                        // address from being wiped with the rest. The URL matcher guarantees a
                        // non-empty string, so checking the last character is safe: an entry
                        // ending in "/api" is saved ending in "/api/".
                        utilities.setValue("api", url);

                        // restart activity
                        Intent intent = new Intent(context, SplashActivity.class);
                        ComponentName cn = intent.getComponent();
                        // The restart intent clears the current task and makes SplashActivity its
                        // root, so no screen from before the change stays on the back stack.
                        context.startActivity(IntentCompat.makeRestartActivityTask(cn));
                    } else {
                        // not a valid url
                        field.selectAll();
                        // Selection and error mirror the password step, and the dialog stays open.
                        inputLayout.setError("It doesn't seem a web address! Please try again");
                    }
                }
            }
        });
    }

}
