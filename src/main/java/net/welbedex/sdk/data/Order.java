/*
 * Plain data holder for one purchase order that can cross Android component boundaries as a
 * Parcelable. Callers fill it through the setters. writeToParcel flattens the six fields in a
 * fixed order, and the private Parcel constructor, reached through CREATOR, reads them back in
 * that same order to rebuild an equal copy.
 */
package net.welbedex.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单
 */
public class Order implements Parcelable {
    /**
     * 订单所售商品名称
     */
    private String productName;
    /**
     * 订单金额
     */
    private int price;
    /**
     * 合作商户订单信息
     */
    private String cpOrderId;
    /**
     * Free-form extra values that are only stored and parcelled; nothing in this class reads or
     * checks them.
     */
    private String extendsParam1;
    private String extendsParam2;
    /**
     * 订单ID
     */
    private String orderId;

    /**
     * Leaves every String field null and price 0 until the setters run; writeString accepts null,
     * so an unfilled order still parcels.
     */
    public Order() {
    }

    public String getProductName() {
        return productName;
    }

    public int getPrice() {
        return price;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExtendsParam1() {
        return extendsParam1;
    }

    public String getExtendsParam2() {
        return extendsParam2;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setExtendsParam1(String extendsParam1) {
        this.extendsParam1 = extendsParam1;
    }

    public void setExtendsParam2(String extendsParam2) {
        this.extendsParam2 = extendsParam2;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence productName, price, cpOrderId, extendsParam1, extendsParam2, orderId
        // must match the reads in the Parcel constructor exactly. Adding or reordering a field on
        // one side alone shifts every later value.
        dest.writeString(productName);
        dest.writeInt(price);
        dest.writeString(cpOrderId);
        dest.writeString(extendsParam1);
        dest.writeString(extendsParam2);
        dest.writeString(orderId);
    }

    /**
     * Android uses this to rebuild parcelled orders, either singly or as typed arrays.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    private Order(Parcel parcel) {
        this.productName = parcel.readString();
        this.price = parcel.readInt();
        this.cpOrderId = parcel.readString();
        this.extendsParam1 = parcel.readString();
        this.extendsParam2 = parcel.readString();
        this.orderId = parcel.readString();
    }

}
