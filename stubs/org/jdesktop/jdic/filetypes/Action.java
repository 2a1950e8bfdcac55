/*
 * Stand-in for JDIC's org.jdesktop.jdic.filetypes.Action (JDIC is not served by any
 * registry reached here): a verb of a file-type association and its command, in which
 * "%1" stands for the file.
 */
package org.jdesktop.jdic.filetypes;

public class Action {

    private String verb;
    private String command;

    Action(String verb, String command) {
        this.verb = verb;
        this.command = command;
    }

    String getVerb() {
        return verb;
    }

    public String getCommand() {
        return command;
    }
}
