/*
 * Stand-in for JDIC's org.jdesktop.jdic.filetypes.Association (JDIC is not served by
 * any registry reached here): the actions this machine knows for a file extension.
 */
package org.jdesktop.jdic.filetypes;

import java.util.List;

public class Association {

    private List<Action> actions;

    Association(List<Action> actions) {
        this.actions = actions;
    }

    public Action getActionByVerb(String verb) {
        for (Action action : actions) {
            if (action.getVerb().equalsIgnoreCase(verb)) {
                return action;
            }
        }
        return null;
    }
}
