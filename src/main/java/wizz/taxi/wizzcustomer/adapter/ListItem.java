package wizz.taxi.wizzcustomer.adapter;

/**
 * A row of a list with group headers. The adapters use getType as the view type.
 */
public abstract class ListItem {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_EVENT = 1;

    public abstract int getType();
}
