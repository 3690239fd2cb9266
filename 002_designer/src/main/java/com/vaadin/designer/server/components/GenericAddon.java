/*
 * Stands in for an add-on in a design. It keeps the add-on class name, puts the simple name on the
 * shared state and carries the element's inner HTML through unchanged. readDesign takes the whole
 * inner HTML after the standard handling, and writeDesign writes it back only when it is non-null.
 */
package com.vaadin.designer.server.components;

import com.vaadin.designer.client.ui.GenericAddonState;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.declarative.DesignContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jsoup.nodes.Element;

public class GenericAddon extends AbstractComponent {

    private final String addonClass;

    private String innerHTML;

    public GenericAddon(String className) {
        addonClass = className;
        String[] split = className.split("[.]");
        // For example "a.b.Chart" gives "Chart"; a name without dots is used whole.
        getState().simpleClassName = split[split.length - 1];
    }

    public String getAddonClassName() {
        return addonClass;
    }

    public String getAddonSimpleClassName() {
        // getState(false) reads without marking the component dirty, so calling this getter
        // triggers no state update.
        return getState(false).simpleClassName;
    }

    public String getInnerHTML() {
        return this.innerHTML;
    }

    @Override
    public void readDesign(Element design, DesignContext designContext) {
        super.readDesign(design, designContext);
        // Just assume all the HTML is for us
        innerHTML = design.html();
    }

    public void setInnerHTML(String innerHTML) {
        this.innerHTML = innerHTML;
    }

    @Override
    public void writeDesign(Element design, DesignContext designContext) {
        super.writeDesign(design, designContext);

        if (innerHTML != null) {
            design.html(this.innerHTML);
        }
    }

    @Override
    protected Collection<String> getCustomAttributes() {
        final List<String> attributes = new ArrayList<>(
                super.getCustomAttributes());
        // Added to the inherited custom attributes so the default declarative attribute handling
        // skips it.
        attributes.add("inner-html");
        return attributes;
    }

    @Override
    protected GenericAddonState getState() {
        return (GenericAddonState) super.getState();
    }

    @Override
    protected GenericAddonState getState(boolean markAsDirty) {
        return (GenericAddonState) super.getState(markAsDirty);
    }
}
