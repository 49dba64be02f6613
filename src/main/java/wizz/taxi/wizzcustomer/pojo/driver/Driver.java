package wizz.taxi.wizzcustomer.pojo.driver;

import java.io.Serializable;

/**
 * The driver assigned to a booking, filled from the job status pushes. It is stored with the
 * booking as Gson JSON and travels in intents by Java serialisation. The note is the customer's
 * note to the driver, empty by default, and the photo is never null.
 */
public class Driver implements Serializable {
    private int id;
    private String name = "";
    private String phone = "";
    private double latitude;
    private double longitude;
    private int rating;
    private String note = "";
    private DriverPhoto photo = new DriverPhoto();

    /**
     * Gson uses this, so JSON without a note or photo still gets the defaults above.
     */
    private Driver() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public DriverPhoto getPhoto() {
        return photo;
    }

    /**
     * Builds a driver with no details yet, as a booking has before one is assigned.
     */
    public static class Builder implements Serializable {

        public Builder() {
        }

        public Driver build() {
            return new Driver();
        }
    }
}
