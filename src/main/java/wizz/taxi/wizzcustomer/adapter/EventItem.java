package wizz.taxi.wizzcustomer.adapter;

import java.util.List;

import wizz.taxi.wizzcustomer.pojo.booking.Booking;

/**
 * Booking history row holding all bookings of one day.
 */
public class EventItem extends ListItem {

    private final List<Booking> event;

    public EventItem(List<Booking> event) {
        this.event = event;
    }

    public List<Booking> getEvent() {
        return event;
    }

    @Override
    public int getType() {
        return TYPE_EVENT;
    }
}
