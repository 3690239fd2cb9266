// Stand-in for the IntelliJ Platform: a popup was shown or closed.
package com.intellij.openapi.ui.popup;

/**
 * Unlike IntelliJ's, holds no popup.
 */
public class LightweightWindowEvent {
}
