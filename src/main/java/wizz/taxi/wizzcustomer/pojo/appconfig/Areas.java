package wizz.taxi.wizzcustomer.pojo.appconfig;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * One rectangular geofence, stored as its south-west and north-east corners. The bounds are built
 * on demand, since Gson cannot fill a LatLngBounds. The south-west latitude must not exceed the
 * north-east one.
 */
public class Areas {
    private double southWestLatitude;
    private double southWestLongitude;
    private double northEastLatitude;
    private double northEastLongitude;

    public LatLngBounds getLatLngBounds() {
        return new LatLngBounds(new LatLng(southWestLatitude, southWestLongitude),
                new LatLng(northEastLatitude, northEastLongitude));
    }
}
