package wizz.taxi.wizzcustomer.pojo.appconfig;

import java.util.ArrayList;

/**
 * The company's geofences. A pickup or destination inside one of them goes to this company, and
 * disableCash refuses cash for such journeys.
 */
public class Area {
    private boolean disableCash = false;
    private ArrayList<Areas> areas = new ArrayList<>();

    public boolean isDisableCash() {
        return disableCash;
    }

    public ArrayList<Areas> getAreas() {
        return areas;
    }
}
