package com.vaadin.designer.model;

import com.vaadin.designer.model.vaadin.DesignComponentFactory;
import com.vaadin.designer.model.vaadin.DesignComponentMapper;
import com.vaadin.designer.model.vaadin.DesignerDesignContext;
import com.vaadin.designer.model.vaadin.HtmlDocumentFormatter;
import com.vaadin.designer.server.ComponentModelMapper;
import com.vaadin.designer.server.components.LayoutPlaceHolder;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ServiceFactoryProvider;
import com.vaadin.designer.services.VaadinVersion;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.annotations.LocalServiceProvider;
import com.vaadin.designer.services.viewport.EditorProperty;
import com.vaadin.designer.services.viewport.PropertiesProvider;
import com.vaadin.designer.services.viewport.ViewPortServiceImpl;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.declarative.Design;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Converts between the declarative HTML of a design and the
 * {@link ComponentModel} tree, and reads and writes the editor properties kept
 * in the head of the design (in the form {@link HtmlDocumentFormatter} gives
 * them).
 */
public class DesignConverterUtil {

    /**
     * One formatter for all calls, shared by every thread that reads or writes a design.
     */
    private static final HtmlDocumentFormatter FORMATTER = new HtmlDocumentFormatter();

    /**
     * Reads the root component of a design.
     *
     * @param html
     *            the design
     * @param controller
     *            the controller the model is for; may be null
     * @return the model of the root component, not attached to the controller;
     *         null for an empty design
     */
    public static ComponentModel parseHtml(String html,
            EditorController controller) {
        Document document = Jsoup.parse(html);
        // Only the first element of the body is read as the root; any further elements are left
        // out.
        Element rootElement = document.body().children().first();
        if (rootElement == null) {
            return null;
        }
        // a controller not yet handed to the server (the editor's first read of its file), or
        // none, has no page services for the component mapper: it reads on services of its own
        ReadServices readServices = null;
        if (controller == null || controller.getServiceFactoryId() == null) {
            readServices = new ReadServices(controller == null ? EditorProperties
                    .create() : controller.getProperties());
            // Registered before setDesignMapping below, which builds the component mapper for this
            // provider's id.
            ServiceFactory.registerServiceFactoryProvider(readServices);
        }
        try {
            // The component mapper works on the services of the controller's context path, or of
            // the read's own services.
            setDesignMapping(readServices == null ? controller
                    .getServiceFactoryId() : readServices.getServiceFactoryId());
            DesignerDesignContext context = new DesignerDesignContext(false);
            context.readPackageMappings(document);
            Component rootComponent = context.readDesign(rootElement);
            context.setRootComponent(rootComponent);
            ComponentModel rootModel = new ComponentModelFactory(controller)
                    .create(rootComponent);
            // Field names and inner HTML live in the context, not the components, so they are
            // copied once the model tree exists.
            readModelOnlyProperties(rootComponent, rootModel, context);
            return rootModel;
        } finally {
            // Unregistered even when reading throws, so a read's one-off services never stay
            // registered.
            if (readServices != null) {
                ServiceFactory.unregisterServiceFactoryProvider(readServices);
            }
        }
    }

    /**
     * Writes the design of the component and its children, with the editor
     * properties and the Vaadin version of the controller in its head.
     *
     * @param model
     *            the root of the design; null for an empty design
     * @param controller
     *            the controller of the design; may be null
     */
    public static String toHtml(ComponentModel model,
            EditorController controller) {
        DesignerDesignContext context = new DesignerDesignContext(false);
        EditorProperties editorProperties = controller == null ? EditorProperties
                .create() : controller.getProperties();
        for (Map.Entry<String, String> namespace : editorProperties
                .getNamespaces().entrySet()) {
            // The design's namespaces are registered first so the written tags carry the design's
            // prefixes.
            context.addPackagePrefix(namespace.getKey(), namespace.getValue());
        }
        if (model != null) {
            ComponentModelMapper mapper = new ComponentModelMapper();
            mapper.setController(controller);
            Component rootComponent = mapper.createNativeComponent(model);
            context.setRootComponent(rootComponent);
            // Field names and inner HTML are no component properties, so they go into the context
            // the writer reads them from.
            writeModelOnlyProperties(rootComponent, model, context);
        }
        // Design's factory and mapper are static and a read may have set them for another id, so
        // each write sets them again.
        setDesignMapping(controller == null ? null : controller
                .getServiceFactoryId());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Design.write(context, out);
        } catch (IOException e) {
            // The output is in memory; an IOException is rethrown unchecked since the method
            // declares none.
            throw new IllegalStateException(e);
        }
        // the packages of the project's own components, given prefixes on the page's services
        // while writing, join the design's namespaces
        if (controller != null && controller.getServiceFactoryId() != null) {
            for (Map.Entry<String, String> namespace : ServiceFactory.getService(
                    controller.getServiceFactoryId(), ViewPortService.class)
                    .getProperties().getNamespaces().entrySet()) {
                // This adds to the controller's own properties, so the prefixes stay for later
                // writes; without a controller the properties are a fresh set.
                editorProperties.addNamespace(namespace.getKey(), namespace.getValue());
            }
        }
        PropertiesProvider designProperties = toDesignProperties(editorProperties);
        if (controller != null
                && controller.getVersionInformationProvider() != null) {
            VersionInformationProvider version = controller
                    .getVersionInformationProvider();
            // Written as major.minor.patch: 7, 6 and 8 give "7.6.8".
            designProperties.setVaadinVersion(new VaadinVersion(version
                    .getMajorVersion() + "." + version.getMinorVersion() + "."
                    + version.getPatchVersion()));
        }
        // The writer's bytes are read back as UTF-8 and the editor properties are put in the head.
        return FORMATTER.format(
                new String(out.toByteArray(), StandardCharsets.UTF_8),
                designProperties);
    }

    /**
     * Reads the editor properties and package mappings in the head of a
     * design.
     */
    public static EditorProperties parseProperties(String html) {
        PropertiesProvider designProperties = FORMATTER.parseProperties(html);
        EditorProperties editorProperties = EditorProperties.create();
        // Only properties persisted in HTML are read; the rest keep the defaults of
        // EditorProperties.create(). The two enums are matched by constant name, and valueOf
        // throws for a name with no counterpart.
        for (EditorProperties.EditorProperty property : EditorProperties.EditorProperty
                .values()) {
            if (property.isPersistedInHtml()) {
                editorProperties.setProperty(property, designProperties
                        .getPropertyValue(EditorProperty.valueOf(property
                                .name())), null);
            }
        }
        for (Map.Entry<String, String> namespace : designProperties
                .getNamespaces().entrySet()) {
            editorProperties.addNamespace(namespace.getKey(),
                    namespace.getValue());
        }
        return editorProperties;
    }

    /**
     * Whether the HTML holds a component to paste.
     */
    public static boolean isValidHtmlSnippet(String html) {
        return HtmlDocumentFormatter.isValidHtmlSnippet(html);
    }

    /**
     * Writes the editor properties of a new design, with the given Java
     * source folder, into the head of the document.
     */
    public static void initMetaTag(Document document, String javaSourcesRoot) {
        // The properties already in the head are read first so they survive; only the Java source
        // root is replaced.
        EditorProperties editorProperties = parseProperties(document.outerHtml());
        editorProperties.setJavaSourcesRoot(javaSourcesRoot);
        Document formatted = Jsoup.parse(FORMATTER.format(
                document.outerHtml(), toDesignProperties(editorProperties)));
        // Only the head is taken from the formatted document; the given document's body stays as
        // it is.
        document.head().html(formatted.head().html());
    }

    /**
     * Copies every property by constant name, not only the ones persisted in HTML.
     */
    private static PropertiesProvider toDesignProperties(
            EditorProperties editorProperties) {
        PropertiesProvider designProperties = com.vaadin.designer.services.viewport.EditorProperties
                .create();
        for (EditorProperties.EditorProperty property : EditorProperties.EditorProperty
                .values()) {
            designProperties.setProperty(EditorProperty.valueOf(property.name()),
                    editorProperties.getPropertyValue(property));
        }
        for (Map.Entry<String, String> namespace : editorProperties
                .getNamespaces().entrySet()) {
            designProperties.addNamespace(namespace.getKey(),
                    namespace.getValue());
        }
        return designProperties;
    }

    /**
     * Both are static settings of Design, so they hold for every later read and write until set
     * again.
     */
    private static void setDesignMapping(String serviceFactoryId) {
        Design.setComponentFactory(new DesignComponentFactory());
        Design.setComponentMapper(new DesignComponentMapper(serviceFactoryId));
    }

    /**
     * The page's services a design is read on while no page serves it:
     * registered only while reading, with the design's properties, as
     * {@link com.vaadin.designer.model.vaadin.DesignTemplate} converts.
     */
    @LocalServiceProvider
    private static final class ReadServices implements ServiceFactoryProvider {

        /**
         * A fresh random id per read, so it does not clash with a context path or another read's
         * id.
         */
        private final String id = UUID.randomUUID().toString();
        private final ServiceFactory serviceFactory = new ServiceFactory(this);

        ReadServices(EditorProperties properties) {
            ViewPortServiceImpl viewPort = new ViewPortServiceImpl();
            viewPort.setProperties(toDesignProperties(properties));
            serviceFactory.registerService(viewPort);
        }

        @Override
        public String getServiceFactoryId() {
            return id;
        }

        @Override
        public ServiceFactory getServiceFactory() {
            return serviceFactory;
        }
    }

    /**
     * Takes the field name and the kept inner HTML of each component into its
     * model.
     */
    private static void readModelOnlyProperties(Component component,
            ComponentModel model, DesignerDesignContext context) {
        // An empty local id is stored as null, so a model has either a real name or none.
        model.setProperty(VaadinComponentProperties.NAME,
                StringUtils.defaultIfEmpty(
                        context.getComponentLocalId(component), null));
        model.setProperty(VaadinComponentProperties.INNER_HTML,
                context.getHtmlContent(component));
        List<Component> children = getChildren(component);
        // Children are paired by index: getChildren must give the children in the order and number
        // the model has them.
        for (int i = 0; i < children.size(); i++) {
            readModelOnlyProperties(children.get(i), model.getChild(i),
                    context);
        }
    }

    private static void writeModelOnlyProperties(Component component,
            ComponentModel model, DesignerDesignContext context) {
        String name = model.getProperty(VaadinComponentProperties.NAME);
        if (StringUtils.isNotEmpty(name)) {
            context.setComponentLocalId(component, name);
        }
        String innerHtml = model.getProperty(VaadinComponentProperties.INNER_HTML);
        if (innerHtml != null) {
            context.setHtmlContent(innerHtml, component);
        }
        List<Component> children = getChildren(component);
        // Pairing stops at the shorter of the two child lists.
        for (int i = 0; i < children.size() && i < model.getChildrenCount(); i++) {
            writeModelOnlyProperties(children.get(i), model.getChild(i),
                    context);
        }
    }

    /**
     * The children the model has for the component, in the order
     * {@link ComponentModelFactory} takes them.
     */
    private static List<Component> getChildren(Component component) {
        List<Component> children = new ArrayList<Component>();
        // Placeholders filling free slots are no children of the model, so they are skipped; a
        // CustomComponent's content is not looked into.
        if (component instanceof SingleComponentContainer) {
            Component child = ((SingleComponentContainer) component)
                    .getContent();
            if (child != null && !(child instanceof LayoutPlaceHolder)) {
                children.add(child);
            }
        } else if (!(component instanceof CustomComponent)
                && component instanceof ComponentContainer) {
            Iterator<Component> iterator = ((ComponentContainer) component)
                    .iterator();
            while (iterator.hasNext()) {
                Component child = iterator.next();
                if (!(child instanceof LayoutPlaceHolder)) {
                    children.add(child);
                }
            }
        }
        return children;
    }

    /**
     * Static methods only; no instances.
     */
    private DesignConverterUtil() {
    }
}
