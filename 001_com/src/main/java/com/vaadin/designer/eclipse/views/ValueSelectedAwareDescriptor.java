package com.vaadin.designer.eclipse.views;

import org.eclipse.ui.views.properties.IPropertySheetEntry;

/**
 * Interface for property descriptors that need to be notified when a property
 * value row is selected.
 * 
 */
public interface ValueSelectedAwareDescriptor {

	/**
	 * Notifies the property descriptor that property value row has been
	 * selected.
	 * 
	 * @param entry
	 *            Property entry of the selected row
	 * 
	 */
	public void valueSelected(IPropertySheetEntry entry);

}
