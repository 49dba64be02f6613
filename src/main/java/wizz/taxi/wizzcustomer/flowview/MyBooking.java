/*
 * Lazily created singleton holding the booking being worked on. It starts as, and resetBooking
 * returns it to, a fresh Booking; setBooking stores the given object itself.
 */
package wizz.taxi.wizzcustomer.flowview;

import wizz.taxi.wizzcustomer.pojo.booking.Booking;

public class MyBooking {
    private static MyBooking instance;
    private Booking booking = new Booking();

    public static MyBooking getInstance() {
        if (instance == null) {
            instance = new MyBooking();
        }
        return instance;
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking myBooking) {
        this.booking = myBooking;
    }

    public void resetBooking() {
        this.booking = new Booking();
    }
}
