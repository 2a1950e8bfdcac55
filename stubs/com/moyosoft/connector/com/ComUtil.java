/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): makes the Variants handed to a Dispatch.
 */
package com.moyosoft.connector.com;

public class ComUtil {

    public static Variant createVariant(Dispatch dispatch) {
        return new Variant(dispatch);
    }

    public static Variant createVariant(Dispatch dispatch, int value) {
        return new Variant(value);
    }
}
