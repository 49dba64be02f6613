package wizz.taxi.wizzcustomer.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import wizz.taxi.wizzcustomer.pojo.country.Country;

public class PhoneNumberHelper {

    public PhoneNumberHelper() {
    }

    /**
     * True when the number, read as a national number of the country unless it starts with +,
     * is a valid number that can be a mobile. False without a country.
     */
    public boolean isValidMobileNumber(String number, Country country) {
        if (number == null || country == null) {
            return false;
        }
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number, country.getCode());
            if (!phoneNumberUtil.isValidNumber(phoneNumber)) {
                return false;
            }
            PhoneNumberUtil.PhoneNumberType type = phoneNumberUtil.getNumberType(phoneNumber);
            return type == PhoneNumberUtil.PhoneNumberType.MOBILE
                    || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE;
        } catch (NumberParseException e) {
            return false;
        }
    }
}
