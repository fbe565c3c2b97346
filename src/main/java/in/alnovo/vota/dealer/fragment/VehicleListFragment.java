/*
 * Shows the vehicles of one status, taken from the "STATUS" argument, as a searchable list. When
 * the view is first built, it asks the server for changes since the saved list timestamp. The web
 * service callbacks store the returned vehicles in the local database, then rebuild the list from
 * the database on the UI thread, whether the request succeeded or failed. Offline, the list is
 * built straight from the database. For "In-Transit" nothing here loads the list; the public
 * prepareListView takes a gps filter for that case. The search view filters the adapter as text
 * changes, and tapping a row opens VehicleDetailsFragment for that vehicle.
 */
package in.alnovo.vota.dealer.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.VotaDealer;
import in.alnovo.vota.dealer.adapter.VehicleListAdapter;
import in.alnovo.vota.dealer.controller.WebServiceHandler;
import in.alnovo.vota.dealer.controller.WebServiceListener;
import in.alnovo.vota.dealer.model.Vehicle;
import in.alnovo.vota.dealer.model.WebService;
import in.alnovo.vota.dealer.sqlite.DatabaseHandler;
import in.alnovo.vota.dealer.util.GeneralUtilities;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own listener for search text, search close, search-icon clicks and web
 * service callbacks, so each of those events lands in a method below.
 */
public class VehicleListFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, WebServiceListener, View.OnClickListener {

    /**
     * Created in onCreateView and again on each prepareListView call; onRequestCompleted uses
     * whichever instance is current to insert the fetched vehicles.
     */
    private DatabaseHandler databaseHandler;
    /**
     * Stays null until prepareListView binds a list, so the query callbacks must check it before
     * filtering.
     */
    private VehicleListAdapter vehicleListAdapter;
    private SearchView searchView;
    /**
     * Saved by onPrepareOptionsMenu so onClick and onClose can toggle the wifi item; it is null
     * until the menu has been prepared.
     */
    private Menu menu;
    private View rootView;
    private SharedPreferencesUtilities sharedPreferencesUtilities;
    private GeneralUtilities generalUtilities;
    private Tracker mTracker;
    /**
     * Kept so onDestroyView can cancel a request still in flight.
     */
    private WebServiceHandler webServiceHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused when the fragment comes back from the back stack,
        // so this setup and the server request run once per fragment instance, not once per view
        // creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list, container, false);

            // Obtain the shared Tracker instance.
            mTracker = ((VotaDealer) getActivity().getApplication()).getDefaultTracker();

            databaseHandler = new DatabaseHandler(getActivity());
            generalUtilities = new GeneralUtilities(getActivity());
            sharedPreferencesUtilities = new SharedPreferencesUtilities(getActivity());

			/* Set up list title */
            setUpListTitle(getArguments().getString("STATUS"));

			/*
			 * In-Transit vehicles are not fetched here. For the other critical status keys
			 * the web service is called from here.
			 */
            if (!getArguments().getString("STATUS").equals("In-Transit")) {
                /* Call web service */
                updateVehicles();
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set screen name.
        mTracker.setScreenName("Vehicle List");
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Method to set up list title
     *
     * @param title Title of the list.
     */
    private void setUpListTitle(String title) {

        TextView txtListTitle = (TextView) rootView.findViewById(R.id.txtListTitle);

		/* If the fragment is shown from CriticalKeysViewPagerFragment then title shouldn't be displayed. */
        if (getParentFragment() instanceof CriticalKeysViewPagerFragment) {
            // Both branches hide the title view; only outside the pager does the fragment also set
            // up the action bar with the status.
            txtListTitle.setVisibility(View.GONE);
        } else {
            txtListTitle.setText(title);
            txtListTitle.setTypeface(txtListTitle.getTypeface(), Typeface.BOLD);
            txtListTitle.setVisibility(View.GONE);
            generalUtilities.setUpActionBar(this, getArguments().getString("STATUS"));
        }
    }

    /**
     * Loads the vehicles for the list status from the database and binds them to the ListView.
     *
     * @param inTransit <code>null</code> to show all vehicles, <code>true</code> to leave out
     *                  vehicles whose gps key is "no", <code>false</code> to leave out vehicles
     *                  whose gps key is "yes".
     */
    public void prepareListView(final Boolean inTransit) {

        // Any exception while loading or binding is printed and swallowed, and the finally block
        // still runs, so the progress bar stops even after a failure, except for In-Transit lists.
        try {

            databaseHandler = new DatabaseHandler(getActivity());

			/* Fetch all the vehicles for a particular status from sqlite database */
            final ArrayList<Vehicle> vehicles = databaseHandler.getVehicles(getArguments().getString("STATUS"));

            // If inTransit is not null then only one kind of vehicles is wanted.
            if (inTransit != null) {
                // Remove the vehicles of the other kind.
                for (int i = 0; i < vehicles.size(); i++) {
                    // The gps value is matched ignoring case. The index steps back after a removal
                    // so the element that shifts into slot i is checked too. Example with
                    // inTransit true and gps [yes, no, no]: at i=1 the "no" is removed and i
                    // returns to 0, then i=1 checks the second "no", leaving [yes].
                    if (vehicles.get(i).getGps().equalsIgnoreCase(inTransit ? "no" : "yes")) {
                        vehicles.remove(i);
                        i--;
                    }
                }
            }

            // ListView to show the vehicles.
            final ListView listView = (ListView) rootView.findViewById(R.id.listView);
            // Display for empty lists.
            final TextView txtEmptyList = (TextView) rootView.findViewById(R.id.txtEmptyList);
            txtEmptyList.setTypeface(txtEmptyList.getTypeface(), Typeface.BOLD);
            // With an empty adapter the ListView shows txtEmptyList in place of rows.
            listView.setEmptyView(txtEmptyList);
            listView.setVisibility(View.VISIBLE);

            vehicleListAdapter = new VehicleListAdapter(getActivity(), R.layout.layout_vehicle_list, vehicles, getArguments().getString("STATUS"));
            listView.setAdapter(vehicleListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Hiding the keyboard first keeps it from staying open over the details
                    // screen.
                    generalUtilities.hideKeyboard();
                    Bundle bundle = new Bundle();
                    Fragment fragment = new VehicleDetailsFragment();
                    bundle.putString("STATUS", getArguments().getString("STATUS"));
                    // The vehicle is passed as a Serializable under "VEHICLE" together with the
                    // list status, the two arguments VehicleDetailsFragment reads in onCreate.
                    bundle.putSerializable("VEHICLE", vehicles.get(position));
                    fragment.setArguments(bundle);

                    // The transaction replaces the main container and joins the "MAIN" back stack,
                    // so Back returns here, and the cached rootView brings the list back without a
                    // new request.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container, fragment)
                            .addToBackStack("MAIN")
                            .commit();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
			/* Don't close progress bar if it is for in-transit vehicles. */
            if (!getArguments().getString("STATUS").equals("In-Transit"))
                generalUtilities.stopProgressBar();
        }
    }

    /**
     * Method to get the latest vehicle details from the server.
     */
    private void updateVehicles() {

        // Started here and stopped by prepareListView's finally block, which runs on every path:
        // directly when offline, or after either web service callback.
        generalUtilities.startProgressBar();

        HashMap<String, String> formData = new HashMap<>();
        // The user id comes from shared preferences; the user type is a string resource.
        formData.put("UserId", sharedPreferencesUtilities.getString("objectId"));
        formData.put("UserType", getResources().getString(R.string.user_type));
        // getStatusKey converts the display status into the server's key; an unknown status is
        // sent unchanged.
        formData.put("Status", getStatusKey(getArguments().getString("STATUS")));
		/* Send the last list update time to the server */
        formData.put("LastModifiedTime", sharedPreferencesUtilities.getVehicleListTimeStamp(sharedPreferencesUtilities.getSharedPreferencesKey(getArguments().getString("STATUS"))));

        // A new handler is made for each request, and the listener is set before sending so the
        // callbacks reach this fragment.
        webServiceHandler = new WebServiceHandler(getActivity());
        webServiceHandler.webServiceListener = this;

        if (generalUtilities.isConnected()) {
            // The request code comes back in the callbacks, which do not read it.
            webServiceHandler.requestToServer(sharedPreferencesUtilities.getApiEndPoint() +
                            "Api/Vehicle?type=getVehicleListByKpiType",
                    WebService.VEHICLES_LIST, formData, false);
        } else {
			/* Even though the internet connection is not available display the list using already
			 * cached data in the database.
			 * */
            prepareListView(null);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the cached view from its old parent lets onCreateView return it again without
        // a "child already has a parent" error.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        if (webServiceHandler != null) {
            // Cancelling here keeps a late response from rebuilding the list after the view has
            // gone.
            webServiceHandler.cancelRequest();
        }
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_gps).setVisible(false);
        // The search action view is set up again each time the menu is prepared, which
        // onQueryTextSubmit triggers by invalidating the menu.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The keyboard action becomes Done rather than Search.
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        // Opening the search icon calls onClick below.
        searchView.setOnSearchClickListener(this);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        // The wifi item is hidden while search is open and shown again in onClose.
        menu.findItem(R.id.action_wifi).setVisible(false);
        searchView.requestFocus(View.FOCUS_FORWARD);
        // Clearing the query without submitting means a reopened search starts empty.
        searchView.setQuery("", false);
        searchView.setQueryHint("Search...");
    }

    @Override
    public boolean onClose() {
        menu.findItem(R.id.action_wifi).setVisible(true);
        // Returning false lets SearchView run its default collapse.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Rebuilding the menu runs onPrepareOptionsMenu again, and filtering with "" shows every
        // row. Until the list is prepared there is no adapter to filter.
        getActivity().invalidateOptionsMenu();
        if (vehicleListAdapter != null)
            vehicleListAdapter.filter("");
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke refilters the adapter with the current text.
        if (vehicleListAdapter != null)
            vehicleListAdapter.filter(newText);
        return false;
    }

	/* Web Service Override Methods */

    @Override
    public void onRequestCompleted(String response, int api) {
        // Missing keys or bad JSON throw and are caught below; the whole batch is then dropped,
        // but the finally block still rebuilds the list from cached data.
        try {
            JSONObject jsonObject = new JSONObject(response);

            // A "status" of "1" means success; any other value shows the server's "message" to the
            // user.
            if (jsonObject.getString("status").equals("1")) {

                ArrayList<Vehicle> vehicles = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray("vehicleList");
                // An empty array skips the loop, yet insertVehicles is still called with an empty
                // list.
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        Vehicle vehicle = new Vehicle();
                        JSONObject object = array.getJSONObject(i);
                        vehicle.setChasisNumber(object.getString("chasisNumber"));
                        vehicle.setEngineNumber(object.getString("engineNumber"));
                        vehicle.setVehicleType(object.getString("vehicleType"));
                        vehicle.setDispatchDate(object.getString("dispatchDate"));
                        vehicle.setDeviceAlias(object.getString("deviceAlias"));
                        vehicle.setLatSource(object.getString("latSource"));
                        vehicle.setLngSource(object.getString("lngSource"));
                        vehicle.setLatDestination(object.getString("latDestination"));
                        vehicle.setLngDestination(object.getString("lngDestination"));
                        vehicle.setModelNo(object.getString("modelNo"));

						/* Dealer Details */
                        vehicle.setDealerName(object.getString("dealerName"));
                        vehicle.setDealerContact1(object.getString("dealerContact1"));
                        vehicle.setDealerContact2(object.getString("dealerContact2"));

						/* Driver Details */
                        vehicle.setDriverName(object.getString("driverName"));
                        vehicle.setDriverContact1(object.getString("driverContact1"));
                        vehicle.setDriverContact2(object.getString("driverContact2"));
                        vehicle.setLicenseNo(object.getString("licenseNo"));
                        vehicle.setDriverAllotment(object.getString("driverAllotment"));

						/* Vehicle Status Details */
                        vehicle.setEstimatedDeliveredDate(object.getString("estimatedDeliveredDate"));
                        vehicle.setDeliveryDate(object.getString("deliveryDate"));
                        vehicle.setStatus(object.getString("status"));
                        vehicle.setStatusAlias(object.getString("statusAlias"));
                        // statusID comes as a string; a non-numeric value throws
                        // NumberFormatException, so nothing from this response is inserted.
                        vehicle.setStatusId(Integer.parseInt(object.getString("statusID")));
                        vehicle.setGps(object.getString("gps"));

						/* Other Details */
                        vehicle.setYardCode(object.getString("yardCode"));
                        vehicle.setPlant(object.getString("plant"));
                        vehicle.setStorage(object.getString("storageLocation"));
                        vehicle.setZoneCode(object.getString("zoneCode"));
                        vehicle.setBayNumber(object.getString("bayNumber"));
                        vehicle.setOrientation(object.getString("orientation"));
                        vehicle.setInvoiceNumber(object.getString("invoiceNumber"));
                        vehicle.setPosition(object.getString("position"));
                        vehicles.add(vehicle);
                    }
                }

				/* Insert the vehicles in the database */
                databaseHandler.insertVehicles(vehicles, getArguments().getString("STATUS"));

            }

			/* If some error occurred, display the help message to user. */
            else {
                // A non-success reply inserts nothing, so the list built in finally shows only
                // what the database already held.
                generalUtilities.showAlertDialog("Request Cancelled", jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // getActivity() is null if the fragment was detached before the response came; the
            // list is then not rebuilt. prepareListView touches views, so it is posted to the UI
            // thread.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prepareListView(null);
                    }
                });
            }
        }
    }

    @Override
    public void onRequestFailure(IOException e, int api) {
        try {
            // On a network failure the user sees an alert, and the list still shows the database
            // contents through the same finally block.
            generalUtilities.showAlertDialog("Error", getResources().getString(R.string.request_failure));
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prepareListView(null);
                    }
                });
            }
        }
    }

    /**
     * Get the status key sent to the server
     *
     * @param status Vehicle List Status.
     * @return Status key.
     */
    private String getStatusKey(String status) {
        // A switch on a String: a null status would throw NullPointerException. Example: "Bill And
        // Hold" becomes "under_billed_and_hold".
        switch (status) {

            case "Still in Yard":
                status = "still_in_yard";
                break;

            case "In-Transit":
                status = "in_transit";
                break;

            case "Ready To Dispatch":
                status = "ready_to_dispatch";
                break;

            case "Police Custody":
                status = "police_custody";
                break;

            case "Breakdown":
                status = "breakdown";
                break;

            case "Accidental":
                status = "accidental";
                break;

            case "Delivered":
                status = "delivered";
                break;

            case "Vehicle Billed":
                status = "vehicle_billed";
                break;

            case "Bill And Hold":
                status = "under_billed_and_hold";
                break;
        }
        // A status that matches no case falls through and is returned as given.
        return status;
    }
}
