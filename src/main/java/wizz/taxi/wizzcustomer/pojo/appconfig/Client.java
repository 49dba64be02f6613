package wizz.taxi.wizzcustomer.pojo.appconfig;

/**
 * The taxi firm's own details. contactPhone is dialled from the drawer, so it defaults to an empty
 * number rather than null.
 */
public class Client {
    private String contactPhone = "";

    public String getContactPhone() {
        return contactPhone;
    }
}
