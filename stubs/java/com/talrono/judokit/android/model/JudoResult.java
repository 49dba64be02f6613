/*
 * Stand-in for the card-payment SDK's payment result (a billing service that can't be had here).
 */
package com.talrono.judokit.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrono.judokit.android.api.model.response.CardToken;
import com.talrono.judokit.android.api.model.response.Consumer;

/**
 * Carries a payment outcome between Android components: writeToParcel and CREATOR write and read
 * the same five fields in the same order, so they must change together. The card token and
 * consumer travel as Serializable values and are cast back on reading.
 */
public class JudoResult implements Parcelable {

    private final String result;
    private final String message;
    private final String receiptId;
    private final CardToken cardDetails;
    private final Consumer consumer;

    public JudoResult(String result, String message, String receiptId, CardToken cardDetails, Consumer consumer) {
        this.result = result;
        this.message = message;
        this.receiptId = receiptId;
        this.cardDetails = cardDetails;
        this.consumer = consumer;
    }

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public CardToken getCardDetails() {
        return cardDetails;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(message);
        dest.writeString(receiptId);
        dest.writeSerializable(cardDetails);
        dest.writeSerializable(consumer);
    }

    public static final Creator<JudoResult> CREATOR = new Creator<JudoResult>() {
        @Override
        public JudoResult createFromParcel(Parcel in) {
            return new JudoResult(in.readString(), in.readString(), in.readString(),
                    (CardToken) in.readSerializable(), (Consumer) in.readSerializable());
        }

        @Override
        public JudoResult[] newArray(int size) {
            return new JudoResult[size];
        }
    };
}
