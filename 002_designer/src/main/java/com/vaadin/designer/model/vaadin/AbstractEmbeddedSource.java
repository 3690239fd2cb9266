/*
 * Model source for embedded content. It removes any component error when the embedded source
 * property changes.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractEmbedded;
import com.vaadin.ui.Component;

import java.io.Serializable;

@SourceClass(AbstractEmbedded.class)
public class AbstractEmbeddedSource extends VaadinComponentSource {

	public AbstractEmbeddedSource(VaadinDesignComponentSourceFactory factory,
			AbstractEmbedded component) {
		super(factory, component);
	}

	@Override
	public void setPropertyValue(String propertyName, Serializable propertyValue) {
		// Without braces, only the access call depends on the property name. The super call always
		// runs, after the error has been cleared.
		if (propertyName.equals(Properties.EMBEDDED_SOURCE.getName()))
			access(new Runnable() {
				@Override
				public void run() {
					clearErrorIndicator();
				}
			});
		super.setPropertyValue(propertyName, propertyValue);
	}

	/**
	 * An error left over from the previous source is removed before the new value is set.
	 */
	private void clearErrorIndicator() {
		Component vaadinComponent = getVaadinComponent();
		if (vaadinComponent instanceof AbstractComponent) {
			((AbstractComponent) vaadinComponent).setComponentError(null);
		}
	}
}
