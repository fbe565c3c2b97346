package in.alnovo.vota.dealer.fragment;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.VotaDealer;
import in.alnovo.vota.dealer.model.Vehicle;
import in.alnovo.vota.dealer.util.GeneralUtilities;

/**
 * Shows the details of one vehicle. The arguments must hold "STATUS" (the list label) and
 * "VEHICLE" (a serialized Vehicle) before onCreate runs.
 */
public class VehicleDetailsFragment extends Fragment {

    private View rootView;
    private GeneralUtilities generalUtilities;
    private Vehicle vehicle;
    private String status;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are read without a null check. Status must be non-null because the switch
        // in setDetails and the equals call in onPrepareOptionsMenu throw on null.
        status = getArguments().getString("STATUS");
        vehicle = (Vehicle) getArguments().getSerializable("VEHICLE");

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept on the fragment, so coming back from the back stack reuses it.
        // Inflation, tracker lookup and binding run only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_details, container, false);
            generalUtilities = new GeneralUtilities(getActivity());
            generalUtilities.setUpActionBar(this, status);

            // Obtain the shared Tracker instance.
            mTracker = ((VotaDealer) getActivity().getApplication()).getDefaultTracker();

            adjustMapButton();
            setDetails();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set screen name.
        mTracker.setScreenName("Vehicle Details");
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroyView() {
        // The cached view is detached from its old container here. Without this, returning it from
        // onCreateView again would fail because a view can have only one parent.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    /**
     * Method to adjust visibility of map button and set up map button listener.
     */
    private void adjustMapButton() {

        FloatingActionButton fabMap = (FloatingActionButton) rootView.findViewById(R.id.fabMap);

        // Show the map for status 6, or for status 48 when the gps is active.
        if (vehicle.getStatusId() == 6 || (vehicle.getStatusId() == 48 && vehicle.getGps().trim().equalsIgnoreCase("yes"))) {
            fabMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked on each click, not when the listener is set.
                    if (generalUtilities.isConnected()) {
                        Bundle bundle = new Bundle();
                        // The vehicle is taken from the arguments again rather than from the
                        // field.
                        bundle.putSerializable("VEHICLE", getArguments().getSerializable("VEHICLE"));
                        Fragment fragment = new MapFragment();
                        fragment.setArguments(bundle);

                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.main_container, fragment)
                                .addToBackStack("MAIN")
                                .commit();
                    } else {
                        generalUtilities.showAlertDialog("Oh No!", getResources().getString(R.string.internet_error), R.drawable.ic_socket_timeout, false);
                    }
                }
            });
        }

        // Otherwise simply do not show the button.
        else {
            fabMap.setVisibility(View.GONE);
        }
    }

    /**
     * Method to assign values to various text fields in the UI.
     */
    private void setDetails() {

		/* Vehicle Details */
        setValue(R.id.txtChassisNumber, vehicle.getChasisNumber());
        setValue(R.id.txtModelNumber, vehicle.getModelNo());
        setValue(R.id.txtEngineNumber, vehicle.getEngineNumber());
        setValue(R.id.txtVehicleType, vehicle.getVehicleType());

		/* Dealer Details */
        setValue(R.id.txtDealerName, vehicle.getDealerName());
        setValue(R.id.txtDealerContact1, vehicle.getDealerContact1());
        setValue(R.id.txtDealerContact2, vehicle.getDealerContact2());

		/* Driver Details */
        setValue(R.id.txtDriverName, vehicle.getDriverName());
        setValue(R.id.txtDriverAllotment, vehicle.getDriverAllotment());
        setValue(R.id.txtDriverContact1, vehicle.getDriverContact1());
        setValue(R.id.txtDriverContact2, vehicle.getDriverContact2());

		/* Miscellaneous Details */
        setValue(R.id.txtYardCode, vehicle.getYardCode());
        setValue(R.id.txtPlant, vehicle.getPlant());
        setValue(R.id.txtStorage, vehicle.getStorage());
        setValue(R.id.txtZoneCode, vehicle.getZoneCode());
        setValue(R.id.txtBayNumber, vehicle.getBayNumber());
        setValue(R.id.txtPosition, vehicle.getPosition());

		/* Vehicle Status Details */
        setValue(R.id.txtDispatchDate, vehicle.getDispatchDate());
        setValue(R.id.txtEstDeliveryDate, vehicle.getEstimatedDeliveredDate());
        setValue(R.id.txtDeliveryDate, vehicle.getDeliveryDate());
        setValue(R.id.txtStatus, vehicle.getStatusAlias());

		/* Adjust dealer contact details */
        if (vehicle.getDealerContact2().equals("null") || vehicle.getDealerContact2().equals("")) {
            rootView.findViewById(R.id.blockDealerContact2).setVisibility(View.GONE);

            // View.setBackground exists only from API 16, so older devices keep the first block's
            // background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootView.findViewById(R.id.blockDealerContact1).setBackground(null);
            }
        }

		/* Adjust vehicle status details */
        switch (status) {

            case "Still in Yard":
            case "Vehicle Billed":
                // Vehicle is still in the yard so driver details are not available.
                rootView.findViewById(R.id.cardViewDriverDetails).setVisibility(View.GONE);
                // Dispatch and estimated delivery dates are not available.
                rootView.findViewById(R.id.blockDispatchDate).setVisibility(View.GONE);
                rootView.findViewById(R.id.blockEstDeliveryhDate).setVisibility(View.GONE);
                break;

            case "Delivered":
                // Show delivery details.
                rootView.findViewById(R.id.blockDeliveryDate).setVisibility(View.VISIBLE);
                break;
        }

		/* Set bold font typeface for all title text views manually. */
        TextView[] txtGroupTitles = new TextView[]{
                (TextView) rootView.findViewById(R.id.txtVehicleDetailsTitle),
                (TextView) rootView.findViewById(R.id.txtDealersDetailsTitle),
                (TextView) rootView.findViewById(R.id.txtDriversDetailsTitle),
                (TextView) rootView.findViewById(R.id.txtVehicleStatusTitle)};
        for (TextView txtGroupTitle : txtGroupTitles) {
            // This keeps each title's current typeface family and only adds bold.
            txtGroupTitle.setTypeface(txtGroupTitle.getTypeface(), Typeface.BOLD);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);

		/* If the vehicle is still in transit then show the gps icon. */
        menu.findItem(R.id.action_gps).setVisible(status.equals("In-Transit"));
        int color;     // Color of the gps icon.

		/* If the vehicle doesn't have gps facility */
        if (vehicle.getGps().trim().equalsIgnoreCase("no"))
            color = R.color.colorPrimaryUltraDark;

			/* If the vehicle has a working gps */
        else
            color = android.R.color.white;

		/* Set the gps icon color */
        menu.findItem(R.id.action_gps).getIcon().setColorFilter(ContextCompat.getColor(getActivity(), color), PorterDuff.Mode.SRC_IN);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets the value of a particular text label
     *
     * @param id    ID of the textview.
     * @param value Textview value.
     */
    private void setValue(int id, String value) {
        TextView txt = (TextView) rootView.findViewById(id);
        // The value must be non-null. Both "null" and "" display as "Not Available".
        txt.setText(value.equals("null") || value.equals("") ? "Not Available" : value);
    }
}
