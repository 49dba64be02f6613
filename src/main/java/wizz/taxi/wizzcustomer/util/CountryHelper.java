package wizz.taxi.wizzcustomer.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import wizz.taxi.wizzcustomer.pojo.country.Country;

/**
 * The countries of the phone number picker, and which of them is the user's.
 */
public class CountryHelper {

    private Context context;

    public CountryHelper() {
    }

    /**
     * Every region that has phone numbers, with its dial code (e.g. "+44") and its name in the
     * device language, sorted by name. The activity is kept to find the user's country later.
     */
    public ArrayList<Country> getListOfCountries(Activity activity) {
        context = activity;
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        ArrayList<Country> countries = new ArrayList<>();
        for (String region : phoneNumberUtil.getSupportedRegions()) {
            String name = new Locale("", region).getDisplayCountry();
            countries.add(new Country(region, "+" + phoneNumberUtil.getCountryCodeForRegion(region), name));
        }
        Collator collator = Collator.getInstance();
        Collections.sort(countries, (first, second) -> collator.compare(first.getName(), second.getName()));
        return countries;
    }

    /**
     * The user's country in the list: the SIM's country, else the mobile network's, else the
     * device locale's. Null if none of them is in the list.
     */
    public Country getCurrentCountry(ArrayList<Country> countries) {
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                Country country = getUsersCountry(telephonyManager.getSimCountryIso(), countries);
                if (country == null) {
                    country = getUsersCountry(telephonyManager.getNetworkCountryIso(), countries);
                }
                if (country != null) {
                    return country;
                }
            }
        }
        return getUsersCountry(Locale.getDefault().getCountry(), countries);
    }

    /**
     * The country with this ISO code in any case, e.g. "gb" or "GB". Null if it isn't listed.
     */
    public Country getUsersCountry(String isoCode, ArrayList<Country> countries) {
        if (StringUtils.isNullOrEmpty(isoCode) || countries == null) {
            return null;
        }
        for (Country country : countries) {
            if (country.getCode().equalsIgnoreCase(isoCode)) {
                return country;
            }
        }
        return null;
    }
}
