/*
 * Stand-in for Aspose.Words (not served by any registry reached here): a small replacement
 * with only the members Orchestrate's FileConverter calls. Its licence check always refuses: no
 * licence file exists and none is made, so FileConverter.convertHTMLToDoc stops here, as it
 * would with the real library and no licence.
 */
package com.aspose.words;

public class License {

    /**
     * Always throws, whatever the name, so no licence is ever set; Aspose.Words loads a valid
     * licence it finds without throwing.
     */
    public void setLicense(String licenseName) throws Exception {
        throw new Exception("Aspose.Words licence " + licenseName + " could not be found or is not valid");
    }
}
