/*
 * Public fields with no checks. The dialog loads ico off the main thread and opens pay with the
 * order id appended.
 */
package com.dcproxy.framework.recharge;

/** A pay channel that the SDK server offers: its name, icon address and pay address. */
public class DcPayChannelInfo {
    public String name;
    public String ico;
    public String pay;
}
