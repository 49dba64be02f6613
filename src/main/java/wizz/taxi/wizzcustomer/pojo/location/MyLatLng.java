package wizz.taxi.wizzcustomer.pojo.location;

import android.location.Location;

import java.io.Serializable;

/**
 * A plain latitude/longitude pair, kept instead of a LatLng or Location so that it serialises with
 * Gson and Java serialisation alike.
 */
public class MyLatLng implements Serializable {
    private double latitude;
    private double longitude;

    public MyLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Null for (0, 0), the placeholder a customer holds before the first location fix, so callers
     * fall back rather than treat it as a place.
     */
    public Location getLocation() {
        if (latitude == 0 && longitude == 0) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
