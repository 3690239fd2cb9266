/*
 * Reads and writes declarative HTML designs for the designer on top of Vaadin's DesignContext. On
 * read, each element's tag must map to a component and back to the same tag, the component's local
 * id must pass NameProperty, and the element's inner HTML is stored per component when the CONTENT
 * property applies. On write, that stored HTML goes back into non-container elements, and a
 * container whose only child is a placeholder writes no children. The HTML map and the
 * explicit-HTML flag are the shared state, and getCopy carries both into a new context.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.server.components.GenericAddon;
import com.vaadin.designer.server.components.LayoutPlaceHolder;
import com.vaadin.designer.server.layouts.AliasComponent;
import com.vaadin.designer.ui.info.properties.NameProperty;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Layout;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.declarative.Design;
import com.vaadin.ui.declarative.DesignContext;
import com.vaadin.ui.declarative.DesignException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class DesignerDesignContext extends DesignContext {
    private static final Logger LOGGER = Logger
            .getLogger(DesignerDesignContext.class.getName());

    private final boolean useLegacyPrefixes;

    /**
     * Filled by reads and by setHtmlContent; the shown code only adds entries, so a component
     * keeps its last stored HTML until this context is discarded.
     */
    private final Map<Component, String> innerHTMLMap = new HashMap<>();
    /**
     * When true, stored HTML overwrites whatever the superclass wrote into the element; when false
     * it only fills elements whose inner HTML is blank.
     */
    private boolean useInnerHtmlExplicitly = false;

    public DesignerDesignContext(boolean useLegacyPrefixes) {
        this.useLegacyPrefixes = useLegacyPrefixes;
        setShouldWriteDataDelegate(DesignerDataDelegate.get());
    }

    @Override
    public void readPackageMappings(Document doc) {
        super.readPackageMappings(doc);
    }

    @Override
    public boolean shouldWriteChildren(Component c, Component defaultC) {
        // A layout holding exactly one LayoutPlaceHolder returns false, so the placeholder is
        // never serialized; a layout with a placeholder plus a button has size 2 and falls through
        // to the superclass.
        if (c instanceof HasComponents && hasPlaceHolderChild((HasComponents) c)) {
            return false;
        } else {
            return super.shouldWriteChildren(c, defaultC);
        }
    }

    @Override
    public Element createElement(Component childComponent) {
        Element tagElement = super.createElement(childComponent);
        if (childComponent instanceof SingleComponentContainer || childComponent instanceof Layout || childComponent instanceof LayoutPlaceHolder) {
            // html content is not persisted for container components
        } else {
            String innerHTML = getHtmlContent(childComponent);
            if (innerHTML != null) {
                // Example: a label whose element already has text keeps it unless the flag is set;
                // an element with only whitespace gets the stored HTML.
                if (useInnerHtmlExplicitly || StringUtils.isBlank(tagElement.html())) {
                    tagElement.html(innerHTML);
                }
            }
        }
        return tagElement;
    }



    /**
     * Make sure that the design is valid (from a component perspective) before parsing it
     */
    @Override
    public Component readDesign(Element componentDesign) {
        // Runs before the superclass builds anything, so a mismatched tag fails with the
        // designer's message instead of producing a component.
        validateComponentElement(componentDesign);

        Component component = super.readDesign(componentDesign);

        String componentName = getComponentLocalId(component);

        if (!NameProperty.isValidName(componentName)) {
            throw new DesignException("The following global id includes invalid character: " + componentName +
              "\nPlease provide an id as a valid Java identifier.");
        }
        // Content is recorded only after the id check passes, so a rejected design leaves no map
        // entry for that component.
        saveComponentContent(componentDesign, component);

        return component;
    }

    private void saveComponentContent(Element componentDesign, Component component) {
        if (!isValidForContentProperty(component)) {
            return;
        }

        String componentInnerHtml = componentDesign.html();
        // An empty element stores nothing and leaves any earlier entry for the component
        // untouched.
        if (StringUtils.isNotEmpty(componentInnerHtml)) {
            setHtmlContent(componentInnerHtml, component);
        }
    }

    private boolean isValidForContentProperty(Component component) {
        return Properties.CONTENT.isValid(component);
    }


    private void validateComponentElement(Node componentElement) {
        String tag = componentElement.nodeName();
        Design.ComponentMapper componentMapper = Design.getComponentMapper();
        Component component = componentMapper.tagToComponent(tag, Design.getComponentFactory(), this);
            // The round trip catches tags that resolve to a class whose own tag differs; such a
            // design is rejected.
            if (!Objects.equals(tag, componentMapper.componentToTag(component, this))
                ) {

            String errorMessage = MessageFormat.format(ModelMessages.Editor_wrong_error_tag_message, tag);
            throw new DesignException(errorMessage);
        }
    }

    @Override
    public void readDesign(Element componentDesign, Component component) {
        // Used when the component already exists, so it skips tag and id validation and only
        // records content.
        super.readDesign(componentDesign, component);
        saveComponentContent(componentDesign, component);
    }



    public void setUseInnerHtmlExplicitly(boolean useInnerHtmlExplicitly) {
        this.useInnerHtmlExplicitly = useInnerHtmlExplicitly;
    }

    public void setHtmlContent(String htmlContent, Component component) {
        innerHTMLMap.put(component, htmlContent);
    }

    public String getHtmlContent(Component component) {
        return innerHTMLMap.get(component);
    }

    protected boolean isLegacyPrefixEnabled() {
        return useLegacyPrefixes;
    }


    @Override
    public <T> T getDefaultInstance(Component component) {
        if (component instanceof GenericAddon) {
            // Add-ons get a fresh instance built from their class name, skipping alias resolution
            // and the factory swap.
            return (T) new GenericAddon(((GenericAddon)component).getAddonClassName());
        }
        component = getRealComponent(component);

        Design.ComponentFactory originalFactory = Design.getComponentFactory();
        // The component factory is process-wide static state, so the default is built by Vaadin's
        // plain factory for the duration of this call only.
        Design.setComponentFactory(new Design.DefaultComponentFactory());

        try {
            return super.getDefaultInstance(component);
        } finally {
            // Restoring is in a finally block, so the original factory is back even if the
            // superclass call throws.
            Design.setComponentFactory(originalFactory);
        }
    }

    /**
     * With the alias annotation present, the annotated target class is built through its
     * no-argument constructor; if that fails, the error is logged and the original component is
     * used as the default source.
     */
    private Component getRealComponent(Component component) {
        if (component.getClass().isAnnotationPresent(AliasComponent.class)) {
            try {
                component = component.getClass().getAnnotation(AliasComponent.class).value().newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                LOGGER.log(Level.SEVERE, "Unable to instantiate alias of " + component, e);
            }
        }
        return component;
    }


    private boolean hasPlaceHolderChild(HasComponents hasComponents) {
        // Size is counted by iterating the container, and the single child must be a placeholder.
        return IterableUtils.size(hasComponents) == 1 && IterableUtils.get(hasComponents, 0) instanceof LayoutPlaceHolder;
    }


    /**
     * The copy gets its own map with the same entries, so later stores in either context do not
     * affect the other; the constructor sets the data delegate again.
     */
    DesignerDesignContext getCopy() {
        DesignerDesignContext copy = new DesignerDesignContext(useLegacyPrefixes);
        copy.innerHTMLMap.putAll(innerHTMLMap);
        copy.useInnerHtmlExplicitly = useInnerHtmlExplicitly;
        return copy;
    }

    /**
     * Margin attributes are ignored; all other custom attributes are set.
     */
    @Override
    public void setCustomAttribute(Component component, String attribute,
            String value) {
        // Matching is exact and case-sensitive, so an attribute such as "Margin" still reaches the
        // superclass.
        if ("margin".equals(attribute) || "margin-top".equals(attribute)
                || "margin-bottom".equals(attribute)
                || "margin-left".equals(attribute)
                || "margin-right".equals(attribute)) {
            return;
        }

        super.setCustomAttribute(component, attribute, value);
    }
}
