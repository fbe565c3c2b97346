/*
 * generate binds the vehicles to the root view's list. It also sets a row click that hides the
 * keyboard and swaps main_container to a details fragment for the tapped vehicle, keeping the old
 * screen on the back stack. The adapter exists only after generate, so getListAdapter returns null
 * before it.
 */
package in.alnovo.vota.dealer.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.adapter.VehicleListAdapter;
import in.alnovo.vota.dealer.fragment.VehicleDetailsFragment;
import in.alnovo.vota.dealer.model.Vehicle;
import in.alnovo.vota.dealer.util.GeneralUtilities;

import java.util.ArrayList;

/**
 * Shows a list of vehicles in the {@code listView} of a screen's root view; a row opens that
 * vehicle's details under its own status.
 */
public class VehicleListGenerator {
    private final Activity activity;
    private final View rootView;
    private final ArrayList<Vehicle> vehicles;
    private VehicleListAdapter listAdapter;

    public VehicleListGenerator(Activity activity, View rootView, ArrayList<Vehicle> vehicles) {
        this.activity = activity;
        this.rootView = rootView;
        this.vehicles = vehicles;
    }

    public void generate() {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        // No category: the rows keep the layout's icon, since the vehicles have mixed statuses.
        listAdapter = new VehicleListAdapter(activity, R.layout.layout_vehicle_list, vehicles, null);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new GeneralUtilities(activity).hideKeyboard();
                // The row is read from the adapter rather than the vehicles list, so the position
                // matches what the adapter is showing.
                Vehicle vehicle = listAdapter.getItem(position);
                Bundle bundle = new Bundle();
                // The status goes in its own argument beside the vehicle, which is passed as a
                // Serializable.
                bundle.putString("STATUS", vehicle.getStatus());
                bundle.putSerializable("VEHICLE", vehicle);
                // Replacing with a "MAIN" back-stack entry lets Back pop the details screen and
                // bring this list back. The cast requires the activity to be an AppCompatActivity.
                Fragment fragment = new VehicleDetailsFragment();
                fragment.setArguments(bundle);

                ((AppCompatActivity) activity).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_container, fragment)
                        .addToBackStack("MAIN")
                        .commit();
            }
        });
    }

    public VehicleListAdapter getListAdapter() {
        return listAdapter;
    }
}
