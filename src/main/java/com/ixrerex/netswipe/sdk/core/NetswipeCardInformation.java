package com.ixrerex.netswipe.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.util.CreditCardFormatter;

/**
 * The card a scan or manual entry produced. Parcelable, since it travels in intents between the
 * SDK's screens.
 */
public class NetswipeCardInformation implements Parcelable {
    public static final Parcelable.Creator<NetswipeCardInformation> CREATOR
        = new NetswipeCardInformationCreator();

    private String cardNumber;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Derived from the number's prefix; no number gives UNKNOWN.
     */
    public CreditCardType getCardType() {
        return CreditCardFormatter.detectCardType(cardNumber != null ? cardNumber : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
    }
}
