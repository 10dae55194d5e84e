/*
 * Plain holder with no setters; Gson fills the private fields by reflection, and a field absent
 * from the JSON stays null.
 */
package com.velrorex.oversea.sdk.module.pay;

/**
 * The order create-order returned: its "data" object's order_id and product_id, filled by Gson in
 * EMAUser.setOrderInfo (kept for pay, GoodsNotify and cancleOrder).
 */
public class OrderInfo {
    private String order_id;
    private String product_id;

    public String getOrder_id() {
        return order_id;
    }

    public String getProduct_id() {
        return product_id;
    }

}
