/*
 * Wraps a single OrderAdminViewModel, reachable both through the public field and through its
 * getter and setter.
 */
package com.zenvavan.models.UpdateOrder;

public class OrderAndDetailViewModel {
    public OrderAdminViewModel order;

    public OrderAdminViewModel getOrder() {
        return order;
    }

    public void setOrder(OrderAdminViewModel order) {
        this.order = order;
    }
}
