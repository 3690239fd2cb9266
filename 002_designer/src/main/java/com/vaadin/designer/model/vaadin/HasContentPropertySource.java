/*
 * Rebuilds a component's children from declarative HTML whenever its content property is set. The
 * value is stored as usual, then written out through the shared design context and read back into
 * the component. Subclasses can clear old children through a hook before the read.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.Design;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HasContentPropertySource extends VaadinComponentSource {

    private static final Logger LOGGER = Logger.getLogger(HasContentPropertySource.class.getName());

    protected HasContentPropertySource(VaadinDesignComponentSourceFactory factory, Component component) {
        super(factory, component);
    }

    @Override
    public void setPropertyValue(String propertyName, Serializable propertyValue) {
        super.setPropertyValue(propertyName, propertyValue);

        // Only the content property triggers a rebuild, and its value must be a String or null
        // because it is cast without a check.
        if (Properties.CONTENT.getName().equals(propertyName)) {
            refreshComponentFromDeclarative((String) propertyValue);
        }
    }

    protected void clearCurrentDeclarativeContent() {
        // no-op
    }

    private void refreshComponentFromDeclarative(String content) {
        final DesignerDesignContext context = getContext();
        // Design's factory and mapper are static, so these settings stay in force for any later
        // reads and writes, not just this one.
        Design.setComponentFactory(new DesignComponentFactory());
        Design.setComponentMapper(new DesignComponentMapper(getServiceFactoryProviderId()));
        // The context's current root is kept so the finally block can put it back once this
        // component has served as root for the write.
        final Component rootComponent = context.getRootComponent();
        context.setRootComponent(getVaadinComponent());
        setLocalIdsToContext(getContext());
        setCustomAttributesToContext(getContext());
        context.setHtmlContent(content, getVaadinComponent());
        access(new Runnable() {
            @Override
            public void run() {
                try {
                    // Old children go first so the read below rebuilds from scratch; the default
                    // hook does nothing.
                    clearCurrentDeclarativeContent();
                    try (final ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                        context.setUseInnerHtmlExplicitly(true);
                        // Writing to a byte buffer and reading it back rebuilds the component from
                        // the same HTML form the design file holds, with the inner-HTML flag set
                        // for this write only.
                        Design.write(context, out);
                        Design.read(new ByteArrayInputStream(out.toByteArray()), getVaadinComponent());
                    }
                } catch (IOException e) {
                    LOGGER.log(Level.SEVERE, "Unable to refresh component from declarative", e);
                } finally {
                    context.setUseInnerHtmlExplicitly(false);
                    context.setRootComponent(rootComponent);
                }
            }
        });
    }
}
