/*
 * Restricts extension to Paper targets, adding no state, RPC or behaviour of its own.
 */
package com.vaadin.designer.server.extensions;

import com.vaadin.designer.server.Paper;
import com.vaadin.server.AbstractExtension;

public class SnappingExtension extends AbstractExtension {

	public void extend(Paper target) {
		super.extend(target);
	}
}
