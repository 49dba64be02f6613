/*
 * Holds the state of a single taxi booking: addresses, job status, payment details, the tracked
 * driver and vehicle, and the company assigned to the job. The constructor reads the default
 * payment method from the application's selected customer profile, so that profile must exist
 * before any Booking is created. Job status changes go through setJobStatus, which refuses some
 * backward steps, while forceJobStatus applies any value. The company for the job is recomputed by
 * setDefaultCompanyForJob whenever the booking date changes or BookingAddresses sets a pickup or
 * dropoff. That step reads areas and companies from AppConfigInstance, then notifies
 * MorphingTopBarLayout.
 */
package wizz.taxi.wizzcustomer.pojo.booking;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.api.OkHttpHelper;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.view.MorphingTopBarLayout;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.appconfig.Areas;
import wizz.taxi.wizzcustomer.pojo.appconfig.Company;
import wizz.taxi.wizzcustomer.pojo.appconfig.VehicleList;
import wizz.taxi.wizzcustomer.pojo.driver.Driver;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.pojo.vehicle.Vehicle;
import wizz.taxi.wizzcustomer.util.DateUtils;

public class Booking implements Serializable, Cloneable {
    private long id;
    private long jobId = 0;
    /**
     * Starts at 10. Status 10 has no status message and counts as not finished.
     */
    private int jobStatus = 10;
    private Date bookingDate = new Date();
    private Date returnDate = null;
    private PubNubData pubNubData = new PubNubData();
    private Driver trackingDriver = new Driver.Builder().build();
    private Vehicle trackingVehicle = new Vehicle.Builder().build();
    private VehicleList vehicleType = new VehicleList();
    private BookingAddresses bookingAddresses = new BookingAddresses(0);
    private PaymentMethod paymentMethod;
    private String bookingPrice = "";
    private String trackMyTaxi = "";
    private boolean priority = false;
    private Company companyForJob = null;
    private String eta = "";
    private String polyline;
    private String discountCode;
    private String receiptID = "";
    private String cardToken = "";
    private String lastFourDigitsOfCard = "";
    private String consumerReference = "";
    private String paymentReference = "";
    private String preAuthPrice = "";



    /**
     * Relies on MyApplication's customer and selected profile being available; a missing one makes
     * construction fail.
     */
    public Booking(){
        setDefaultPaymentMethod();
    }


    public String getReturnTimeAsString() {
        return DateUtils.getFormattedDateForReturnBooking(returnDate, false);
    }


    public String getBookingTimeAsString() {
        return DateUtils.getFormattedDateForActiveBooking(bookingDate, false);
    }

    public String getReceiptTimeAsString(){
        return DateUtils.convertDateToString(bookingDate, "dd-MM-yyyy HH:mm");
    }


    public Date getFutureDate(){
        return bookingDate;
    }

    /**
     * After storing the date, the company is recomputed on the booking held by the MyBooking
     * singleton, because the choice between geofence and nearest company depends on how far ahead
     * the booking is.
     */
    public void setBookingDate(Date bookingDate) {
        this.bookingDate = bookingDate;
        MyBooking.getInstance().getBooking().setDefaultCompanyForJob();
    }

    public long getID(){
        return id;
    }

    private void setID(){
        this.id = 0;
    }

    public long getJobId(){
        return jobId;
    }
    public void setJobId(long jobId){
        this.jobId = jobId;
    }


    public int getJobStatus(){
        return jobStatus;
    }

    public boolean getPriority(){
        return priority;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }

    /**
     * Codes 0 and 1 share a message. Any code outside 0–7, including the initial 10 and 8, yields
     * null, so callers must handle null.
     */
    public String getJobStatusMessage(){
        switch (jobStatus){
            case 0:
            case 1: {
                return "Your job has been confirmed";
            }
            case 2: {
                return "Your driver is on their way";
            }
            case 3: {
                return "Your driver has arrived";
            }
            case 4: {
                return "You are now on board the taxi";
            }
            case 5: {
                return "Your journey has been completed";
            }
            case 6: {
                return "Unfortunately your driver could not locate you";
            }
            case 7: {
                return "Your job was cancelled";
            }
            default:
                return null;
        }

    }


    /**
     * Same code range as getJobStatusMessage, but 0 and 1 are told apart here; other codes give
     * null.
     */
    public String getShortJobStatusMessage(){
        switch (jobStatus){
            case 0: {
                return "Waiting";
            }
            case 1: {
                return "Confirmed";
            }
            case 2: {
                return "On Route";
            }
            case 3: {
                return "Arrived";
            }
            case 4: {
                return "On Board";
            }
            case 5: {
                return "Completed";
            }
            case 6: {
                return "No Show";
            }
            case 7: {
                return "Cancelled";
            }
            default:
                return null;
        }

    }

    //Sets the job status only if it is a valid progression from the current one
    public void setJobStatus(final int newJobStatus) {
        if(jobStatusIsNewer(newJobStatus)) {
            this.jobStatus = newJobStatus;
        }
    }

    //Set job status without business logic
    public void forceJobStatus(final int newJobStatus) {
            this.jobStatus = newJobStatus;
    }


    /**
     * Loads "cars/<image name>.png" from the app assets for the tracked vehicle. If the asset is
     * missing or cannot be opened, the bundled Prius drawable is used. The stream is closed in
     * finally after createFromStream has read it.
     */
    public Drawable getDriverCarImage(Context context) {
        InputStream assetStream = null;
        try{

            assetStream = context.getAssets()
                    .open("cars/" + getTrackingVehicle().getImageName() + ".png");

            return  Drawable.createFromStream(assetStream, null);
        } catch(IOException e) {
            e.printStackTrace();
            return context.getResources().getDrawable(R.drawable.toyota_prius_black);
        } finally {
            if(assetStream != null) {
                try {
                    assetStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Driver getDriver(){
        return trackingDriver;
    }
    public void setDriver(Driver driver){
        this.trackingDriver = driver;
    }



    /**
     * A non-static inner class, so each instance holds a reference to its enclosing Booking, and
     * serializing it also serializes that booking.
     */
    public class PubNubData implements Serializable {
        private String channel;
        private String authKey;
        private String subKey;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getAuthKey() {
            return authKey;
        }

        public void setAuthKey(String authKey) {
            this.authKey = authKey;
        }

        public String getSubKey() {
            return subKey;
        }

        public void setSubKey(String subKey) {
            this.subKey = subKey;
        }
    }



    public BookingAddresses getAddresses(){
        return  bookingAddresses;
    }

    public void setAddresses(BookingAddresses bookingAddresses){
        this.bookingAddresses = bookingAddresses;
    }


    /**
     * True only for status 2 (on route) or 3 (arrived).
     */
    public boolean isBookingOnRouteOrArrived(){
        if(this.jobStatus == 2 ||
            this.jobStatus == 3){
            return true;
        };
        return false;
    }

    public boolean isBookingPOB(){
        if(this.jobStatus == 4){
            return true;
        };
        return false;
    }

    //Business logic for converting job status
    private boolean jobStatusIsNewer(final int newJobStatus){
        switch (newJobStatus){
            case 2: {
                if(this.jobStatus == 1 ||
                        this.jobStatus == 0){
                    return true;
                }
                return false;
            }

            case 4: {
                if(this.jobStatus == 2 ||
                        this.jobStatus == 1 ||
                        this.jobStatus == 0 ||
                        this.jobStatus == 3){
                    return true;
                }
                return false;
            }

            default:
                return true;

        }
    }

    //Returns true when the job is no longer in an active state
    public boolean jobStatusIsFinished(){
        return this.jobStatus != 0 &&
                this.jobStatus != 1 &&
                this.jobStatus != 2 &&
                this.jobStatus != 3 &&
                this.jobStatus != 4 &&
                this.jobStatus != 8 &&
                this.jobStatus != 10;
    }


    public String getPrice(){
        return bookingPrice;
    }

    public void setPrice(String price){
        this.bookingPrice = price;
    }


    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Serialises the current payment method with Gson. A null payment method gives the string
     * "null".
     */
    public String getPaymentMethodAsString(){
        return new Gson().toJson(getPaymentMethod());
    }

    private void setDefaultPaymentMethod(){
        this.setPaymentMethod(MyApplication.getInstance().getCustomer().getProfileManager().getSelectedProfile().getPaymentMethod());
    }

    public String getTrackMyTaxi() {
        return trackMyTaxi;
    }

    public void setTrackMyTaxi(String trackMyTaxi) {
        this.trackMyTaxi = trackMyTaxi;
    }

    public PubNubData getPubNubData() {
        return pubNubData;
    }

    public void setPubNubData(PubNubData pubNubData) {
        this.pubNubData = pubNubData;
    }

    public Vehicle getTrackingVehicle() {
        return trackingVehicle;
    }

    public void setTrackingVehicle(Vehicle trackingVehicle) {
        this.trackingVehicle = trackingVehicle;
    }

    public VehicleList getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(VehicleList vehicleType) {
        this.vehicleType = vehicleType;
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(Date returnDate) {
        this.returnDate = returnDate;
    }

    public Company getCompanyForJob() {
        return companyForJob;
    }

    public void setCompanyForJob(Company companyForJob) {
        this.companyForJob = companyForJob;
    }

    /**
     * Package-private so BookingAddresses can trigger it. Does nothing until a pickup address
     * exists. With fewer than two configured companies, a bare Company carrying the ID parsed from
     * OkHttpHelper.wizzCompanyId is used; that ID must be numeric or Integer.valueOf throws.
     */
    void setDefaultCompanyForJob(){


        if(getAddresses() != null && getAddresses().getFromAddress() != null){
            Calendar cal = Calendar.getInstance();
            // cal marks "now plus the override hours". Bookings earlier than that use the
            // geofenced areas; later ones use the nearest company.
            cal.add(Calendar.HOUR_OF_DAY, AppConfigInstance.getInstance().getAppConfig().getOptions().getTimeDelayGeofencedOverride());

            if(AppConfigInstance.getInstance().getCompanyList().size() < 2){
                Company company = new Company();
                company.setCompanyID(Integer.valueOf(OkHttpHelper.getInstance().wizzCompanyId));
                setCompanyForJob(company);
            } else {


                // An override of 0 means the geofenced areas are always used, whatever the booking
                // time.
                if(AppConfigInstance.getInstance().getAppConfig().getOptions().getTimeDelayGeofencedOverride() == 0){
                    getCompanyBasedOnGeocode();
                } else {

                    // For example, with an override of 2 hours, a booking one hour ahead is
                    // matched by geofence, and one three hours ahead goes to the nearest company.
                    if(this.bookingDate.before(cal.getTime())){
                        getCompanyBasedOnGeocode();
                    } else {
                        setCompanyForJob(getNearestCompanyBasedOnPickupLocation());
                    }

                }

            }

            // Listeners are told even when the company stayed the same; the static callback must
            // be set before any address or date is changed.
            MorphingTopBarLayout.onCompanyUpdated.onCompanyUpdated();
        }
    }

    /**
     * Priority order: the area containing the pickup, then the area containing the dropoff, then
     * the nearest company to the pickup.
     */
    private void getCompanyBasedOnGeocode(){
        Company fromCompany = getNearestCompanyBasedOnAddress(bookingAddresses.getFromAddress());
        Company toCompany = getNearestCompanyBasedOnAddress(bookingAddresses.getToAddress());

        if(fromCompany != null){
            setCompanyForJob(fromCompany);
        } else if(toCompany != null){
            setCompanyForJob(toCompany);
        } else {
            setCompanyForJob(getNearestCompanyBasedOnPickupLocation());
        }
    }


    /**
     * The caller must ensure the pickup address is set. The result defaults to a company with the
     * wizzCompanyId ID, which is returned unchanged if the company list is empty. Distances from
     * Location.distanceTo are in metres. Because of the strict comparison, ties keep the earlier
     * company in the list.
     */
    private Company getNearestCompanyBasedOnPickupLocation() {
        Location fromLocation = getAddresses().getFromAddress().getLocation();
        ArrayList<Company> companyList = AppConfigInstance.getInstance().getCompanyList();
        int shortestDistance = Integer.MAX_VALUE;
        Company nearestCompany = new Company();
        nearestCompany.setCompanyID(Integer.valueOf(OkHttpHelper.getInstance().wizzCompanyId));
        for (int iLoop = 0; iLoop < companyList.size(); iLoop++) {
            double distance = fromLocation.distanceTo(companyList.get(iLoop).getLocation());

            if (distance < shortestDistance) {
                // The stored distance is truncated to whole metres. For example, after a company
                // at 1500.7 m is stored as 1500, a later one at 1500.2 m does not replace it.
                shortestDistance = (int) fromLocation.distanceTo(companyList.get(iLoop).getLocation());
                nearestCompany = companyList.get(iLoop);
            }
        }
        return nearestCompany;
    }

    /**
     * Returns null for a null address or when no configured area contains the address's latitude
     * and longitude, which lets getCompanyBasedOnGeocode fall through to the next rule.
     */
    private Company getNearestCompanyBasedOnAddress(Address address) {

        //This method is to be called on the from and to addresses

        if(address == null){
            return null;
        }

        ArrayList<Company> companyList = AppConfigInstance.getInstance().getCompanyList();

        // companyIndex is used for both the company list and getAppConfigFromID, so both must list
        // companies in the same order. The first matching area wins, so overlapping areas go to
        // the lower index.
        for (int companyIndex = 0; companyIndex < companyList.size(); companyIndex++) {
            ArrayList<Areas> areas = AppConfigInstance.getInstance().getAppConfigFromID(companyIndex).getArea().getAreas();

            for (int j = 0; j < areas.size(); j++) {
                if (areas.get(j).getLatLngBounds().contains(new LatLng(address.getLatitude(), address.getLongitude()))) {
                    return companyList.get(companyIndex);
                }
            }
        }
        return null;
    }

    public void setEta(String eta){
        this.eta = eta;
    }

    public String getEta(){
        return eta;
    }

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public String getReceiptID() {
        return receiptID;
    }

    public void setReceiptID(String receiptID) {
        this.receiptID = receiptID;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public String getLastFourDigitsOfCard() {
        return lastFourDigitsOfCard;
    }

    public void setLastFourDigitsOfCard(String lastFourDigitsOfCard) {
        this.lastFourDigitsOfCard = lastFourDigitsOfCard;
    }

    public String getConsumerReference() {
        return consumerReference;
    }

    public void setConsumerReference(String consumerReference) {
        this.consumerReference = consumerReference;
    }

    public String getPaymentReference() {
        return paymentReference;
    }

    public void setPaymentReference(String paymentReference) {
        this.paymentReference = paymentReference;
    }

    public String getPreAuthPrice() {
        return preAuthPrice;
    }

    public void setPreAuthPrice(String preAuthPrice) {
        this.preAuthPrice = preAuthPrice;
    }

    // This is a shallow clone - tread carefully!
    @Override
    public Booking clone() throws CloneNotSupportedException {
        return (Booking) super.clone();
    }
}
