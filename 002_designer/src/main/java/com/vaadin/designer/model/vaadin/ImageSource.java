/*
 * Keeps an image's default undefined size in step with its source: the size is dropped while a
 * source is set and reapplied when the source is empty. Reads ask the size handler first, and the
 * write hooks forward to it.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.ui.Image;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

@SourceClass(Image.class)
public class ImageSource extends AbstractEmbeddedSource implements HasDefaultSize {

    /**
     * Created before the constructor body runs, so the check below can already use it.
     */
    protected final DefaultComponentSizeHandler defaultSizeHandler = new DefaultComponentSizeHandler(this);

    public ImageSource(VaadinDesignComponentSourceFactory factory, Image component) {
        super(factory, component);
        // An image created with a source already set starts without the default size, as
        // setPropertyValue would do.
        if (getPropertyValue(Properties.EMBEDDED_SOURCE.getName()) != null) {
            access(new Runnable() {
                @Override
                public void run() {
                    defaultSizeHandler.removeDefaultUndefinedSize();
                }
            });
        }
    }

    @Override
    protected Image getVaadinComponent() {
        return (Image) super.getVaadinComponent();
    }

    @Override
    public void setPropertyValue(String propertyName, Serializable propertyValue) {
        super.setPropertyValue(propertyName, propertyValue);

        defaultSizeHandler.setPropertyValue(propertyName, propertyValue);

        if (Properties.EMBEDDED_SOURCE.getName().equals(propertyName)) {
            // Empty covers both null and "", so clearing the source brings the default size back.
            if (StringUtils.isEmpty((String) propertyValue)) {
                access(new Runnable() {
                    @Override
                    public void run() {
                        defaultSizeHandler.applyDefaultUndefinedSize();
                    }
                });
            } else {

                access(new Runnable() {
                    @Override
                    public void run() {
                        defaultSizeHandler.removeDefaultUndefinedSize();
                    }
                });
            }
        }
    }

    @Override
    public Serializable getPropertyValue(String propertyName) {
        // A non-null value from the handler overrides the component's own; null falls through to
        // the normal lookup.
        Serializable propertyValue = defaultSizeHandler.getPropertyValue(propertyName);
        if (propertyValue != null) {
            return propertyValue;
        }
        return super.getPropertyValue(propertyName);
    }

    @Override
    public void removeDefaultSize() {
        defaultSizeHandler.beforeWrite();
    }

    @Override
    public void setDefaultSize() {
        defaultSizeHandler.afterWrite();
    }
}
