package wizz.taxi.wizzcustomer.pojo.appconfig;

import android.location.Location;

import java.io.Serializable;

/**
 * A taxi company of the config. Travels inside Booking, so it is Serializable and keeps plain
 * coordinates rather than a Location. Two companies are equal when their ids are.
 */
public class Company implements Serializable {
    private int companyID;
    private String companyName = "";
    private double latitude;
    private double longitude;

    public Company() {
    }

    public int getCompanyID() {
        return companyID;
    }

    public void setCompanyID(int companyID) {
        this.companyID = companyID;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * The company's base, built from the stored coordinates on each call.
     */
    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return companyID == ((Company) o).companyID;
    }

    @Override
    public int hashCode() {
        return companyID;
    }
}
