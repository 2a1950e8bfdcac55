/*
 * Groups what a caller needs about one displayed screen: the screen object, its title, a help
 * reference and the actions to enable while it is shown. The fields are package-private, so
 * classes in this package can change them directly as well as read them through the getters.
 */
package com.welrira.orchestrate;

import javax.swing.AbstractAction;

class ApplicationScreen {
	Object screenObject;

	String screenTitle;

	String helpURL;

	AbstractAction[] enabledActions;

	public ApplicationScreen(Object screenObject, String screenTitle,
			String helpURL, AbstractAction[] enabledActions) {
		this.screenObject = screenObject;
		this.screenTitle = screenTitle;
		this.helpURL = helpURL;
		this.enabledActions = enabledActions;
	}

	public Object getScreenObject() {
		return screenObject;
	}

	public String getScreenTitle() {
		return screenTitle;
	}

	public String getHelpURL() {
		return helpURL;
	}

	public AbstractAction[] getEnabledActions() {
		return enabledActions;
	}
}
