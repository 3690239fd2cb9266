package com.vaadin.designer.server.layouts;

import com.vaadin.ui.Link;

/**
 * An empty editor alias for the Link.
 * 
 * @see Link
 */
@AliasComponent(Link.class)
public class EditableLink extends Link {

}
