/*
 * Maps component classes to ComponentInfo objects for the designer. scan reads the designer editor
 * bundle's Component-Info manifest header, loads each listed class that carries a ComponentTarget
 * annotation, and publishes the resulting component-to-info-class map, discarding cached
 * instances. getInfo then creates and caches one info instance per component class on first use,
 * falls back to a shared default when none is registered, and wraps every result in
 * ComponentInfoWrapper, which adds data templates, title adjustments and initial properties from a
 * fixed list of providers. Container checks go to ComponentHierarchyUtils with the project from
 * ProjectComponents.
 */
package com.vaadin.designer.eclipse.internal;

import com.vaadin.designer.eclipse.ProjectComponents;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.server.components.GenericAddon;
import com.vaadin.designer.server.layouts.AliasComponent;
import com.vaadin.designer.ui.info.ComponentInfo;
import com.vaadin.designer.ui.info.ComponentInfoService;
import com.vaadin.designer.ui.info.ComponentTarget;
import com.vaadin.designer.ui.info.DefaultComponentInfo;
import com.vaadin.designer.ui.info.properties.Property;
import com.vaadin.ui.Component;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

class ComponentInfoScanner
        implements ComponentInfoService {

    /**
     * Manifest header of the designer editor bundle that lists the ComponentInfo class names to
     * register.
     */
    private static final String COMPONENT_INFO = "Component-Info";

    /**
     * Shared fallback for components with no registered info class; it is never put in the cache
     * and is wrapped anew on each lookup.
     */
    private static final ComponentInfo<Component> DEFAULT_INFO = new DefaultComponentInfo();

    private static final String DESIGNER_EDITOR = "com.vaadin.designer.editor";

    private static final Logger LOGGER = Logger
            .getLogger(ComponentInfoScanner.class.getCanonicalName());

    private final ProjectComponents myComponents;

    /**
     * Component class to info class map built by scan, held in an AtomicReference so scan can swap
     * the whole map at once and readers see either the old or the new map, never a half-built one.
     */
    private final AtomicReference<Map<Class<? extends Component>, Class<ComponentInfo<? extends Component>>>> myInfoClasses;

    /**
     * Lazily created info instances keyed by the exact component class; scan clears it.
     */
    private final ConcurrentHashMap<Class<? extends Component>, ComponentInfo<? extends Component>> myInfoObjects;

    ComponentInfoScanner(ProjectComponents components) {
        myInfoClasses = new AtomicReference<Map<Class<? extends Component>, Class<ComponentInfo<? extends Component>>>>(
                new ConcurrentHashMap<Class<? extends Component>, Class<ComponentInfo<? extends Component>>>());
        myComponents = components;
        myInfoObjects = new ConcurrentHashMap<Class<? extends Component>, ComponentInfo<? extends Component>>();
    }

    /**
     * Follows a single AliasComponent annotation to its target class; the target is not unaliased
     * again.
     */
    private static Class<? extends Component> unalias(
            Class<? extends Component> clazz) {
        if (clazz.isAnnotationPresent(AliasComponent.class)) {
            return clazz.getAnnotation(AliasComponent.class).value();
        }
        return clazz;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Component> ComponentInfo<T> getInfo(Class<T> componentClass) {
        // Looks up by exact class, so a subclass of a registered component falls back to
        // DEFAULT_INFO rather than its parent's info.
        ComponentInfo<? extends Component> componentInfo = myInfoObjects
                .get(componentClass);
        if (componentInfo == null) {
            try {
                Class<ComponentInfo<? extends Component>> componentInfoClass = myInfoClasses
                        .get().get(componentClass);
                if (componentInfoClass == null) {
                    componentInfo = DEFAULT_INFO;
                } else {
                    // Needs an accessible no-argument constructor; failure is logged and the
                    // method returns null instead of a wrapper.
                    componentInfo = componentInfoClass.newInstance();
                    // If another thread cached an instance first, the cache keeps that one and
                    // this call still wraps the instance it just created.
                    ComponentInfo<? extends Component> previous = myInfoObjects
                            .putIfAbsent(componentClass, componentInfo);
                    if (previous != null){
                        LOGGER.warning("Ovewrite previous component info");
                    }
                }
            } catch (InstantiationException | IllegalAccessException e) {
                LOGGER.log(Level.SEVERE,
                        "ComponentInfo couldn't be created for "
                                + componentClass.getCanonicalName() + ".",
                        e);
                return null;
            }
        }
        // Every non-null result is a fresh wrapper binding the info to this scanner's project.
        return new ComponentInfoWrapper<>((ComponentInfo<T>) componentInfo,
                myComponents.getProject());
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Component> ComponentInfo<T> getInfo(Component component) {
        // Uses the runtime class, so the lookup is as exact as in getInfo(Class).
        if (component == null) {
            throw new IllegalArgumentException("Component cannot be null");
        }
        // It is unchecked - since component cast is unchecked by design
        // otherwise client code would need to know a concrete T class
        return (ComponentInfo<T>) getInfo(component.getClass());
    }

    /**
     * Checks the name against the project's full component list as given, with no hierarchy
     * lookup.
     */
    public boolean isComponentClass(String componentClassName) {
        return myComponents.getAllComponents().contains(componentClassName);
    }

    public boolean isComponentContainer(String componentClassName) {
        IProject project = myComponents.getProject();
        return ComponentHierarchyUtils.isComponentContainer(project,
                componentClassName);
    }

    public boolean isSingleComponentContainer(String componentClassName) {
        IProject project = myComponents.getProject();
        return ComponentHierarchyUtils.isSingleComponentContainer(project,
                componentClassName);
    }

    /**
     * Scans for declared ComponentInfo classes and replaces the known
     * ComponentInfo classes, dropping previously created ComponentInfo objects.
     *
     * @throws CoreException
     */
    @SuppressWarnings({"unchecked"})
    public void scan()
            throws CoreException {

        // Built in a local map and published only after both scans finish, so lookups made during
        // scanning still use the previous map.
        Map<Class<? extends Component>, Class<ComponentInfo<? extends Component>>> infoClasses = new HashMap<>();
        classPathScan(infoClasses);
        editorProjectScan(infoClasses);

        // Clear previous ComponentInfo objects
        myInfoObjects.clear();
        // Cached instances were cleared just before, so later lookups instantiate from the new
        // classes.
        myInfoClasses.set(infoClasses);
    }

    private void classPathScan(
            Map<Class<? extends Component>, Class<ComponentInfo<? extends Component>>> infoClasses) {
    }

    private void editorProjectScan(
            Map<Class<? extends Component>, Class<ComponentInfo<? extends Component>>> infoClasses) {
        // Retrieve the property indicating the declared ComponentInfo classes
        Bundle bundle = Platform.getBundle(DESIGNER_EDITOR);
        @SuppressWarnings("unchecked")
        Dictionary<String, String> headers = bundle.getHeaders();

        // StringUtils.split treats each comma and each space as a separator and merges runs of
        // them, so "a.B, c.D" yields a.B and c.D with no empty entries.
        String[] componentInfo = StringUtils.split(headers.get(COMPONENT_INFO),
                ", ");

        for (String infoClass : componentInfo) {
            try {
                @SuppressWarnings("unchecked")
                Class<ComponentInfo<? extends Component>> infoType = (Class<ComponentInfo<? extends Component>>) Class
                        .forName(infoClass);
                // A class without ComponentTarget is skipped silently, and when two classes target
                // the same component the one later in the header wins.
                ComponentTarget annotation = infoType
                        .getAnnotation(ComponentTarget.class);
                if (annotation != null) {
                    infoClasses.put(annotation.value(), infoType);
                }
            } catch (ClassNotFoundException e) {
                // A missing class is logged and skipped, and scanning continues with the rest.
                LOGGER.log(Level.WARNING,
                        "Component info class not found for " + infoClass + ".",
                        e);
            }
        }
    }

    /**
     * Adds designer-side behaviour around a ComponentInfo: fallback data templates, title changes
     * for aliases and add-ons, and initial properties from the providers below.
     */
    private static class ComponentInfoWrapper<T extends Component>
            implements ComponentInfo<T> {

        /**
         * One list shared by all wrappers; its order decides which provider wins when two supply
         * the same key.
         */
        private static final List<InitialPropertyProvider> PROVIDERS = createProviders();

        private final ComponentInfo<T> info;

        private final IProject myProject;

        public ComponentInfoWrapper(ComponentInfo<T> info, IProject project) {
            this.info = info;
            myProject = project;
        }

        private static List<InitialPropertyProvider> createProviders() {
            return Arrays
                    .asList(new InitialPropertyProvider[] {
                            new VLInitPropertyProvider(),
                            new FormInitPropertyProvider(),
                            new AudioInitPropertyProvider(),
                            new ComboBoxInitPropertyProvider(),
                            new GridInitPropertyProvider(),
                            new SelectInitPropertyProvider(),
                            new OptionGroupInitPropertyProvider(),
                            new RichTextAreaInitPropertyProvider(),
                            new TableInitPropertyProvider(),
                            new TreeInitPropertyProvider(),
                            new TreeTableInitPropertyProvider(),
                            new TwinColSelectInitPropertyProvider(),
                            new UploadInitPropertyProvider() });
        }

        @Override
        public String getDataSourceTemplate(T component) {
            // Tries three sources in turn: the wrapped info's own template, a user data file, then
            // a bundled data file, returning null if none yields text.
            String jsonTemplate = info.getDataSourceTemplate(component);
            if (jsonTemplate != null) {
                return jsonTemplate;
            }

            // Named after the unaliased class, e.g. a component aliased to com.vaadin.ui.Button
            // looks for com.vaadin.ui.Button.json.
            String fileName = unalias(component.getClass()).getCanonicalName()
                    + ".json";
            File userDataFolder = VisualDesignerPluginUtil
                    .getUserDataFolder("data");
            if (userDataFolder != null) {
                File dataFile = new File(userDataFolder, fileName);
                if (dataFile.exists()) {
                    try {
                        return FileUtils.readFileToString(dataFile);
                    } catch (IOException e) {
                        // A read failure is only logged, so lookup falls through to the bundled
                        // files.
                        LOGGER.log(
                                Level.WARNING,
                                "Failed to read user data template for component "
                                        + component.getClass(),
                                e);
                    }
                }
            }

            // Searches the plugin's json files in its data folder for the same name; an unreadable
            // match is logged and the search goes on.
            Collection<File> dataFiles = VisualDesignerPluginUtil
                    .getFiles("data", "json");
            for (File file : dataFiles) {
                if (file.getName().equals(fileName)) {
                    try {
                        return VisualDesignerPluginUtil.readFile("data",
                                file.getName());
                    } catch (IOException e) {
                        LOGGER.log(Level.WARNING,
                                "Could not read data for " + fileName, e);
                    }
                }
            }

            return null;
        }

        @Override
        public Iterable<Property<? extends Component, ?>> getProperties(
                T component) {
            return info.getProperties(component);
        }

        @Override
        public String getTitle(T component) {
            String title = info.getTitle(component);
            @SuppressWarnings("unchecked")
            Class<? extends Component> componentClass = (Class<? extends Component>) component
                    .getClass();
            // If title is just a simple name then process it additionally :
            // unalias it or use the add-on class name
            if (title.equals(componentClass.getSimpleName())) {
                if (componentClass.isAnnotationPresent(AliasComponent.class)) {
                    title = unalias(componentClass).getSimpleName();
                } else if (component instanceof GenericAddon) {
                    title = ((GenericAddon) component).getAddonSimpleClassName();
                }
            }
            return title;
        }

        @Override
        public Map<String, Object> getInitialProperties(Class<T> clazz) {
            // Every applicable provider contributes in PROVIDERS order, later ones overwriting
            // equal keys, and null maps are skipped.
            Map<String, Object> props = new HashMap<>();
            for (InitialPropertyProvider provider : PROVIDERS) {
                if (provider.isApplicable(clazz)) {
                    Map<String, Object> properties = provider
                            .getInitialProperties(myProject);
                    if (properties != null) {
                        props.putAll(properties);
                    }
                }
            }
            // With no provider values the wrapped info's own map is returned as is; otherwise its
            // entries are put last, so they override provider values for the same key.
            if (props.isEmpty()) {
                props = info.getInitialProperties(clazz);
            } else {
                props.putAll(info.getInitialProperties(clazz));
            }
            return props;
        }
    }

}
