/*
 * Shows in-transit vehicles on two tabs, GPS and non-GPS, each a VehicleListFragment with STATUS
 * "In-Transit". On first view it asks the server for vehicles of the status given in its own
 * arguments, sending the timestamp stored for that status, and writes the parsed list through
 * DatabaseHandler. It then has both tabs prepare their lists, gpsFragment with true and
 * nonGpsFragment with false. When offline, failed or rejected, the write is skipped, but both tabs
 * are still prepared and the progress bar is stopped. The arguments must carry STATUS before
 * onCreateView runs, because updateVehicles reads it.
 */
package in.alnovo.vota.dealer.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.VotaDealer;
import in.alnovo.vota.dealer.adapter.ViewPagerAdapter;
import in.alnovo.vota.dealer.controller.WebServiceHandler;
import in.alnovo.vota.dealer.controller.WebServiceListener;
import in.alnovo.vota.dealer.custom.CustomViewPager;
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

public class InTransitViewPagerFragment extends Fragment implements WebServiceListener {
    private View rootView;
    private Tracker mTracker;
    /**
     * Kept as fields so that every reply path can tell the same tab instances to prepare their
     * lists.
     */
    private VehicleListFragment gpsFragment, nonGpsFragment;
    private GeneralUtilities generalUtilities;
    private DatabaseHandler databaseHandler;
    private SharedPreferencesUtilities sharedPreferencesUtilities;
    private WebServiceHandler webServiceHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so the pager setup and the request run once per instance, and
        // onDestroyView detaches the view for reuse.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_viewpager, container, false);
            mTracker = ((VotaDealer) getActivity().getApplication()).getDefaultTracker();
            databaseHandler = new DatabaseHandler(getActivity());
            generalUtilities = new GeneralUtilities(getActivity());
            sharedPreferencesUtilities = new SharedPreferencesUtilities(getActivity());
            initializeViewPager(rootView);
            updateVehicles();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume records a "Vehicle List" screen view and sets the action bar title.
        mTracker.setScreenName("Vehicle List");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        generalUtilities.setUpActionBar(this, "In Transit");
    }

    @Override
    public void onDestroyView() {
        // The cached view is detached so it can join a new container, and any pending request is
        // cancelled before the view goes away.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        if (webServiceHandler != null) {
            webServiceHandler.cancelRequest();
        }
        super.onDestroyView();
    }

    /**
     * Both tabs get the same STATUS; only the boolean later passed to prepareListView separates
     * GPS from non-GPS. The child fragment manager hosts the pages as fragments nested in this
     * one, and MODE_FIXED shows both tabs at once across the width.
     */
    private void initializeViewPager(View rootView) {
        gpsFragment = new VehicleListFragment();
        nonGpsFragment = new VehicleListFragment();
        CustomViewPager viewPager = (CustomViewPager) rootView.findViewById(R.id.viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(getFragment(gpsFragment, "In-Transit"), "GPS VEHICLES");
        adapter.addFragment(getFragment(nonGpsFragment, "In-Transit"), "NON-GPS VEHICLES");
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Sets STATUS on the given fragment and returns that fragment, so it can be added inline.
     */
    private Fragment getFragment(Fragment fragment, String status) {
        Bundle bundle = new Bundle();
        bundle.putString("STATUS", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Turns a display status into the server's key, e.g. "Bill And Hold" into
     * "under_billed_and_hold". A label not listed is sent unchanged, and a null label makes the
     * string switch throw.
     */
    private String getStatusKey(String status) {
        switch (status) {
            case "Vehicle Billed":
                status = "vehicle_billed";
                break;
            case "In-Transit":
                status = "in_transit";
                break;
            case "Still in Yard":
                status = "still_in_yard";
                break;
            case "Ready To Dispatch":
                status = "ready_to_dispatch";
                break;
            case "Bill And Hold":
                status = "under_billed_and_hold";
                break;
            case "Delivered":
                status = "delivered";
                break;
            case "Accidental":
                status = "accidental";
                break;
            case "Breakdown":
                status = "breakdown";
                break;
            case "Police Custody":
                status = "police_custody";
                break;
        }
        return status;
    }

    private void updateVehicles() {
        generalUtilities.startProgressBar();
        HashMap<String, String> param = new HashMap<>();
        param.put("UserId", sharedPreferencesUtilities.getString("objectId"));
        param.put("UserType", getResources().getString(R.string.user_type));
        // The Status param and the timestamp's preference key both come from the same STATUS
        // argument, so getArguments() must not be null here.
        param.put("Status", getStatusKey(getArguments().getString("STATUS")));
        param.put("LastModifiedTime", sharedPreferencesUtilities.getVehicleListTimeStamp(sharedPreferencesUtilities.getSharedPreferencesKey(getArguments().getString("STATUS"))));
        // The handler is created before the connectivity check, so onDestroyView has a handler to
        // cancel after this method runs, online or not.
        webServiceHandler = new WebServiceHandler(getActivity());
        webServiceHandler.webServiceListener = this;
        if (generalUtilities.isConnected()) {
            webServiceHandler.requestToServer(sharedPreferencesUtilities.getApiEndPoint() + "Api/Vehicle?type=getVehicleListByKpiType", WebService.VEHICLES_LIST, param, false);
        } else {
            // Offline, it waits about one second with no tick work, then prepares both tabs
            // without a request and stops the progress bar.
            new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    gpsFragment.prepareListView(true);
                    nonGpsFragment.prepareListView(false);
                    generalUtilities.stopProgressBar();
                }
            }.start();
        }
    }

    /**
     * Builds one Vehicle per entry. Every key read must exist and statusID must parse as an int;
     * otherwise getString or parseInt throws, nothing is inserted and only the finally block runs.
     * An empty vehicleList still calls insertVehicles with an empty list, under the STATUS
     * argument.
     */
    @Override
    public void onRequestCompleted(String response, int api) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("1")) {
                ArrayList<Vehicle> vehicleArrayList = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray("vehicleList");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        Vehicle vehicle = new Vehicle();
                        JSONObject vehicleObject = array.getJSONObject(i);
                        vehicle.setChasisNumber(vehicleObject.getString("chasisNumber"));
                        vehicle.setEngineNumber(vehicleObject.getString("engineNumber"));
                        vehicle.setVehicleType(vehicleObject.getString("vehicleType"));
                        vehicle.setDispatchDate(vehicleObject.getString("dispatchDate"));

                        vehicle.setDeviceAlias(vehicleObject.getString("deviceAlias"));
                        vehicle.setLatSource(vehicleObject.getString("latSource"));
                        vehicle.setLngSource(vehicleObject.getString("lngSource"));
                        vehicle.setLatDestination(vehicleObject.getString("latDestination"));
                        vehicle.setLngDestination(vehicleObject.getString("lngDestination"));

                        vehicle.setModelNo(vehicleObject.getString("modelNo"));

                        vehicle.setDealerName(vehicleObject.getString("dealerName"));
                        vehicle.setDealerContact1(vehicleObject.getString("dealerContact1"));
                        vehicle.setDealerContact2(vehicleObject.getString("dealerContact2"));

                        vehicle.setDriverName(vehicleObject.getString("driverName"));
                        vehicle.setDriverContact1(vehicleObject.getString("driverContact1"));
                        vehicle.setDriverContact2(vehicleObject.getString("driverContact2"));
                        vehicle.setLicenseNo(vehicleObject.getString("licenseNo"));
                        vehicle.setDriverAllotment(vehicleObject.getString("driverAllotment"));

                        vehicle.setEstimatedDeliveredDate(vehicleObject.getString("estimatedDeliveredDate"));
                        vehicle.setDeliveryDate(vehicleObject.getString("deliveryDate"));
                        vehicle.setStatus(vehicleObject.getString("status"));
                        vehicle.setStatusAlias(vehicleObject.getString("statusAlias"));

                        vehicle.setStatusId(Integer.parseInt(vehicleObject.getString("statusID")));
                        vehicle.setGps(vehicleObject.getString("gps"));

                        vehicle.setYardCode(vehicleObject.getString("yardCode"));
                        vehicle.setPlant(vehicleObject.getString("plant"));
                        vehicle.setStorage(vehicleObject.getString("storageLocation"));
                        vehicle.setZoneCode(vehicleObject.getString("zoneCode"));
                        vehicle.setBayNumber(vehicleObject.getString("bayNumber"));
                        vehicle.setOrientation(vehicleObject.getString("orientation"));
                        vehicle.setInvoiceNumber(vehicleObject.getString("invoiceNumber"));
                        vehicle.setPosition(vehicleObject.getString("position"));

                        vehicleArrayList.add(vehicle);
                    }
                }
                databaseHandler.insertVehicles(vehicleArrayList, getArguments().getString("STATUS"));
            } else {
                // A status other than "1" shows the server's message and writes nothing.
                generalUtilities.showAlertDialog("Request Cancelled", jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Whatever the outcome, both tabs are prepared and the progress bar is stopped on the
            // UI thread; this step is skipped once the fragment has no activity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gpsFragment.prepareListView(true);
                        nonGpsFragment.prepareListView(false);
                        generalUtilities.stopProgressBar();
                    }
                });
            }
        }
    }

    /**
     * The tabs are prepared without new data and the error dialog is shown. The progress bar is
     * stopped in finally even when the dialog or getResources throws, e.g. after the fragment is
     * detached.
     */
    @Override
    public void onRequestFailure(IOException e, int api) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gpsFragment.prepareListView(true);
                        nonGpsFragment.prepareListView(false);
                    }
                });
            }
            generalUtilities.showAlertDialog("Error", getResources().getString(R.string.request_failure));
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (generalUtilities != null) {
                generalUtilities.stopProgressBar();
            }
        }

    }
}
