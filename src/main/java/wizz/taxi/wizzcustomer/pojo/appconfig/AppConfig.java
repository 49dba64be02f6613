package wizz.taxi.wizzcustomer.pojo.appconfig;

/**
 * One company's config, one element of the array the config download returns. Every field has a
 * default, because a fresh AppConfig stands in for the config until the first download, and Gson
 * keeps these initialisers for keys the config omits.
 */
public class AppConfig {
    private Company company = new Company();
    private Options options = new Options();
    private Payment payment = new Payment();
    private Area area = new Area();
    private Client client = new Client();
    private Vehicle vehicle = new Vehicle();

    public AppConfig() {
    }

    public Company getCompany() {
        return company;
    }

    public Options getOptions() {
        return options;
    }

    public Payment getPayment() {
        return payment;
    }

    public Area getArea() {
        return area;
    }

    public Client getClient() {
        return client;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }
}
