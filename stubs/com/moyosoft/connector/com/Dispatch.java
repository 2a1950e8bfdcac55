/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): a late-bound object of the stand-in's Outlook. Sub-classes answer the properties
 * and methods they have; anything else is refused.
 */
package com.moyosoft.connector.com;

public class Dispatch {

    public Variant invokeGetter(String name) {
        throw new ComponentObjectModelException("Unknown property: " + name);
    }

    public Variant invokeMethod(String name, Variant[] parameters) {
        throw new ComponentObjectModelException("Unknown method: " + name);
    }
}
