/*
 * Checks that VehicleListAdapter narrows its list to vehicles whose chassis number contains the
 * typed text, ignoring case, and brings back every vehicle when the filter is empty. It also
 * checks that a row shows the chassis number unchanged, including on a row view reused from a
 * longer number.
 */
package in.alnovo.vota.dealer.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.model.Vehicle;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VehicleListAdapterTest {

    @Test
    public void filterMatchesPartOfTheChassisNumberInAnyCase() {
        ArrayList<Vehicle> vehicles = new ArrayList<>();
        vehicles.add(new Vehicle("MA1TA2FEX1A100003", "XUV", "Vehicle Billed"));
        vehicles.add(new Vehicle("MA1TA2FEX1A100004", "XUV", "Vehicle Billed"));
        vehicles.add(new Vehicle("MB9ZZ", "KUV", "Vehicle Billed"));
        Activity activity = Robolectric.setupActivity(Activity.class);
        VehicleListAdapter adapter = new VehicleListAdapter(activity, R.layout.layout_vehicle_list, vehicles, "Vehicle Billed");

        // Both 100003 and 100004 contain A1000, so lower-case a1000 leaves two rows; zz then
        // matches only MB9ZZ.
        adapter.filter("a1000");
        assertEquals(2, adapter.getCount());
        adapter.filter("zz");
        assertEquals(1, adapter.getCount());
        assertEquals("MB9ZZ", adapter.getItem(0).getChasisNumber());
        adapter.filter("");
        assertEquals(3, adapter.getCount());

        // A short chassis number is shown as it is, also on a row recycled from a longer one.
        FrameLayout parent = new FrameLayout(activity);
        // Position 0 builds a fresh row; handing that row back for position 2 checks that reusing
        // it leaves none of the longer chassis text behind.
        View row = adapter.getView(0, null, parent);
        assertEquals("MA1TA2FEX1A100003", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        row = adapter.getView(2, row, parent);
        assertEquals("MB9ZZ", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
    }
}
