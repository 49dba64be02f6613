package wizz.taxi.wizzcustomer.pojo.appconfig;

import java.util.ArrayList;

/**
 * The vehicle types offered in the vehicle picker. Not the tracked vehicle of a booking, which is
 * pojo.vehicle.Vehicle. With no config the list stays null, which the picker treats as nothing to
 * pick; an empty list would let Done index into it.
 */
public class Vehicle {
    private ArrayList<VehicleList> vehicleList;

    public ArrayList<VehicleList> getVehicleList() {
        return vehicleList;
    }
}
