/*
 * Carries a game's order between components as a Parcelable made of three strings and an int pay
 * type. writeToParcel writes productOrderId, goodsId, extrasParams and then payType, and CREATOR
 * rebuilds the object through the private Parcel constructor, which reads them back in that same
 * order. A new field therefore has to go in at the same position on both sides.
 */
package com.torrora.android.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's order, handed to GooglePlayActivity as the extra "orderInfo" and to the game's service.
 */
public class QGOrderInfo implements Parcelable {
    private String productOrderId;
    private String goodsId;
    private String extrasParams;
    /**
     * Set only through changeType, so it stays 0 until that is called, and it is written to the
     * parcel either way.
     */
    private int payType;

    public QGOrderInfo() {
    }

    /**
     * The reads must mirror writeToParcel one for one. If they shifted, one string would land in
     * another's field and the int would be read from a string's slot.
     */
    private QGOrderInfo(Parcel in) {
        productOrderId = in.readString();
        goodsId = in.readString();
        extrasParams = in.readString();
        payType = in.readInt();
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    /**
     * Sets the pay type that the game's service reads.
     *
     * @param payType 30 is Google Play
     */
    public void changeType(int payType) {
        this.payType = payType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads against.
        dest.writeString(productOrderId);
        dest.writeString(goodsId);
        dest.writeString(extrasParams);
        dest.writeInt(payType);
    }

    /**
     * Android finds this field by its name, CREATOR, when it unparcels a QGOrderInfo, for example
     * from the "orderInfo" extra.
     */
    public static final Creator<QGOrderInfo> CREATOR = new Creator<QGOrderInfo>() {
        @Override
        public QGOrderInfo createFromParcel(Parcel in) {
            return new QGOrderInfo(in);
        }

        @Override
        public QGOrderInfo[] newArray(int size) {
            return new QGOrderInfo[size];
        }
    };
}
