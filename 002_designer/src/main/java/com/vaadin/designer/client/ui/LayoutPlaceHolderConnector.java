/*
 * Client connector for the server-side LayoutPlaceHolder component; getWidget narrows the
 * inherited widget to VLayoutPlaceHolder for callers.
 */
package com.vaadin.designer.client.ui;

import com.vaadin.client.ui.AbstractComponentConnector;
import com.vaadin.designer.server.components.LayoutPlaceHolder;
import com.vaadin.shared.ui.Connect;

@Connect(LayoutPlaceHolder.class)
public class LayoutPlaceHolderConnector extends AbstractComponentConnector {

    @Override
    public VLayoutPlaceHolder getWidget() {
        return (VLayoutPlaceHolder) super.getWidget();
    }

}
