package wizz.taxi.wizzcustomer.adapter;

import wizz.taxi.wizzcustomer.pojo.address.Address;

/**
 * Favourites row holding one stored address.
 */
public class FavouriteItem extends ListItem {

    private final Address event;

    public FavouriteItem(Address event) {
        this.event = event;
    }

    public Address getEvent() {
        return event;
    }

    @Override
    public int getType() {
        return TYPE_EVENT;
    }
}
