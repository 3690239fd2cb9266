/*
 * Label state carrying the server-side class name used by component icons.
 */
package com.vaadin.designer.client.ui;

import com.vaadin.shared.ui.label.LabelState;

public class ComponentIconState extends LabelState {

    public String serverSideClassName;
}
