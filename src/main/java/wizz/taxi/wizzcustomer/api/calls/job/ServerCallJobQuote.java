/*
 * Requests a price quote for a booking and routes the server's reply to one of the listener's five
 * outcomes. Cash bookings in a cash-disabled area are rejected locally without a request.
 * Otherwise the shared request map is posted; on success the prices, plus route data when present,
 * are passed on, and the route is stored on the booking.
 */
package wizz.taxi.wizzcustomer.api.calls.job;

import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.flowview.booking.view.MorphingTopBarLayout;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.util.StringUtils;

public class ServerCallJobQuote extends ServerCallJob {

    private static final String URL = "customer/booking/quote";

    public interface OnQuoteCompleted {
        void onSuccess(String priceType, String preauthPrice, String price, String totalPriceBeforeDiscount, String polylineMinutes, String eta, String polyline);
        void onFailure();
        void onIcabbiError(String message);
        void onCashUnavailable();
        void onDiscountCodeFailed(String message);
    }

    public void sendQuote(Booking booking, OnQuoteCompleted listener) {
        // This check runs before any network call, so onCashUnavailable is the only callback in
        // that case.
        if (isJobInAreaAndCashAndCashDisabled(booking)) {
            listener.onCashUnavailable();
            return;
        }

        // A route is requested only when the booking has no polyline yet; once one is stored,
        // later quotes send ignorePolyline "true".
        sendPostCriticalCallWithBooking(ServerCallJobQuote.class, booking, getRequestMap(booking, StringUtils.isNullOrEmpty(booking.getPolyline())), (success, responseCode, response) -> {
            if(success) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String price = jsonObject.getString("price");
                    String priceType = jsonObject.getString("priceType");
                    String preauthPrice = jsonObject.getString("preAuthPrice");
                    String totalPriceBeforeDiscount = jsonObject.getString("totalPriceBeforeDiscount");

                    // Route fields are used only when both polyline and mins are present. In that
                    // case eta must be an integer, or the JSONException path reports onFailure.
                    if (jsonObject.has("polyline") && jsonObject.has("mins")) {
                        String polyline = jsonObject.getString("polyline");
                        String polylineMinutes = jsonObject.getString("mins");
                        String eta = String.valueOf(jsonObject.getInt("eta"));
                        // The listener is told before the booking is updated, so inside onSuccess
                        // the booking still holds its previous polyline and eta.
                        listener.onSuccess(priceType, preauthPrice, price, totalPriceBeforeDiscount, polylineMinutes, eta, polyline);
                        booking.setPolyline(polyline);
                        booking.setEta(eta);
                        //Callback will update eta in top sheet
                        MorphingTopBarLayout.onEtaUpdated.onEtaUpdated(eta);
                    } else {
                        listener.onSuccess(priceType, preauthPrice, price, totalPriceBeforeDiscount, "", "", "");
                    }
                } catch(JSONException ex) {
                    listener.onFailure();
                    ex.printStackTrace();
                }
            } else {
                // Code 456 is an iCabbi error
                if(responseCode == 456 ) {
                    // A 456 reply mentioning "voucher" or "discount" goes to onDiscountCodeFailed,
                    // any other 456 text goes to onIcabbiError, and every other failure code goes
                    // to onFailure.
                    if(response.contains("voucher") || response.contains("discount")) {
                        listener.onDiscountCodeFailed(response);
                    } else {
                        listener.onIcabbiError(response);
                    }
                } else {
                    listener.onFailure();
                }
            }
        });
    }

    public String getSubUrl() {
        return URL;
    }
}
