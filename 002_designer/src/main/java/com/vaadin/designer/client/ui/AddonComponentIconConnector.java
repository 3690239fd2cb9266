/*
 * Client connector for addon icons, reusing ComponentIconConnector's behaviour unchanged.
 */
package com.vaadin.designer.client.ui;

import com.vaadin.designer.server.components.AddonComponentIcon;
import com.vaadin.shared.ui.Connect;

@Connect(AddonComponentIcon.class)
public class AddonComponentIconConnector extends ComponentIconConnector {
}
