/*
 * Holds a booking's pickup, dropoff and an ordered list of via stops, addressed by type code: 1
 * for pickup, 2 for dropoff, 3 for a via. The editing flag on each Address decides which via
 * setAddress writes. A caller marks a via with setBeingEdited(pos), and setAddress(address, 3)
 * then replaces that via and clears its flag; with nothing marked, the address is appended.
 * Setting the pickup or dropoff makes the booking in MyBooking recompute its company.
 */
package wizz.taxi.wizzcustomer.pojo.booking;

import java.io.Serializable;
import java.util.ArrayList;

import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.address.Address;

public class BookingAddresses implements Serializable {

    private ArrayList<Address> viaAddresses = new ArrayList<>();
    /**
     * Defaults to 2, the dropoff type.
     */
    private int currentAddressType = 2;
    private int confirmAddressStatus;

    private Address fromAddress = null;
    private Address toAddress = null;

    public BookingAddresses(int confirmAddressStatus){
        this.confirmAddressStatus = confirmAddressStatus;
    }

    /**
     * Order is pickup, vias, dropoff. Null pickup or dropoff entries are kept, so the list always
     * has at least two elements.
     */
    public ArrayList<Address> getAllAddresses(){

        ArrayList<Address> addresses = new ArrayList<>();
        addresses.add(fromAddress);

        if(viaAddresses != null){
            addresses.addAll(viaAddresses);
        }

        addresses.add(toAddress);

        return addresses;
    }

    /**
     * For type 3, viaNumber must be a valid index whenever vias exist. With no vias, null is
     * returned. Unknown types give null.
     */
    public Address getAddress(int addressType, int viaNumber){
        Address address = null;

        switch (addressType){
            case 1: {
                address = this.getFromAddress();
                break;
            }
            case 2: {
                address = this.getToAddress();
                break;
            }
            case 3: {
                if(getViaAddresses().size() > 0){
                    address = getViaAddresses().get(viaNumber);
                }

                break;
            }
            default: {
                break;
            }
        }
        return address;
    }



    public void setCurrentAddressType(int addressType){
        this.currentAddressType = addressType;
    }

    public int getCurrentAddressType(){
        return currentAddressType;
    }

    public void setConfirmAddressStatus(int confirmAddressStatus){
        this.confirmAddressStatus = confirmAddressStatus;
    }



    public int getConfirmAddressStatus(){
        return confirmAddressStatus;
    }




    public boolean hasVias(){
        return viaAddresses != null && viaAddresses.size() > 0;
    }

    public ArrayList<Address> getViaAddresses(){
        return viaAddresses;
    }


    public boolean isBeingEdited(){

        if(this.fromAddress != null && this.fromAddress.isBeingEdited()){
            return true;
        }

        if(this.toAddress != null && this.toAddress.isBeingEdited()){
            return true;
        }

        // Assumes no via entry is null.
        for(Address viaAddress : viaAddresses){
            if(viaAddress.isBeingEdited()){
                return true;
            }
        }

        return false;

    }

    public void setNoneBeingEdited(){

        setNotBeingEdited(fromAddress);
        setNotBeingEdited(toAddress);

        for(Address viaAddress : viaAddresses){
            setNotBeingEdited(viaAddress);
        }

    }

    private void setNotBeingEdited(Address address){
        if(address != null && address.isBeingEdited()){
            address.setBeingEdited(false);
        }
    }

    /**
     * Only pickup and dropoff changes trigger the company recomputation; via changes do not. Other
     * type codes are ignored.
     */
    public void setAddress(Address address, int addressType){

        switch(addressType){
            case 1: {
                setFromAddress(address);
                MyBooking.getInstance().getBooking().setDefaultCompanyForJob();
                break;
            }
            case 2: {
                setToAddress(address);
                MyBooking.getInstance().getBooking().setDefaultCompanyForJob();
                break;
            }
            case 3:{
                setViaAddress(viaBeingEditedIndex(), address);
                break;
            }
            default:{
                break;
            }
        }



    }
    public Address getFromAddress() {
        return fromAddress;
    }

    private void setFromAddress(Address address) {
        this.fromAddress = address;
    }


    public Address getToAddress() {
        return toAddress;
    }

    private void setToAddress(Address address) {
        this.toAddress = address;
    }


    //Replaces the via at the given index, or appends it when the index is negative
    private void setViaAddress(int index, Address address){
        if(index < 0){
            viaAddresses.add(address);
        } else {
            viaAddresses.set(index, address);
        }
    }



    /**
     * Replaces the list rather than emptying it, so a list obtained earlier from getViaAddresses
     * keeps its old entries.
     */
    public void clearViaAddress(){
        viaAddresses = new ArrayList<Address>();
    }

    public int getNumVias() {
        return viaAddresses.size();
    }


    /**
     * Returns the first via flagged as being edited and clears that flag. For example, with vias
     * [A, B*, C] it returns 1 and B is no longer flagged. It returns -1 when none is flagged.
     */
    private int viaBeingEditedIndex() {
        for (int i = 0; i < viaAddresses.size(); i++) {
            Address via = viaAddresses.get(i);
            if (via.isBeingEdited()) {
                via.setBeingEdited(false);
                return i;
            }
        }
        return -1;
    }

    /**
     * Indices at or past the list size are ignored.
     */
    public void setBeingEdited(final int pos) {
            if (pos < viaAddresses.size()) {
                viaAddresses.get(pos).setBeingEdited(true);
            }
    }





}
