/*
 * A visitor that finds FormLayout sources in a design tree and nulls out the empty-string captions
 * of their direct children.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceVisitor;
import com.vaadin.designer.ui.info.properties.Properties;

/**
 * Transforms captions of {@code FormLayout} children that are empty Strings
 * to {@code null}.
 *
 */
public class ClearCaptionInFLVisitor extends DesignComponentSourceVisitor {

	/**
	 * The source is matched by class name, so subclasses of FormLayout are not matched.
	 */
	private static final String FORM_LAYOUT = "com.vaadin.ui.FormLayout";

	@Override
	protected void visitSource(DesignComponentSource source) {
		if (FORM_LAYOUT.equals(source.getClassName())) {
			for (DesignComponentSource child : source.getChildren()) {
				// Only the exact empty string is changed. A null caption, or one made only of
				// spaces, stays as it is.
				if ("".equals(child.getPropertyValue(Properties.CAPTION
						.getName()))) {
					child.setPropertyValue(Properties.CAPTION.getName(), null);
				}
			}
		}
	}
}
