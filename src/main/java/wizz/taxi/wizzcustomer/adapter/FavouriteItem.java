/*
 * Wraps one stored address as a list row.
 */
package wizz.taxi.wizzcustomer.adapter;

import wizz.taxi.wizzcustomer.pojo.address.Address;

/**
 * Favourites row holding one stored address.
 */
public class FavouriteItem extends ListItem {

    private final Address address;

    public FavouriteItem(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }

    @Override
    public int getType() {
        // Shares TYPE_EVENT with EventItem, so an adapter using getType as its view type draws
        // this as a non-header row.
        return TYPE_EVENT;
    }
}
