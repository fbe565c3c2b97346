/*
 * Shows the settings screen, tints its option icons with the primary color and reports a screen
 * view to analytics on each resume. Of the four clickable rows, only reset does any work. After
 * confirmation it logs an analytics event, clears the local database and the stored preferences,
 * and restarts the app at SplashActivity in a fresh task. The organisation, terms and
 * change-password rows only show a "not available" alert.
 */
package in.alnovo.vota.dealer;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.alnovo.vota.dealer.sqlite.DatabaseHandler;
import in.alnovo.vota.dealer.util.GeneralUtilities;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared analytics tracker taken from the application in onCreate; used for the screen view in
     * onResume and for the reset event.
     */
    private Tracker mTracker;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Shows the up arrow in the action bar; taps on it arrive as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ((ImageView) findViewById(R.id.imgNotification)).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        ((ImageView) findViewById(R.id.imgPinNumber)).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        ((ImageView) findViewById(R.id.imgOrganization)).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        ((ImageView) findViewById(R.id.imgTerms)).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        ((ImageView) findViewById(R.id.imgReset)).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        TextView txtPersonalization = (TextView) findViewById(R.id.txtPersonalization);
        txtPersonalization.setTypeface(txtPersonalization.getTypeface(), Typeface.BOLD);
        TextView txtAbout = (TextView) findViewById(R.id.txtAbout);
        // Takes txtPersonalization's typeface as the base, so both section headings are bold on
        // the same face.
        txtAbout.setTypeface(txtPersonalization.getTypeface(), Typeface.BOLD);
        findViewById(R.id.layoutReset).setOnClickListener(this);
        findViewById(R.id.layoutOrganisation).setOnClickListener(this);
        findViewById(R.id.layoutChangePassword).setOnClickListener(this);
        findViewById(R.id.layoutTerms).setOnClickListener(this);
        // Obtain the shared Tracker instance.
        mTracker = ((VotaDealer) getApplication()).getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume rather than only at creation, so each return to this screen counts
        // as another view.
        mTracker.setScreenName("Settings");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like the back button; the call then still falls through to the
                // superclass.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutReset:
                // The positive button is labeled CANCEL and does nothing. The reset itself sits on
                // the negative button, labeled CONFIRM.
                new AlertDialog.Builder(this, R.style.AlertDialogCustom).setTitle("Warning!").setMessage(getResources().getString(R.string.reset_alert)).setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setNegativeButton("CONFIRM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The reset event is sent before any local data is cleared.
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Option Menu").setAction("Resetting Application").build());
                        // Clear stored data and preference settings
                        DatabaseHandler databaseHandler = new DatabaseHandler(SettingsActivity.this);
                        // Clears the database and then the preferences, using new helper instances
                        // bound to this activity.
                        databaseHandler.clearDatabase();
                        SharedPreferencesUtilities sharedPreferencesUtilities = new SharedPreferencesUtilities(SettingsActivity.this);
                        sharedPreferencesUtilities.clearPreferences();

                        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                        ComponentName cn = intent.getComponent();
                        // makeRestartActivityTask builds an intent that clears the current task
                        // and starts SplashActivity as its new root, so no screen from the old
                        // session stays on the back stack.
                        Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
                        startActivity(mainIntent);
                    }
                }).show();
                break;

            case R.id.layoutOrganisation:
                // This row, like terms and change password below it, only shows an alert and
                // changes nothing.
                new GeneralUtilities(this).showAlertDialog("Oops!", "This option is not available at the moment.");
                break;

            case R.id.layoutTerms:
                new GeneralUtilities(this).showAlertDialog("Oops!", "This option is not available at the moment.");
                break;

            case R.id.layoutChangePassword:
                new GeneralUtilities(this).showAlertDialog("Oops!", "This operation is not available at the moment.");
                break;
        }
    }
}
