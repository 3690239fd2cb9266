/*
 * Builds a tree of component sources from an HTML design and keeps it consistent as it is edited.
 * The stream is parsed with jsoup, and package mappings are read into a DesignerDesignContext. The
 * single root element in the body becomes a Vaadin component through that context, and the factory
 * wraps it as the root source. Legacy mode for the context comes from the Vaadin version reported
 * by the viewport service, which is looked up by the provider id. Before validation, name changes
 * that clash with an existing name get a follow-up change with a generated name, and serialized
 * HTML is passed through a formatter.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignChange;
import com.vaadin.designer.model.DesignChangeProperty;
import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceFactory;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModelEventAccess;
import com.vaadin.designer.model.DesignSourceChange;
import com.vaadin.designer.model.impl.DefaultDesignModelSource;
import com.vaadin.designer.model.impl.DesignHierarchyClone;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.VaadinVersion;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.Design;
import com.vaadin.ui.declarative.DesignException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.Predicate;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class VaadinDesignModelSource
        extends DefaultDesignModelSource<VaadinComponentSource> {

    private static final Logger LOGGER = Logger.getLogger(VaadinDesignModelSource.class.getCanonicalName());

    private final HtmlDocumentFormatter htmlDocumentFormatter;
    private final VaadinDesignComponentSourceFactory factory;
    private final boolean editable;
    /**
     * Not final because initialize replaces it, so each reload reads its design into a fresh
     * context.
     */
    private DesignerDesignContext designContext;
    private final String serviceFactoryProviderId;

    /**
     * The provider id must be assigned first, because isLegacyMode looks up the viewport service
     * by that id. A null stream leaves the root unset, and an IOException while reading is logged
     * and rethrown unchecked.
     */
    public VaadinDesignModelSource(String serviceFactoryProviderId,
            InputStream design, boolean editable) {
        this.serviceFactoryProviderId = serviceFactoryProviderId;
        this.designContext = new DesignerDesignContext(isLegacyMode());
        this.factory = new VaadinDesignComponentSourceFactory(designContext,
                serviceFactoryProviderId, editable);
        this.htmlDocumentFormatter = new HtmlDocumentFormatter();
        this.editable = editable;
        if (design != null) {
            try {
                processDesign(design);
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE,
                        "Impossible to create instance of the design source model",
                        e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The content string is turned into a UTF-8 stream, which try-with-resources closes after
     * processDesign has read it.
     */
    public void initialize(DesignSourceChange info) {
        designContext = new DesignerDesignContext(isLegacyMode());
        try (InputStream design = IOUtils.toInputStream(info.getContent(),
                StandardCharsets.UTF_8)) {
            processDesign(design);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE,
                    "Impossible to initialize the design source model", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Name uniqueness is enforced, and any rename changes are added, before the superclass checks
     * run.
     */
    @Override
    public void validate(final DesignModelEventAccess eventAccess)
            throws DesignInvalidChangeException {
        ensureNamePropertyIsUnique(eventAccess);
        super.validate(eventAccess);
    }

    /**
     * An unknown version, where the properties give null, counts as not legacy. Only a known
     * version below the recommended one turns legacy mode on.
     */
    private boolean isLegacyMode() {
        VaadinVersion vaadinVersion = getViewPortService().getProperties()
                .getVaadinVersion();
        if (vaadinVersion != null && vaadinVersion.isLessThanRecommended()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For each change to the name property that really alters the value and collides with a name
     * already in the current tree, a follow-up change is queued for the same component. A blank
     * new value is passed through unchanged. Any other value is replaced by the next free name
     * generated from all names in the tree. The follow-up changes are added to the event in one
     * batch after the loop.
     */
    private void ensureNamePropertyIsUnique(
            final DesignModelEventAccess eventAccess) {
        final String nameProperty = Properties.NAME.getName();

        @SuppressWarnings("unchecked")
        final Iterable<DesignChange> namePropertyChanges = eventAccess
                .getFilteredChanges(new Predicate<DesignChange>() {
                    @Override
                    public boolean evaluate(DesignChange designChange) {
                        if (designChange instanceof DesignChangeProperty
                                && nameProperty.equals(
                                        ((DesignChangeProperty) designChange)
                                                .getPropertyName())) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

        List<DesignChange> toAdd = new ArrayList<>();
        for (final DesignChange change : namePropertyChanges) {
            DesignChangeProperty propertyChange = (DesignChangeProperty) change;
            if (!Objects.equals(propertyChange.getOldValue(),
                    propertyChange.getNewValue())
                    && !isPropertyValueUnique(getRoot(), nameProperty,
                            propertyChange.getNewValue())) {
                Serializable newValue = propertyChange.getNewValue();
                if (!StringUtils.isBlank((String) newValue)) {
                    newValue = generateNextNameValue(getRoot(),
                            propertyChange.getNewValue());
                }
                toAdd.add(new DesignChangeProperty(
                        propertyChange.getComponent(), nameProperty, newValue));
            }
        }
        eventAccess.addChanges(toAdd);
    }

    /**
     * Every name value in the tree under source is gathered by a visitor. The values are copied
     * into a set, so duplicates collapse, and Properties.NAME derives the next value from newValue
     * and that set.
     */
    public static Serializable generateNextNameValue(
            DesignComponentSource source, Serializable newValue) {

        Collection<Serializable> currentValues = ((FindAllPropertyValuesVisitor) source
                .accept(new FindAllPropertyValuesVisitor(
                        Properties.NAME.getName())))
                                .getPropertyValues();

        return Properties.NAME.generateNextValue(newValue,
                new HashSet<>(currentValues));
    }

    /**
     * With no tree there is nothing to collide with, so any value counts as unique. Otherwise a
     * visitor walks the tree under source and reports the answer.
     */
    public static boolean isPropertyValueUnique(DesignComponentSource source,
            String propertyName, Serializable newValue) {
        if (source == null) {
            return true;
        }
        return ((IsPropertyValueUniqueVisitor) source
                .accept(new IsPropertyValueUniqueVisitor(propertyName,
                        newValue))).isPropertyValueUnique();
    }

    private VaadinComponentSource createSource(Component component,
            DesignerDesignContext context) {
        return factory.createComponentSource(component, context);
    }

    /**
     * The component factory and mapper are set on Design before reading, because readDesign builds
     * the components through them. The editable flag chooses which factory is used. A body with at
     * most one child element is accepted. For example, a body holding two elements throws a
     * DesignException reporting "found 2".
     */
    private void processDesign(InputStream design) throws IOException {

        if (editable) {
            Design.setComponentFactory(new EditableDesignComponentFactory());
        } else {
            Design.setComponentFactory(new DesignComponentFactory());
        }
        Design.setComponentMapper(
                new DesignComponentMapper(serviceFactoryProviderId));

        Document doc = parse(design);
        designContext.readPackageMappings(doc);
        Element root = doc.body();
        Elements children = root.children();
        if (children.size() > 1) {
            throw new DesignException(
                    "The first level of a component hierarchy should contain at most one "
                            + "root component, but found " + children.size()
                            + ".");
        }
        // parse root only
        Element element = (children.size() == 0 ? null : children.first());
        // The _id attribute is stripped from the root element before reading, so the root
        // component is read without that attribute.
        if (element != null) {
            element.removeAttr("_id");
        }
        Component componentRoot = (element == null ? null
                : designContext.readDesign(element));
        designContext.setRootComponent(componentRoot);
        // With an empty body the root is cleared, giving an empty design.
        setRoot(componentRoot == null ? null
                : createSource(componentRoot, designContext));
    }

    public DesignComponentSourceFactory<VaadinComponentSource> getFactory() {
        return factory;
    }

    @Override
    protected DesignHierarchyClone<VaadinComponentSource> createHierarchyClone(
            List<DesignChange> changes) {
        return super.createHierarchyClone(
                changes);
    }

    /**
     * The superclass produces the HTML, which is then reformatted using the current viewport
     * properties.
     */
    @Override
    protected String serializeModel() {
        String html = super.serializeModel();
        return getFormattedHtml(html);
    }

    private String getFormattedHtml(String html) {
        return htmlDocumentFormatter.format(html,
                getViewPortService().getProperties());
    }

    /**
     * The service is looked up on each call rather than cached.
     */
    private ViewPortService getViewPortService() {
        return ServiceFactory.getService(serviceFactoryProviderId,
                ViewPortService.class);
    }

    /**
     * Returns null when the design is empty.
     */
    public final Component getRootComponent() {
        VaadinComponentSource source = getRoot();
        return source == null ? null : source.getVaadinComponent();
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Fails with a DesignException when the context's root component has a non-empty local id. A
     * design with no root passes.
     */
    public void validateRootComponentName() {
        Component rootComponent = designContext.getRootComponent();

        if (rootComponent != null) {
            String rootComponentName = designContext
                    .getComponentLocalId(rootComponent);
            if (StringUtils.isNotEmpty(rootComponentName)) {
                throw new DesignException(
                        "The root layout should not have a name: "
                                + rootComponentName
                                + "\nPlease remove _id attribute from the root layout.");
            }
        }

    }

    /**
     * The input is decoded as UTF-8 with an empty base URI, using jsoup's HTML parser, which
     * supplies a body element for callers. An IOException becomes a DesignException without the
     * original cause.
     */
    public static Document parse(InputStream html) {
        try {
            Document doc = Jsoup.parse(html, StandardCharsets.UTF_8.name(), "",
                    Parser.htmlParser());
            return doc;
        } catch (IOException e) {
            throw new DesignException("The html document cannot be parsed.");
        }
    }

}
