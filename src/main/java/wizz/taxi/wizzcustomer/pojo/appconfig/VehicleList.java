/*
 * Describes one vehicle type from the app config: passenger and suitcase counts, a display name,
 * an attribute and an image name. All fields are strings set through the setters. getResIDForImage
 * turns the image name into an Android drawable resource id, falling back to the saloon icon.
 */
package wizz.taxi.wizzcustomer.pojo.appconfig;

import android.content.Context;

import java.io.Serializable;

import wizz.taxi.wizzcustomer.R;

public class VehicleList implements Serializable {

    private String passengers;

    private String imageName;

    private String name;

    private String suitcases;

    private String attribute;

    public String getPassengers() {
        return passengers;
    }

    public void setPassengers(String passengers) {
        this.passengers = passengers;
    }

    /**
     * Private because callers are meant to get the drawable id from getResIDForImage, not the raw
     * name.
     */
    private String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuitcases() {
        return suitcases;
    }

    public void setSuitcases(String suitcases) {
        this.suitcases = suitcases;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    /**
     * Resolves the drawable by name at runtime. For example, imageName "icon_exec" with
     * highlighted true looks up "icon_exec_h". If no drawable has that name, getIdentifier returns
     * 0 and R.drawable.icon_saloon is returned instead. highlighted must not be null, since
     * unboxing it would throw.
     */
    public int getResIDForImage(Context context, Boolean highlighted) {
        String vehicleImage = getImageName();

        if(vehicleImage == null){
            vehicleImage = "icon_saloon";
        }

        // The highlighted variant is a separate drawable whose name carries the "_h" suffix.
        if(highlighted){
            vehicleImage = vehicleImage + "_h";
        }

        int resId = context.getResources().getIdentifier(vehicleImage, "drawable", context.getPackageName());

        if(resId == 0){
            return R.drawable.icon_saloon;
        }

        return resId;

    }

    @Override
    public String toString()
    {
        return "ClassPojo [passengers = "+ passengers +", imageName = "+ imageName +", name = "+name+", suitcases = "+suitcases+", attribute = "+attribute+"]";
    }
}
