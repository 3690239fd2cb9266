/*
 * Shared state holding the simple class name an addon placeholder displays.
 */
package com.vaadin.designer.client.ui;

import com.vaadin.shared.AbstractComponentState;

public class GenericAddonState extends AbstractComponentState {
    public String simpleClassName;

}
