/*
 * Holds an integer type field that has only a setter.
 */
package com.taltanix.daijia.consumer.xiaokav4.data;

public class ShenBuOrder {

    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
