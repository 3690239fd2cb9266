/*
 * Creates Vaadin components for the designer canvas and converts select and container item data to
 * and from newline-separated text or JSON templates. Components are built reflectively, falling
 * back to a generic add-on wrapper; they are sized undefined, given sample content by type, and
 * then given data sources and property values from a ComponentInfo. The class-based
 * initializeComponent also reconciles the new component's default children with the
 * ComponentModel, and swaps an empty accordion, tab sheet or CSS layout for a placeholder. The
 * JSON helpers recurse through objects and arrays, writing primitive values into one
 * HierarchicalContainer. Every member is static, and no state is kept between calls.
 */
package com.vaadin.designer.server;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.data.util.IndexedContainer;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.server.components.EmptyContainerPlaceHolder;
import com.vaadin.designer.server.components.GenericAddon;
import com.vaadin.designer.server.extensions.InteractionPreventionExtension;
import com.vaadin.designer.server.layouts.AliasComponent;
import com.vaadin.designer.server.layouts.EditableAccordion;
import com.vaadin.designer.server.layouts.EditableCssLayout;
import com.vaadin.designer.server.layouts.EditableTabSheet;
import com.vaadin.designer.ui.info.ComponentInfo;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.Link;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Panel;
import com.vaadin.ui.RichTextArea;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.Upload;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains logic for initializing Vaadin components.
 * 
 * Initializes some property values of components, core components by default.
 */
public class ComponentInitializer {
    /*
     * Components that are replaced with an empty container placeholder when
     * they have no children after initialization.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends ComponentContainer>[] needsEmptyContainerPlaceHolder = new Class[] {
            EditableAccordion.class,
            EditableTabSheet.class,
            EditableCssLayout.class };

    /**
     * Returns a core component built with its public no-argument constructor, or a GenericAddon
     * wrapping the class name when the class is not core or reflective creation fails, so callers
     * always get a non-null component.
     */
    public static Component createComponent(String className) {

        if (ComponentsList.isComponentClassInCore(className)) {
            try {
                Class<?> clazz = Class.forName(className);
                Object obj = clazz.newInstance();
                return (Component) obj;
            } catch (ClassNotFoundException | InstantiationException
                    | IllegalAccessException e) {
                // Creation failures are logged instead of rethrown, and control falls through to
                // the GenericAddon fallback below.
                getLogger().log(
                        Level.SEVERE,
                        "Could not create instance of " + className, e);
            }
        }
        return new GenericAddon(className);
    }

    /**
     * Builds an IndexedContainer in which each non-empty line of text is both an item id and the
     * value of the single property "" and makes it the select's data source. For example,
     * "a\nb\n\nc" gives items a, b and c, because StringTokenizer skips the empty token between
     * consecutive newlines.
     */
    public static void fillTextDataToAbstractSelect(String text,
            AbstractSelect abstractSelect) throws IOException {

        Container container = new IndexedContainer();
        container.addContainerProperty("", String.class, "");

        StringTokenizer tokenizer = new StringTokenizer(text, "\n");
        while (tokenizer.hasMoreTokens()) {
            String value = tokenizer.nextToken();
            Item item = container.addItem(value);
            // addItem returns null when the id already exists, so a repeated line such as "a\na"
            // stops here; the select keeps its old data source because it is only replaced after
            // the loop.
            if (item == null) {
                throw new IllegalArgumentException(
                        "Input text contains invalid or duplicate items.");
            }
            item.getItemProperty("").setValue(value);
        }
        abstractSelect.setContainerDataSource(container);

        Collection<?> itemIds = abstractSelect.getItemIds();
        // Captions are set explicitly to the id text, so getText(AbstractSelect) reads back the
        // same lines.
        for (Object itemId : itemIds) {
            abstractSelect.setItemCaption(itemId, itemId.toString());
        }
    }

    /**
     * Declares one String property per top-level key of the JSON object, then fills items by
     * walking the whole tree from the root with no parent id or parent property. For example,
     * {"name":["a","b"],"age":["1","2"]} gives items 0 and 1, where item 0 has name "a" and age
     * "1".
     */
    public static HierarchicalContainer getContainerFromJson(String json)
            throws JSONException {
        final HierarchicalContainer c = new HierarchicalContainer();
        JSONObject root = new JSONObject(json);

        Iterator keyIterator = root.keys();
        while (keyIterator.hasNext()) {
            Object key = keyIterator.next();
            c.addContainerProperty(key.toString(), String.class, "");
        }

        iterateJsonTemplate(root, c, 0, null, null);

        return c;
    }

    /**
     * Inverse of fillTextDataToAbstractSelect: joins the caption of every item id with newlines,
     * in the select's item order.
     */
    public static String getText(final AbstractSelect component) {
        return StringUtils.join(
                CollectionUtils.collect(component.getItemIds(),
                        new Transformer() {
                            @Override
                            public Object transform(Object itemId) {
                                return component.getItemCaption(itemId);
                            }
                        }), "\n");
    }

    /**
     * Joins the value of one property per item with newlines; a container with no properties
     * yields an empty string regardless of its items.
     */
    public static String getText(final Container container) {
        final Collection<?> containerPropertyIds = container
                .getContainerPropertyIds();
        if (containerPropertyIds.size() > 0) {
            return StringUtils.join(
                    CollectionUtils.collect(container.getItemIds(),
                            new Transformer() {
                                // The property is the first one returned by the container's
                                // property id collection, so the column read depends on that
                                // collection's iteration order.
                                @Override
                                public Object transform(Object itemId) {
                                    // Get only first property
                                    Object propertyId = containerPropertyIds
                                            .iterator().next();
                                    Property property = container
                                            .getContainerProperty(itemId,
                                                    propertyId);
                                    // A null value becomes an empty line, because StringUtils.join
                                    // writes null elements as empty strings.
                                    return property.getValue();
                                }
                            }), "\n");
        } else {
            return "";
        }
    }

    public static Component initializeAddon(String className) {
        return new GenericAddon(className);
    }

    /**
     * Instantiates the class, initializes it by container kind, strips default children the model
     * does not have, and may return a placeholder instead of the created instance. Returns null
     * when reflective creation fails, so callers must handle null.
     */
    public static Component initializeComponent(
            Class<? extends Component> clazz, ComponentModel model,
            ComponentInfo info) {
        try {
            Component component = clazz.newInstance();
            if (component instanceof ComponentContainer) {
                // Containers take this path, so they get sizing and initial properties but no data
                // source template, unlike the Component overload.
                initializeComponentContainer((ComponentContainer) component,
                        info);
            } else if (component instanceof SingleComponentContainer) {
                initializeSingleComponentContainer((SingleComponentContainer) component);
            } else {
                initializeComponent(component, info);
            }
            // Runs before the placeholder check, so a tab sheet that created its own tabs but
            // whose model has no children is emptied first and then replaced by a placeholder.
            updateHierarchy(model, component);

            // The match uses Class equality, so only the three listed classes qualify and their
            // subclasses do not.
            boolean usePlaceholder = Arrays.asList(
                    needsEmptyContainerPlaceHolder).contains(clazz);

            usePlaceholder = usePlaceholder
                    && component instanceof HasComponents;

            // The placeholder is used only when the component has no child components left.
            if (usePlaceholder
                    && !((HasComponents) component).iterator().hasNext()) {
                component = EmptyContainerPlaceHolder
                        .createPlaceholder((HasComponents) component);
            }
            return component;
        } catch (InstantiationException | IllegalAccessException e) {
            getLogger().log(
                    Level.WARNING,
                    "Failed to set create component " + clazz.toString(), e);
        }
        return null;
    }

    /**
     * Initializes values to some known component implementations by Vaadin.
     * Initializes size as undefined, and sets custom initialization values to
     * concrete implementations.
     * 
     * @param component
     *            Instance of component to initialize
     * @param info
     *            ComponentInfo that implements component initialization. Can be
     *            null.
     */
    public static void initializeComponent(Component component,
            ComponentInfo info) {
        // Nothing to initialize in this placeholder
        if (component instanceof EmptyContainerPlaceHolder) {
            // Returning before setSizeUndefined keeps whatever size the placeholder already has.
            return;
        }

        component.setSizeUndefined();

        // Order matters: AbstractSelect is tested first, so a select gets sample items and never
        // reaches the later branches. A Button's caption is its runtime class's simple name, for
        // example "Button".
        if (component instanceof AbstractSelect) {
            initializeSelect((AbstractSelect) component);
        } else if (component instanceof ComponentContainer) {
            initializeComponentContainer((ComponentContainer) component, info);
        } else if (component instanceof SingleComponentContainer) {
            initializeSingleComponentContainer((SingleComponentContainer) component);
        } else if (component instanceof Button) {
            ((Button) component).setCaption(component.getClass()
                    .getSimpleName());
        } else if (component instanceof Label) {
            ((Label) component).setValue("Label");
        } else if (component instanceof Link) {
            ((Link) component).setCaption("Link");
        } else if (component instanceof MenuBar) {
            initializeMenuBar((MenuBar) component);
        } else if (component instanceof Embedded) {
            ((Embedded) component).setSource(new ThemeResource(
                    "img/component/embedded_icon.png"));
        }
        // Initialize container and component's properties with info
        if (info != null) {
            // The data source is set before the initial property values are applied; both steps
            // run only when info is non-null.
            initializeContainerDataSource(component, info);
            initializeProperties(component, info);
        }
    }

    /**
     * Set interaction prevention for the component
     * 
     * @param component
     *            Instance of component to set interaction prevention
     */
    public static void preventInteractionWithComponent(
            AbstractComponent component) {
        // Fields other than NativeSelect and RichTextArea, and Upload, get a new
        // InteractionPreventionExtension; other component types are left unchanged. Each call adds
        // another extension.
        if (component instanceof AbstractField
                && !(component instanceof NativeSelect)
                && !(component instanceof RichTextArea)) {
            new InteractionPreventionExtension().extend(component);
        } else if (component instanceof Upload) {
            new InteractionPreventionExtension().extend(component);
        }
    }

    private static final Logger getLogger() {
        return Logger.getLogger(ComponentInitializer.class.getCanonicalName());
    }

    /**
     * Components whose class carries the AliasComponent annotation keep their size here; others
     * become undefined-size.
     */
    private static void initializeComponentContainer(
            ComponentContainer container, ComponentInfo info) {
        if (!container.getClass().isAnnotationPresent(AliasComponent.class)) {
            container.setSizeUndefined();
        }
        if (info != null) {
            initializeProperties(container, info);
        }
    }

    /**
     * Initializes properties of the component from a pre-set values in the
     * ComponentInfo class.
     * 
     * @param component
     *            Instance of component to initialize
     * @param info
     *            ComponentInfo that implements component initialization.
     */
    private static void initializeProperties(Component component,
            ComponentInfo info) {
        // The initial values are looked up by the component's runtime class, while settable
        // properties come from info.getProperties for that instance.
        Class clazz = component.getClass();
        Map<String, Object> properties = info.getInitialProperties(clazz);
        if (properties.isEmpty()) {
            // Do not init properties if there is none to init
            return;
        }
        // A private copy lets matched names be removed without changing the map returned by info;
        // whatever remains after the loop is unmatched.
        properties = new HashMap<String, Object>(properties);

        for (Object obj : info.getProperties(component)) {
            com.vaadin.designer.ui.info.properties.Property prop = (com.vaadin.designer.ui.info.properties.Property) obj;
            String name = prop.getName();
            // Each name is removed once it is set, so if several Property objects share a name
            // only the first gets the value.
            if (properties.containsKey(name)) {
                prop.setValue(component, (Serializable) properties.remove(name));
            }
        }
        // An exception here follows any values already set above, so the component may be left
        // partly initialized. For example, initial values {caption, width} with only a caption
        // Property set the caption, then throw naming [width].
        if (!properties.isEmpty()) {
            // Fail init if some properties couldn't be initialized
            throw new RuntimeException(
                    "Don't know how to set value for properties "
                            + properties.keySet() + ". ComponentInfo instance "
                            + "doesn't return Property instances for those "
                            + "properties. ");
        }
    }

    /**
     * A null template means no data source. The parsed container goes to Container.Viewer
     * components or Grid; any other component type ignores it.
     */
    private static void initializeContainerDataSource(Component component,
            ComponentInfo info) {
        String jsonTemplate = info.getDataSourceTemplate(component);
        if (jsonTemplate != null) {
            try {
                HierarchicalContainer c = getContainerFromJson(jsonTemplate);
                if (component instanceof Container.Viewer) {
                    ((Container.Viewer) component).setContainerDataSource(c);
                } else if (component instanceof Grid) {
                    ((Grid) component).setContainerDataSource(c);
                }
            } catch (JSONException e) {
                // Malformed JSON is logged and the component keeps its current data source.
                getLogger().log(
                        Level.WARNING,
                        "Failed to set datasource for component "
                                + component.getClass(), e);
            }
        }
    }

    /**
     * Adds four top-level items, "Menu 1" to "Menu 4", with no commands attached.
     */
    private static void initializeMenuBar(MenuBar bar) {
        for (int i = 0; i < 4; i++) {
            bar.addItem("Menu " + (i + 1), null);
        }
    }

    @Deprecated
    private static void initializeSelect(AbstractSelect select) {
        // ID caption mode shows each item id, such as "Item 3", as its caption.
        select.setItemCaptionMode(AbstractSelect.ItemCaptionMode.ID);
        if (select.getContainerDataSource() == null) {

            // Sample data: ten items "Item 0" to "Item 9", each with properties "foos" and "bars"
            // that default to "foo" and "bar".
            IndexedContainer cont = new IndexedContainer();
            cont.addContainerProperty("foos", String.class, "foo");
            cont.addContainerProperty("bars", String.class, "bar");

            for (int i = 0; i < 10; i++) {
                cont.addItem("Item " + i);
            }
            select.setContainerDataSource(cont);
        }
    }

    private static void initializeSingleComponentContainer(
            SingleComponentContainer container) {
        if (!container.getClass()
                .isAnnotationPresent(AliasComponent.class)) {
            container.setSizeUndefined();
        }

        // Panels get a fixed 100px by 30px size, which overrides the undefined size set above and
        // applies even to alias-annotated panels.
        if (container instanceof Panel) {
            container.setWidth("100px");
            container.setHeight("30px");
        }
    }

    /**
     * Array elements that are JSON objects are walked as templates one level deeper. Any other
     * element becomes an item whose id is its Integer row index, under the array's key as the
     * property. The same index from arrays under different keys therefore fills the same item.
     */
    private static void iterateJsonArray(JSONArray array,
            HierarchicalContainer c, int level, Object parentId,
            Object parentProperty) throws JSONException {
        int nextLevel = level + 1;
        for (int row = 0; row < array.length(); row++) {
            Object arrayValue = array.get(row);
            if (arrayValue instanceof JSONObject) {
                JSONObject json = (JSONObject) arrayValue;
                iterateJsonTemplate(json, c, nextLevel, parentId, parentProperty);
            } else {
                setItemValue(row, arrayValue, c, parentId, parentProperty);
            }
        }
    }

    /**
     * Nested objects and arrays pass their key down as the property to write into; primitive
     * values become items whose id is their own key. The parent id is passed on unchanged at each
     * level.
     */
    private static void iterateJsonTemplate(JSONObject root,
            HierarchicalContainer c, int level, Object parentId,
            Object parentProperty) throws JSONException {
        Iterator keyIterator = root.keys();
        int nextLevel = level + 1;
        while (keyIterator.hasNext()) {
            Object key = keyIterator.next();
            Object value = root.get(key.toString());
            if (value instanceof JSONObject) {
                JSONObject json = (JSONObject) value;
                iterateJsonTemplate(json, c, nextLevel, parentId, key.toString());
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                iterateJsonArray(array, c, nextLevel, parentId, key.toString());
            } else {
                setItemValue(key, value, c, parentId, parentProperty);
            }
        }
    }

    /**
     * Reuses the item if the id exists, so repeated ids such as array indexes accumulate values
     * across properties; then the value is written to parentProperty and the item is re-parented
     * under parentId.
     */
    private static void setItemValue(Object itemId, Object value,
            HierarchicalContainer c, Object parentId, Object parentProperty) {
        Item item = c.getItem(itemId);
        if (item == null) {
            item = c.addItem(itemId);
        }
        item.getItemProperty(parentProperty).setValue(value);
        c.setParent(itemId, parentId);
    }

    private static final String NEW_LINE = "\n";

    /**
     * Takes effect only when a model is given and it reports no children; then children or content
     * that the component's constructor added are cleared so the canvas matches the model.
     */
    private static void updateHierarchy(ComponentModel model,
            Component component) {

        // Do not touch if it has children
        if (model != null && model.getChildrenCount() == 0) {
            if (component instanceof ComponentContainer) {
                // Clear any child components the new component created
                ((ComponentContainer) component).removeAllComponents();
            } else if (component instanceof SingleComponentContainer) {
                // Same with single component container
                ((SingleComponentContainer) component).setContent(null);
            }
        }
    }

}
