package wizz.taxi.wizzcustomer.pojo.vehicle;

import java.io.Serializable;

/**
 * The vehicle assigned to a booking, filled from the job status pushes. Text fields default to ""
 * since the UI joins them, and imageName to the car picture used when none is sent
 * (assets/cars/<imageName>.png).
 */
public class Vehicle implements Serializable {
    private String make = "";
    private String model = "";
    private String registration = "";
    private String colour = "";
    private String imageName = "toyota_prius_black";

    /**
     * Gson uses this, so JSON without some keys still gets the defaults above.
     */
    private Vehicle() {
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getRegistration() {
        return registration;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Builds a vehicle with no details yet, as a booking has before a driver is assigned.
     */
    public static class Builder implements Serializable {

        public Builder() {
        }

        public Vehicle build() {
            return new Vehicle();
        }
    }
}
