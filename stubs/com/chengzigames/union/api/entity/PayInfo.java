/* Stand-in for the channel SDK (CzSDK) pay entity: not the channel's code. */
package com.chengzigames.union.api.entity;

public class PayInfo extends RoleInfo {
    private int price;
    private String orderId;
    private String ext1;

    public void setPrice(int price) { this.price = price; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setExt1(String ext1) { this.ext1 = ext1; }

    @Override
    public String toString() {
        return "price=" + price + " orderId=" + orderId + " ext1=" + ext1 + " " + super.toString();
    }
}
