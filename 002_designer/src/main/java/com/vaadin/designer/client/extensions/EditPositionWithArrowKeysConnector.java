package com.vaadin.designer.client.extensions;

import com.vaadin.client.ServerConnector;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.designer.client.layouts.EditableAbsoluteLayoutConnector;
import com.vaadin.designer.client.ui.components.root.ArrowKeyResolver;
import com.vaadin.designer.server.layouts.EditPositionWithArrowKeysExtension;
import com.vaadin.shared.ui.Connect;

@Connect(EditPositionWithArrowKeysExtension.class)
public class EditPositionWithArrowKeysConnector
        extends AbstractExtensionConnector {
    private static final long serialVersionUID = -1L;
    private transient ArrowKeyResolver akr;

    @Override
    public void onUnregister() {
        super.onUnregister();
        // Assumes extend ran, otherwise akr is null.
        akr.unregister();
    }

    @Override
    protected void extend(ServerConnector target) {
        // Works only on editable absolute layouts, since other targets fail the cast.
        EditableAbsoluteLayoutConnector layoutConnector = (EditableAbsoluteLayoutConnector) target;
        akr = new ArrowKeyResolver(layoutConnector);
        akr.register();
    }
}
