/*
 * Removes all existing menu items before the content HTML is read back in, so the new content
 * replaces the old items instead of being added to them.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.ui.MenuBar;

@SourceClass(MenuBar.class)
public class MenuBarSource extends HasContentPropertySource {

    public MenuBarSource(VaadinDesignComponentSourceFactory factory, MenuBar component) {
        super(factory, component);
    }

    @Override
    protected MenuBar getVaadinComponent() {
        return (MenuBar) super.getVaadinComponent();
    }

    @Override
    protected void clearCurrentDeclarativeContent() {
        getVaadinComponent().removeItems();
    }
}
