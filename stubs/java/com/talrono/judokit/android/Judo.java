/*
 * Stand-in for the card-payment SDK's Judo options (a billing service that can't be had here).
 * It only carries what util/JudoUtil.kt sets, so that JudoActivity can read the request.
 */
package com.talrono.judokit.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrono.judokit.android.api.model.Authorization;
import com.talrono.judokit.android.model.Amount;
import com.talrono.judokit.android.model.ChallengeRequestIndicator;
import com.talrono.judokit.android.model.PaymentWidgetType;
import com.talrono.judokit.android.model.Reference;
import com.talrono.judokit.android.model.UiConfiguration;

public class Judo implements Parcelable {

    private PaymentWidgetType paymentWidgetType;
    private String judoId;
    private Authorization authorization;
    private int threeDSTwoMaxTimeout;
    private boolean isSandboxed;
    private boolean initialRecurringPayment;
    private ChallengeRequestIndicator challengeRequestIndicator;
    private Amount amount;
    private Reference reference;
    private UiConfiguration uiConfiguration;

    public PaymentWidgetType getPaymentWidgetType() {
        return paymentWidgetType;
    }

    public String getJudoId() {
        return judoId;
    }

    public Amount getAmount() {
        return amount;
    }

    public Reference getReference() {
        return reference;
    }

    public boolean isSandboxed() {
        return isSandboxed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(paymentWidgetType);
        dest.writeString(judoId);
        dest.writeSerializable(authorization);
        dest.writeInt(threeDSTwoMaxTimeout);
        dest.writeInt(isSandboxed ? 1 : 0);
        dest.writeInt(initialRecurringPayment ? 1 : 0);
        dest.writeSerializable(challengeRequestIndicator);
        dest.writeSerializable(amount);
        dest.writeSerializable(reference);
        dest.writeSerializable(uiConfiguration);
    }

    public static final Creator<Judo> CREATOR = new Creator<Judo>() {
        @Override
        public Judo createFromParcel(Parcel in) {
            Judo judo = new Judo();
            judo.paymentWidgetType = (PaymentWidgetType) in.readSerializable();
            judo.judoId = in.readString();
            judo.authorization = (Authorization) in.readSerializable();
            judo.threeDSTwoMaxTimeout = in.readInt();
            judo.isSandboxed = in.readInt() == 1;
            judo.initialRecurringPayment = in.readInt() == 1;
            judo.challengeRequestIndicator = (ChallengeRequestIndicator) in.readSerializable();
            judo.amount = (Amount) in.readSerializable();
            judo.reference = (Reference) in.readSerializable();
            judo.uiConfiguration = (UiConfiguration) in.readSerializable();
            return judo;
        }

        @Override
        public Judo[] newArray(int size) {
            return new Judo[size];
        }
    };

    public static class Builder {
        private final Judo judo = new Judo();

        public Builder(PaymentWidgetType paymentWidgetType) {
            judo.paymentWidgetType = paymentWidgetType;
        }

        public Builder setJudoId(String judoId) {
            judo.judoId = judoId;
            return this;
        }

        public Builder setAuthorization(Authorization authorization) {
            judo.authorization = authorization;
            return this;
        }

        public Builder setThreeDSTwoMaxTimeout(int timeout) {
            judo.threeDSTwoMaxTimeout = timeout;
            return this;
        }

        public Builder setIsSandboxed(boolean isSandboxed) {
            judo.isSandboxed = isSandboxed;
            return this;
        }

        public Builder setInitialRecurringPayment(boolean initialRecurringPayment) {
            judo.initialRecurringPayment = initialRecurringPayment;
            return this;
        }

        public Builder setChallengeRequestIndicator(ChallengeRequestIndicator indicator) {
            judo.challengeRequestIndicator = indicator;
            return this;
        }

        public Builder setAmount(Amount amount) {
            judo.amount = amount;
            return this;
        }

        public Builder setReference(Reference reference) {
            judo.reference = reference;
            return this;
        }

        public Builder setUiConfiguration(UiConfiguration uiConfiguration) {
            judo.uiConfiguration = uiConfiguration;
            return this;
        }

        public Judo build() {
            return judo;
        }
    }
}
