/*
 * On first creation it adds the tab fragment to main_container and passes on the intent's "GCM"
 * flag. The inflated menu is kept in a field so onBackPressed can reach the search view. The Wi-Fi
 * icon is re-tinted from the connection state each time the menu is prepared. Logout records an
 * analytics event, stores a "logout" flag and replaces this screen with the login screen.
 */
package in.alnovo.vota.dealer;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.alnovo.vota.dealer.fragment.HomeFragment;
import in.alnovo.vota.dealer.fragment.ViewPagerFragment;
import in.alnovo.vota.dealer.util.GeneralUtilities;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

/**
 * Holds the screens of a logged-in dealer in {@code main_container}, starting with the dashboard
 * and notifications tabs, and the options menu that those screens adjust.
 */
public class MainActivity extends AppCompatActivity {
    private Tracker mTracker;
    /**
     * Set by onCreateOptionsMenu and null until the menu exists, so onBackPressed checks for null
     * before using it.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTracker = ((VotaDealer) getApplication()).getDefaultTracker();

        // Only on first creation, because after a recreation the fragment manager restores the
        // fragment itself, and adding it again would put a second copy in the container.
        if (savedInstanceState == null) {
            // Opened from a push notification, the notifications tab comes first.
            Bundle bundle = new Bundle();
            // An intent without the extra gives false, so the pager stays on its first page, the
            // Dashboard tab.
            bundle.putBoolean("GCM", getIntent().getBooleanExtra("GCM", false));
            ViewPagerFragment fragment = new ViewPagerFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // White while online, dark while offline.
        int color = new GeneralUtilities(this).isConnected() ? android.R.color.white : R.color.colorPrimaryUltraDark;
        // SRC_IN keeps the icon's shape and replaces its colour with the tint.
        menu.findItem(R.id.action_wifi).getIcon().setColorFilter(ContextCompat.getColor(this, color), PorterDuff.Mode.SRC_IN);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;

            case R.id.action_logout:
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Option Menu").setAction("Logout").build());
                // The flag is stored before LoginActivity starts, and finish() drops this screen
                // so Back from login does not return to it.
                new SharedPreferencesUtilities(this).setValue("logout", true);
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open dashboard search is closed first.
        SearchView searchView = menu == null ? null : (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (HomeFragment.searchMode && searchView != null && !searchView.isIconified()) {
            // Clears the text without submitting it, then collapses the view.
            searchView.setQuery("", false);
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }
}
