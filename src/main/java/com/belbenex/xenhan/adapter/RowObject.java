/*
 * Pairs an arbitrary payload with a RowObjectType telling listeners which action or overlay a row
 * event asks for. The order adapter, for example, wraps an Order with shipper order, pickup,
 * delivery, return or cancel types.
 */
package com.belbenex.xenhan.adapter;

public class RowObject {

    /**
     * Untyped, so the receiver casts it based on type.
     */
    Object object;
    public RowObjectType type;

    public RowObject(Object rowObject, RowObjectType mType) {
        object = rowObject;
        type = mType;
    }

    public Object getObject() {
        return object;
    }

    public enum RowObjectType {
        OBJECT_BID,
        OBJECT_BID_CHOOSE,
        OBJECT_MERCHANT_PICK_UP,
        OBJECT_CANCEL_ORDER,
        OBJECT_BID_LIST,
        OBJECT_SHIPPER_BID,
        OBJECT_SHIPPER_PICK_UP,
        OBJECT_SHIPPER_ORDER,
        OBJECT_SHIPPER_RETURN,
        OBJECT_SHIPPER_DELIVERY,
        OBJECT_UNKNOWN,
        OBJECT_SHIPPER_LIST,
        OBJECT_SHIPPER
    }
}
