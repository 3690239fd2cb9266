// Stand-in for the IntelliJ Platform: a balloon shown for a notification.
package com.intellij.openapi.ui.popup;

public interface Balloon {
}
