package wizz.taxi.wizzcustomer.pojo.appconfig;

/**
 * One bookable time slot, as "yyyy-MM-dd'T'HH:mm:ss".
 */
public class BookingTimeSlotList {
    private String time_slot;

    public String getTime_slot() {
        return time_slot;
    }
}
