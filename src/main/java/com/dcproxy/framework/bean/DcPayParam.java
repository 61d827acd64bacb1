/*
 * Adds a price, an order id and an extension to the role fields. ProxyPayPlugin sends the price,
 * role and extension to the server's /order, and the pay choice dialog appends the order id to the
 * chosen pay address.
 */
package com.dcproxy.framework.bean;

/** A purchase as the game asks for it; the order id comes from the SDK server. */
public class DcPayParam extends DcRoleParam {
    private float price;
    private String orderID;
    private String extension;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
