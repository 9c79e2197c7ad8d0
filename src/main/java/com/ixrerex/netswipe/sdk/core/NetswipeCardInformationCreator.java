package com.ixrerex.netswipe.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

class NetswipeCardInformationCreator implements Parcelable.Creator<NetswipeCardInformation> {
    @Override
    public NetswipeCardInformation createFromParcel(Parcel source) {
        NetswipeCardInformation cardInformation = new NetswipeCardInformation();
        cardInformation.setCardNumber(source.readString());
        return cardInformation;
    }

    @Override
    public NetswipeCardInformation[] newArray(int size) {
        return new NetswipeCardInformation[size];
    }
}
