/*
 * Shows the dealer dashboard: eight KPI counters, tiles that open vehicle lists, and a search mode
 * that swaps the dashboard for a vehicle list. callDashboardApi requests the KPIs, and
 * onRequestCompleted stores them through SharedPreferencesUtilities. After each reply it redraws
 * every counter from that store, and when offline the counters are read straight from the store.
 * Between request and reply the refresh menu item shows a progress view. Search starts from the
 * action bar's SearchView and ends on submit, close or resume; enableSearchEnvironment toggles the
 * menu items, the shared tab strip and pager, and the dashboard layout.
 */
package in.alnovo.vota.dealer.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.VotaDealer;
import in.alnovo.vota.dealer.controller.VehicleListGenerator;
import in.alnovo.vota.dealer.controller.WebServiceHandler;
import in.alnovo.vota.dealer.controller.WebServiceListener;
import in.alnovo.vota.dealer.model.WebService;
import in.alnovo.vota.dealer.sqlite.DatabaseHandler;
import in.alnovo.vota.dealer.util.GeneralUtilities;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for tile clicks, web replies and SearchView events, so every callback
 * works on the same fields below.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, WebServiceListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    private View rootView;
    private SharedPreferencesUtilities sharedPreferencesUtilities;
    private WebServiceHandler webServiceHandler;
    private GeneralUtilities generalUtilities;
    /**
     * Static, so there is one flag for every instance and it can be read without a reference to
     * the fragment; it is set on each enableSearchEnvironment call.
     */
    public static boolean searchMode = false;
    private Tracker mTracker;
    private VehicleListGenerator vehicleListGenerator;
    /**
     * Captured in onPrepareOptionsMenu and null until then; both enableSearchEnvironment and
     * setRefreshActionState read it.
     */
    private Menu optionsMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is destroyed. Returning from the back stack
        // reuses it with its counters and does not call the dashboard API again, which is why
        // onDestroyView detaches it from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            sharedPreferencesUtilities = new SharedPreferencesUtilities(getActivity());

            webServiceHandler = new WebServiceHandler(getActivity());
            // Registered before the first request so that the reply reaches onRequestCompleted.
            webServiceHandler.webServiceListener = this;

            generalUtilities = new GeneralUtilities(getActivity());
            generalUtilities.boldAllChildViews((LinearLayout) rootView.findViewById(R.id.layoutDashboard));
            TextView txtMonth = (TextView) rootView.findViewById(R.id.txtMonth);
            txtMonth.setText(generalUtilities.getCurrentMonth());

            mTracker = ((VotaDealer) getActivity().getApplication()).getDefaultTracker();

            setOnClickListenersToAllTiles(rootView);
            callDashboardApi();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume leaves search mode. If the menu has not been prepared yet, optionsMenu is
        // null, and the call ends in enableSearchEnvironment's own catch with only a logged trace.
        enableSearchEnvironment(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending dashboard request when the fragment is destroyed.
        if (webServiceHandler != null) {
            webServiceHandler.cancelRequest();
        }
    }

    /**
     * The largest of all values is shared by every counter so that their animations end together
     * (see setCounter). Each of the eight keys read below must be present and numeric. A missing
     * key passes null to parseInt, which throws and leaves the later counters unset. An empty map
     * makes Collections.max throw before any counter is set.
     */
    private void updateKpiCounters(HashMap<String, String> hashMap) {
        ArrayList<Integer> integers = new ArrayList<>();
        for (String value : hashMap.values()) {
            integers.add(Integer.parseInt(value));
        }
        int max = Collections.max(integers);

        setCounter(R.id.txtVehicleBilledCounter, Integer.parseInt(hashMap.get("Vehicle Billed")), max);
        setCounter(R.id.txtInTransitCounter, Integer.parseInt(hashMap.get("In-Transit")), max);
        setCounter(R.id.txtInYardCounter, Integer.parseInt(hashMap.get("Still in Yard")), max);
        setCounter(R.id.txtUnderBilledHoldCounter, Integer.parseInt(hashMap.get("Bill And Hold")), max);
        setCounter(R.id.txtAccidentalCounter, Integer.parseInt(hashMap.get("Accidental")), max);
        setCounter(R.id.txtBreakdownCounter, Integer.parseInt(hashMap.get("Breakdown")), max);
        setCounter(R.id.txtPoliceCustodyCounter, Integer.parseInt(hashMap.get("Police Custody")), max);
        setCounter(R.id.txtDeliveredCounter, Integer.parseInt(hashMap.get("Delivered")), max);
    }

    /**
     * Only these six tiles get the listener, and onClick handles exactly these ids.
     */
    private void setOnClickListenersToAllTiles(View convertView) {
        convertView.findViewById(R.id.cardViewVehicleBilled).setOnClickListener(this);
        convertView.findViewById(R.id.cardViewInTransit).setOnClickListener(this);
        convertView.findViewById(R.id.cardViewInYard).setOnClickListener(this);
        convertView.findViewById(R.id.cardViewUnderBilledHold).setOnClickListener(this);
        convertView.findViewById(R.id.cardViewDelivered).setOnClickListener(this);
        convertView.findViewById(R.id.cardViewCriticalKeys).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String category = "";
        // Default target; the in-transit and critical-keys tiles replace it with pager fragments.
        Fragment fragment = new VehicleListFragment();
        Bundle bundle = new Bundle();
        // An id not listed leaves category empty and opens a VehicleListFragment with no STATUS.
        switch (v.getId()) {
            case R.id.cardViewVehicleBilled:
                category = "Vehicle Billed";
                // The STATUS value equals the display key used in the KPI map, e.g. "Vehicle
                // Billed".
                bundle.putString("STATUS", "Vehicle Billed");
                break;
            case R.id.cardViewInTransit:
                category = "In-Transit";
                bundle.putString("STATUS", "In-Transit");
                fragment = new InTransitViewPagerFragment();
                break;
            case R.id.cardViewInYard:
                category = "Still in Yard";
                bundle.putString("STATUS", "Still in Yard");
                break;
            case R.id.cardViewUnderBilledHold:
                category = "Bill And Hold";
                bundle.putString("STATUS", "Bill And Hold");
                break;
            case R.id.cardViewDelivered:
                category = "Delivered";
                bundle.putString("STATUS", "Delivered");
                break;
            case R.id.cardViewCriticalKeys:
                // The critical-keys tile passes no STATUS and is reported to analytics under the
                // "Breakdown" action.
                fragment = new CriticalKeysViewPagerFragment();
                category = "Breakdown";
                break;
        }
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Dashboard Tile").setAction(category).build());
        fragment.setArguments(bundle);
        // Added to the back stack, so Back returns here, and onCreateView then reuses rootView
        // without a new request.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).addToBackStack("MAIN").commit();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        optionsMenu = menu;

        menu.findItem(R.id.action_gps).setVisible(false);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setIconifiedByDefault(true);
        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextListener(this);
        // Opening the search icon enters search mode and builds a VehicleListGenerator over
        // DatabaseHandler.getVehicles("") inside rootView. onQueryTextChange later filters that
        // list; the query is cleared first so filtering starts from the full list.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableSearchEnvironment(true);

                vehicleListGenerator = new VehicleListGenerator(getActivity(), rootView, new DatabaseHandler(getActivity()).getVehicles(""));
                vehicleListGenerator.generate();

                searchView.requestFocus();
                searchView.setQuery("", false);
                searchView.setQueryHint("Search...");
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Option Menu").setAction("Refreshing Dashboard").build());
                // Refresh reruns the same request path as creation, and the reply redraws all
                // counters.
                callDashboardApi();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With true, the refresh item's view is swapped for a progress layout. With false, the
     * activity menu is invalidated on the UI thread, so the menu is rebuilt and the plain refresh
     * item returns; onPrepareOptionsMenu then stores the new menu. Nothing happens before the menu
     * exists, and no rebuild happens once the fragment has no activity.
     */
    public void setRefreshActionState(boolean refreshing) {
        try {
            if (optionsMenu != null) {
                final MenuItem refreshItem = optionsMenu.findItem(R.id.action_refresh);
                if (refreshItem != null) {
                    if (refreshing) {
                        refreshItem.setActionView(R.layout.layout_refresh_progress);
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // The cached view is detached from its old container, because a view that still has a
        // parent cannot be added to the new one when onCreateView returns it again.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
        if (webServiceHandler != null) {
            webServiceHandler.cancelRequest();
        }
    }

    /**
     * Animates the counter from 1 up to its value, with one Timer per counter. The period is
     * max*2/counter ms, so a full run takes about 2*max ms whatever the value. With max 100, a
     * counter of 10 ticks every 20 ms and a counter of 100 every 2 ms, and both end near 200 ms.
     * Because counter is one of the values max was taken from, the period is at least 2 ms. With
     * integer division, max 7 and counter 5 give 14/5 = 2. Zero or negative values are set at
     * once, without a timer.
     */
    private void setCounter(int id, final int counter, int max) {
        try {
            final TextView txtView = (TextView) rootView.findViewById(id);
            if (counter <= 0) {
                txtView.setText(String.valueOf(counter));
            } else {
                int speed = max * 2 / counter;
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    int progress = 0;

                    @Override
                    public void run() {
                        progress++;
                        // TimerTask runs on the Timer's own thread, so the text is set through the
                        // UI thread. The view posts it, as the fragment may have left its activity.
                        txtView.post(new Runnable() {
                            @Override
                            public void run() {
                                txtView.setText(String.valueOf(progress));
                            }
                        });
                        // The timer's thread stops once the final value is posted. Progress starts
                        // at 0 and rises by one per tick, so it reaches counter exactly.
                        if (progress == counter) {
                            timer.cancel();
                        }
                    }
                };
                // The first tick runs with no delay, and later ticks repeat with a fixed delay of
                // speed ms.
                timer.schedule(timerTask, 0, speed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callDashboardApi() {
        setRefreshActionState(true);
        // Offline, no request is sent and the counters are drawn from the cached map, which must
        // hold all eight keys.
        if (generalUtilities.isConnected()) {
            HashMap<String, String> param = new HashMap<>();
            // The request carries the stored objectId and the app's user type string.
            param.put("ObjectId", sharedPreferencesUtilities.getString("objectId"));
            param.put("UserType", getResources().getString(R.string.user_type));
            webServiceHandler.requestToServer(sharedPreferencesUtilities.getApiEndPoint() + "Api/Dashboard", WebService.DASHBOARD, param, false);
        } else {
            updateKpiCounters(sharedPreferencesUtilities.getKpiValues());
        }
    }

    /**
     * Maps each server kpiName to the display key that updateKpiCounters and the tiles use, stores
     * the map, and then redraws from the store in finally. Because the redraw reads the store, a
     * rejected status, bad JSON or a missing kpiValue still shows the last saved values. Unknown
     * kpiNames are skipped, and a repeated name keeps its last value.
     */
    @Override
    public void onRequestCompleted(String response, int api) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            switch (api) {
                case WebService.DASHBOARD:
                    // Any status other than "1" shows the server's message and stores nothing.
                    if (jsonObject.getString("status").equals("1")) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("dashboardKpiList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            switch (jsonArray.getJSONObject(i).getString("kpiName")) {
                                case "vehicle_billed":
                                    hashMap.put("Vehicle Billed", jsonArray.getJSONObject(i).getString("kpiValue"));
                                    break;
                                case "in_transit":
                                    hashMap.put("In-Transit", jsonArray.getJSONObject(i).getString("kpiValue"));
                                    break;
                                case "accidental":
                                    hashMap.put("Accidental", jsonArray.getJSONObject(i).getString("kpiValue"));
                                    break;
                                case "breakdown":
                                    hashMap.put("Breakdown", jsonArray.getJSONObject(i).getString("kpiValue"));
                                    break;
                                case "police_custody":
                                    hashMap.put("Police Custody", jsonArray.getJSONObject(i).getString("kpiValue"));
                                    break;
                                case "still_in_yard":
                                    hashMap.put("Still in Yard", jsonArray.getJSONObject(i).getString("kpiValue"));
                                    break;
                                case "under_billed_and_hold":
                                    hashMap.put("Bill And Hold", jsonArray.getJSONObject(i).getString("kpiValue"));
                                    break;
                                case "delivered":
                                    hashMap.put("Delivered", jsonArray.getJSONObject(i).getString("kpiValue"));
                                    break;
                            }
                        }
                        sharedPreferencesUtilities.setKpiValues(hashMap);
                    } else {
                        generalUtilities.showAlertDialog("Request Cancelled", jsonObject.getString("message"));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Skipped once the fragment is detached, since runOnUiThread needs the activity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateKpiCounters(sharedPreferencesUtilities.getKpiValues());
                    }
                });
            }
        }
        // Runs after the finally block; the menu rebuild happens only if the fragment still has an
        // activity.
        setRefreshActionState(false);
    }

    @Override
    public void onRequestFailure(IOException e, int api) {
        // On a network failure the counters keep their current values; only the progress view is
        // cleared.
        setRefreshActionState(false);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting leaves search mode, and returning false lets the SearchView run its default
        // submit handling.
        enableSearchEnvironment(false);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // vehicleListGenerator is null until the search icon is first clicked, so a change before
        // that raises a NullPointerException that is caught and only logged.
        try {
            vehicleListGenerator.getListAdapter().filter(newText);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onClose() {
        enableSearchEnvironment(false);
        return false;
    }

    /**
     * With true, this hides the refresh and wifi items, the shared tab strip and the dashboard,
     * and stops paging so swipes stay on the list. With false, it restores all of these, hides the
     * search list, rebuilds the menu and hides the keyboard. searchMode is set first, so it
     * changes even when a later step throws, e.g. with a null optionsMenu.
     */
    private void enableSearchEnvironment(boolean enable) {
        try {
            searchMode = enable;
            if (enable) {
                optionsMenu.findItem(R.id.action_refresh).setVisible(false);
                optionsMenu.findItem(R.id.action_wifi).setVisible(false);
                ViewPagerFragment.tabLayout.setVisibility(View.GONE);
                ViewPagerFragment.viewPager.setPagingEnabled(false);
                rootView.findViewById(R.id.layoutDashboard).setVisibility(View.GONE);
            } else {
                optionsMenu.findItem(R.id.action_refresh).setVisible(true);
                optionsMenu.findItem(R.id.action_wifi).setVisible(true);
                ViewPagerFragment.viewPager.setPagingEnabled(true);
                ViewPagerFragment.tabLayout.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layoutDashboard).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.listView).setVisibility(View.GONE);
                getActivity().invalidateOptionsMenu();
                generalUtilities.hideKeyboard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
