package com.fenmevo.paperlesssign.bean;

/**
 * The page's request for data of one order, e.g. {"orderId":"A1"}.
 */
public class OrderIdBean {
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
