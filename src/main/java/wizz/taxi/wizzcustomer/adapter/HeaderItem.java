/*
 * Carries one group's header text as a list row.
 */
package wizz.taxi.wizzcustomer.adapter;

/**
 * Group header row.
 */
public class HeaderItem extends ListItem {

    private final String header;

    public HeaderItem(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }

    @Override
    public int getType() {
        // TYPE_HEADER makes adapters draw this row as a header.
        return TYPE_HEADER;
    }
}
