/*
 * Creates VaadinComponentSource trees, either from a class name, from an existing component, or
 * from an HTML snippet parsed into a component with a temporary design context. The
 * component-based overload picks the first class in SOURCES whose @SourceClass type is assignable
 * from the component's class, instantiates it reflectively with this factory and the component,
 * then applies the naming, HTML-content and attribute visitors with the given context. Snippet
 * sources also have their NAME values made unique against a root source, recursively through their
 * children.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceFactory;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.DesignException;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tools.ant.filters.StringInputStream;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Class for creating a {@link DesignComponentSource} based on the type of
 * {@link Component}.
 */
public class VaadinDesignComponentSourceFactory
        implements DesignComponentSourceFactory<VaadinComponentSource> {

    private static final Logger LOGGER = Logger
            .getLogger(VaadinDesignComponentSourceFactory.class.getName());

    /**
     * Order matters: the first assignable match wins, so VaadinComponentSource, annotated with
     * Component, sits last as the match for any component.
     */
    private static final List<Class<? extends VaadinComponentSource>> SOURCES;
    static {
        SOURCES = Arrays.asList(AbsoluteLayoutSource.class,
                GridLayoutSource.class, SplitPanelSource.class,
                OrderedLayoutSource.class, TabSheetSource.class,
                SingleComponentContainerSource.class,
                ComponentContainerSource.class, GridSource.class,
                TableSource.class, AbstractSelectSource.class,
                ImageSource.class, AbstractEmbeddedSource.class,
                MenuBarSource.class, AbstractColorPickerSource.class,
                LabelSource.class, GenericAddonSource.class,
                VaadinComponentSource.class);
    }

    private final DesignComponentFactory componentFactory;

    private final DesignerDesignContext designerDesignContext;

    private final boolean editable;

    private final String serviceFactoryProviderId;

    public VaadinDesignComponentSourceFactory(DesignerDesignContext context,
            String serviceFactoryProviderId, boolean editable) {
        this.designerDesignContext = context;
        this.editable = editable;
        this.serviceFactoryProviderId = serviceFactoryProviderId;
        // Editable mode builds components through the editable factory, and sources from this
        // factory then block interaction on them.
        this.componentFactory = editable ? new EditableDesignComponentFactory()
                : new DesignComponentFactory();
    }

    public String getServiceFactoryProviderId() {
        return serviceFactoryProviderId;
    }

    @Override
    public VaadinComponentSource createComponentSource(
            final String className) {
        Component component = componentFactory.createComponent(className,
                designerDesignContext);
        return createComponentSource(component, designerDesignContext);
    }

    @Override
    public VaadinComponentSource createComponentSource(
            DesignComponentSource rootSource, String className,
            String snippet) {
        Component component = componentFactory.createComponent(className,
                designerDesignContext);
        // The snippet body may hold zero or one root element; two or more raise DesignException,
        // and zero passes a null element to readDesign.
        Document doc = VaadinDesignModelSource
                .parse(new StringInputStream(snippet));
        Element root = doc.body();
        Elements children = root.children();
        if (children.size() > 1) {
            throw new DesignException(
                    "The first level of a component hierarchy should contain at most one root component, but found "
                            + children.size() + ".");
        }
        Element element = children.size() == 0 ? null : children.first();
        // A fresh context keeps the snippet's ids apart from the main context, copying only the
        // legacy-prefix setting.
        DesignerDesignContext tempContext = new DesignerDesignContext(
                designerDesignContext.isLegacyPrefixEnabled());
        tempContext.readDesign(element, component);
        VaadinComponentSource componentSource = createComponentSource(component, tempContext);
        // rootSource must be a VaadinComponentSource or this cast throws ClassCastException.
        ensureNamePropertyIsUniqueToRootSource((VaadinComponentSource) rootSource, componentSource);
        return componentSource;
    }
    
    private void applyVisitorsToSource(VaadinComponentSource source, DesignerDesignContext tempContext) {
        // All three visitors read from the context given, which for snippets is the temporary one.
        source.accept(new SetNamePropertyVisitor(tempContext));
        source.accept(new SetHtmlContentPropertyVisitor(tempContext));
        source.accept(new SetAttributePropertyVisitor(tempContext));
    }
    
    private void ensureNamePropertyIsUniqueToRootSource(VaadinComponentSource rootSource , VaadinComponentSource snippetSource) {
        Serializable name = snippetSource.getPropertyValue(Properties.NAME.getName());
        if(name != null) {
            // Keeps generating the next candidate until no source under the root holds that NAME
            // value, then stores it on the snippet source.
            while(!VaadinDesignModelSource.isPropertyValueUnique(rootSource, Properties.NAME.getName(), name)) {
                name = VaadinDesignModelSource.generateNextNameValue(rootSource, name);
            }
            snippetSource.setPropertyValue(Properties.NAME.getName(), name);
        }

        // Recurses into Vaadin child sources so every name in the snippet tree is checked against
        // the root.
        for(DesignComponentSource childSource : snippetSource.getChildren()) {
            if(childSource instanceof VaadinComponentSource) {
                ensureNamePropertyIsUniqueToRootSource(rootSource, (VaadinComponentSource) childSource);
            }
        }
    }

    public VaadinComponentSource createComponentSource(
            final Component component) {
        return createComponentSource(component, designerDesignContext);
    }

    /**
     * Child sources are created by the source constructor through the one-argument overload, so
     * they use the factory's own context rather than the one passed here.
     */
    public VaadinComponentSource createComponentSource(
            final Component component, DesignerDesignContext context) {
        final Class<? extends Component> componentClass = component.getClass();
        for (Class<? extends VaadinComponentSource> sourceClass : SOURCES) {
            boolean hasSourceClassAnnotation = sourceClass
                    .isAnnotationPresent(SourceClass.class);
            if (hasSourceClassAnnotation) {
                SourceClass source = sourceClass
                        .getAnnotation(SourceClass.class);
                Class<? extends Component> sourceClassValue = source.value();
                if (sourceClassValue.isAssignableFrom(componentClass)) {
                    try {
                        // The chosen class needs a public constructor taking exactly this
                        // factory's runtime class and the annotation's component type; reflection
                        // failures become IllegalStateException.
                        Constructor<? extends VaadinComponentSource> constructor = sourceClass
                                .getConstructor(this.getClass(),
                                        sourceClassValue);
                        VaadinComponentSource componentSource = constructor
                                .newInstance(this, component);
                        applyVisitorsToSource(componentSource, context);
                        return componentSource;
                    } catch (NoSuchMethodException | SecurityException
                            | InstantiationException | IllegalAccessException
                            | IllegalArgumentException
                            | InvocationTargetException e) {
                        throw new IllegalStateException(
                                "Failed to initialize source", e);
                    }
                }
            } else {
                // A class without @SourceClass is logged and skipped, and the search continues.
                LOGGER.log(Level.SEVERE,
                        "Ignored. as it did not have LayoutSource annotation");
            }
        }
        // Reached only when no class in SOURCES is annotated with a type assignable from the
        // component's class.
        throw new IllegalStateException(
                "Failed to find source for component " + component);
    }

    public DesignerDesignContext getContext() {
        return designerDesignContext;
    }

    /**
     * Whether components should be wrapped with editable components
     * 
     * @return true if components are wrapped to editable components
     */
    public boolean isEditable() {
        return editable;
    }

}
