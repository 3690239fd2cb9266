// Stand-in for the IntelliJ Platform: a popup window holding a component; it closes when cancelled or when it loses focus.
package com.intellij.openapi.ui.popup;

import java.awt.Component;

public interface JBPopup {
    void showUnderneathOf(Component component);

    void pack(boolean width, boolean height);

    void moveToFitScreen();

    void cancel();

    void setRequestFocus(boolean requestFocus);

    void addListener(JBPopupListener listener);
}
