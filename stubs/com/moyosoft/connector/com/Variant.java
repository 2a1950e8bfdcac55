/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): a value handed to or returned by a Dispatch.
 */
package com.moyosoft.connector.com;

public class Variant {

    private final Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public Dispatch getDispatch() {
        return value instanceof Dispatch ? (Dispatch) value : null;
    }

    public int getInt() {
        if (!(value instanceof Integer)) {
            throw new ComponentObjectModelException("Not a whole number: " + value);
        }
        return (Integer) value;
    }

    public String getString() {
        return value == null ? null : value.toString();
    }
}
