package in.alnovo.vota.dealer.model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class VehicleTest {

    private static Vehicle dispatched(String chassis, String date) {
        Vehicle vehicle = new Vehicle(chassis, "XUV", "In-Transit");
        vehicle.setDispatchDate(date);
        return vehicle;
    }

    @Test
    public void latestDispatchSortsFirstOnADeviceInAnotherLanguage() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            List<Vehicle> vehicles = new ArrayList<>();
            vehicles.add(dispatched("FEB", "01 Feb 2016"));
            vehicles.add(dispatched("MAR", "10 Mar 2016"));
            Collections.sort(vehicles);
            assertEquals("MAR", vehicles.get(0).getChasisNumber());
        } finally {
            Locale.setDefault(before);
        }
    }
}
