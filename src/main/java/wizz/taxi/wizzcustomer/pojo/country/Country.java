package wizz.taxi.wizzcustomer.pojo.country;

/**
 * A country of the phone number picker: ISO 3166 alpha-2 code (e.g. "GB"), dial code with its
 * plus sign (e.g. "+44") and display name.
 */
public class Country {
    private String code;
    private String dialCode;
    private String name;

    public Country(String code, String dialCode, String name) {
        this.code = code;
        this.dialCode = dialCode;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getDialCode() {
        return dialCode;
    }

    public String getName() {
        return name;
    }
}
