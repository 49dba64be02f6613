/*
 * Owns a customer's two profile slots, which profile is selected, and the list of saved payment
 * methods. The constructor puts one cash method in the list and creates an inactive "Personal"
 * profile in slot 0, which is also selected. The business slot stays null until
 * updateBusinessProfile fills it. switchProfiles flips the selection between the slots based on
 * the selected profile's business and active flags. The payment list is edited in place by index
 * or by object.
 */
package wizz.taxi.wizzcustomer.pojo.customer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;

public class ProfileManager implements Serializable {

    /**
     * Slot 0 holds the personal profile and slot 1 the business profile.
     */
    private final Profile[] availableProfiles = new Profile[2];
    private Profile selectedProfile;
    private List<PaymentMethod> listPaymentMethods;

    public ProfileManager(){
        setDefaultPayments();
        setDefaultProfiles();
    }

    public void switchProfiles(){
        // Moves to the personal slot only when the current profile is both business and active.
        // Otherwise it picks slot 1. From the default state, the first call therefore selects slot
        // 1, which is null if updateBusinessProfile has not run.
        this.selectedProfile = isBusinessProfileSelected() ? getPersonalProfile() : getBusinessProfile() ;
    }

    public Profile getSelectedProfile(){
        return this.selectedProfile;
    }

    /**
     * Returns the internal array, so writes to its elements replace profiles without going through
     * the update methods.
     */
    public Profile[] getProfileList(){
        return this.availableProfiles;
    }

    /**
     * Does not check that the profile is in either slot, so the selection can refer to an object
     * outside the array.
     */
    public void setSelectedProfile(Profile profile){
        this.selectedProfile = profile;
    }

    public List<PaymentMethod> getPaymentMethods(){
        return this.listPaymentMethods;
    }

    public void addPaymentMethod(PaymentMethod paymentMethod){
        this.listPaymentMethods.add(paymentMethod);
    }

    /**
     * List.set semantics apply: index must be between 0 and size − 1, or an
     * IndexOutOfBoundsException is thrown.
     */
    public void updatePaymentMethod(int index, PaymentMethod paymentMethod){
        this.listPaymentMethods.set(index, paymentMethod);
    }

    public void clearPaymentMethods(){
        this.listPaymentMethods.clear();
    }

    public void removePaymentMethod(PaymentMethod paymentMethod){
        // Removes the first element equal to the argument under PaymentMethod.equals and leaves
        // the list unchanged if none matches.
        this.listPaymentMethods.remove(paymentMethod);
    }

    private boolean isBusinessProfileSelected() {
        return this.selectedProfile.isBusiness() && this.selectedProfile.isActive();
    }

    public void updatePersonalProfile(Profile profile){
        // Replaces slot 0 without touching selectedProfile, so a previously selected personal
        // profile stays selected as the old object.
        this.availableProfiles[0] = profile;
    }

    private Profile getPersonalProfile() {
        return this.availableProfiles[0];
    }

    public void updateBusinessProfile(Profile profile){
        this.availableProfiles[1] = profile;
    }

    private Profile getBusinessProfile() {
        return this.availableProfiles[1];
    }

    private void setDefaultPayments() {
        listPaymentMethods = new ArrayList<>();
        listPaymentMethods.add(new PaymentMethod.Builder().paymentType(PaymentMethod.PaymentType.CASH).build());
    }

    private void setDefaultProfiles() {
        // One object fills both slot 0 and the selection, so edits through getSelectedProfile also
        // change the personal slot.
        this.selectedProfile = availableProfiles[0] = new Profile("Personal");
    }
}
