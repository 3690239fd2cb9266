package com.vaadin.designer.server.layouts;

import com.vaadin.ui.MenuBar;

/**
 * An empty editor alias for the MenuBar.
 * 
 * @see MenuBar
 */
@AliasComponent(MenuBar.class)
public class EditableMenuBar extends MenuBar {

}
