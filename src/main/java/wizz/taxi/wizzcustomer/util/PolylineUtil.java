package wizz.taxi.wizzcustomer.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineUtil {

    /**
     * Decodes a route in Google's encoded polyline format: each point is the latitude and then
     * the longitude difference from the previous point, in 1e-5 degrees, zigzag-encoded and
     * written in 5-bit chunks offset by 63. For example "_p~iF~ps|U_ulLnnqC" gives (38.5, -120.2),
     * (40.7, -120.95). Null when the text is cut off in the middle of a value.
     */
    public static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int length = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < length) {
            int[] result = new int[1];
            index = decodeValue(encoded, index, result);
            if (index < 0) return null;
            lat += result[0];
            if (index >= length) return null;
            index = decodeValue(encoded, index, result);
            if (index < 0) return null;
            lng += result[0];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    /**
     * Reads one value starting at index into result[0] and returns the index after it, or -1 if
     * the text ends before the value's last chunk.
     */
    private static int decodeValue(String encoded, int index, int[] result) {
        int shift = 0;
        int value = 0;
        int chunk;
        do {
            if (index >= encoded.length()) return -1;
            chunk = encoded.charAt(index++) - 63;
            value |= (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        result[0] = (value & 1) != 0 ? ~(value >> 1) : (value >> 1);
        return index;
    }
}
