/*
 * Stand-in for the Moyosoft Java Outlook Connector (not served by any registry reached
 * here): the error the stand-in's Outlook mail store throws when it can't do what is asked.
 */
package com.moyosoft.connector.com;

public class ComponentObjectModelException extends RuntimeException {

    // E_FAIL, the COM "unspecified failure" result
    private static final int E_FAIL = 0x80004005;

    public ComponentObjectModelException(String message) {
        super(message);
    }

    /**
     * Always E_FAIL here, whatever failed, unlike a COM error that carries its own HRESULT.
     */
    public int getHResult() {
        return E_FAIL;
    }
}
