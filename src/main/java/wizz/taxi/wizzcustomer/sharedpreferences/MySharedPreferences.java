/*
 * Wraps the default SharedPreferences of the given context with typed getters and setters. Each
 * setter delegates to a private overload that takes a commit flag: commit writes synchronously and
 * returns after the value is stored, while apply queues the write in the background. setString is
 * the only setter that passes true; the other setters, storeProfileList and removeSingleValueData
 * all apply. Doubles are kept as long bit patterns because SharedPreferences has no double type.
 */
package wizz.taxi.wizzcustomer.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Serializable;

/**
 * Base class used for storing values into the default shared preferences
 */
public class MySharedPreferences implements Serializable {

    private final SharedPreferences preferences;

    public MySharedPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        setInt(key, value, false);
    }

    /**
     * Package-private so that AppSharedPreferences in this package can reach it; the removal is
     * applied asynchronously.
     */
    void removeSingleValueData(String singleValue) {
        removeSingleValue(singleValue, false);
    }

    private void setInt(String key, int value, boolean commit) {
        SharedPreferences.Editor editor = preferences.edit().putInt(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    private void removeSingleValue(String singleKeyValue, boolean commit) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(singleKeyValue);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public double getDouble(String key, double defaultValue) {
        // The default goes through the same bit conversion and back, so it returns unchanged. A
        // key must only be written with setDouble, because a value written by setLong would be
        // read back as reinterpreted double bits.
        return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    public void setDouble(String key, double value) {
        setDouble(key, value, false);
    }

    private void setDouble(String key, double value, boolean commit) {
        // Stores the exact IEEE 754 bit pattern, so the value reads back without rounding.
        SharedPreferences.Editor editor = preferences.edit().putLong(key, Double.doubleToRawLongBits(value));
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setLong(String key, long value) {
        setLong(key, value, false);
    }

    private void setLong(String key, long value, boolean commit) {
        SharedPreferences.Editor editor = preferences.edit().putLong(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    void setBoolean(String key, boolean value) {
        setBoolean(key, value, false);
    }

    private void setBoolean(String key, boolean value, boolean commit) {
        SharedPreferences.Editor editor = preferences.edit().putBoolean(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public char getChar(String key, int defaultValue) {
        // Reads an int and narrows it to a char, so a stored 65 returns 'A'; only the low 16 bits
        // of larger values survive.
        return (char) preferences.getInt(key, defaultValue);
    }

    /**
     * The boxed defaultValue is unboxed when it is passed to SharedPreferences, so it must not be
     * null.
     */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, Boolean value) {
        // The value is unboxed for the private overload, so a null value throws a
        // NullPointerException.
        setBoolean(key, value, false);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        // This is the only setter that commits synchronously. The JSON that AppSharedPreferences
        // writes is therefore on disk when the call returns, but the calling thread blocks until
        // then.
        setString(key, value, true);
    }

    /**
     * Performs the same string write as setString, but applies it asynchronously.
     */
    public void storeProfileList(String key, String value){
        storeProfileList(key, value, false);
    }

    private void storeProfileList(String key, String value, boolean commit) {
        SharedPreferences.Editor editor = preferences.edit().putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    private void setString(String key, String value, boolean commit) {
        SharedPreferences.Editor editor = preferences.edit().putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
