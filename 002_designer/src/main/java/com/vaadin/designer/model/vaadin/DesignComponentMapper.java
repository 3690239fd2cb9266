/*
 * Maps components to declarative tag names and back, adding GenericAddon placeholders and
 * AliasComponent-annotated classes to the default mapper's cases. For addons, a tag prefix is
 * taken from the design context, then from the namespaces registered in the ViewPortService found
 * by the given service factory id, and otherwise is built from the package name and registered
 * there. When the default mapper cannot resolve a tag, the tag is turned back into a class name
 * through those same namespaces and wrapped in a GenericAddon.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.server.components.GenericAddon;
import com.vaadin.designer.server.layouts.AliasComponent;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.Design;
import com.vaadin.ui.declarative.DesignContext;
import com.vaadin.ui.declarative.DesignException;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;

public class DesignComponentMapper extends Design.DefaultComponentMapper {

    private static final Logger LOGGER = Logger.getLogger(DesignComponentMapper.class.getName());

    /**
     * Both directions look up the ViewPortService by this id, so namespaces written while
     * producing tags are visible when parsing tags.
     */
    private final String serviceFactoryProviderId;

    public DesignComponentMapper(String serviceFactoryProviderId) {
        this.serviceFactoryProviderId = serviceFactoryProviderId;
    }

    @Override
    public String componentToTag(Component component, DesignContext context) {
        // Addons are checked before aliases, and only components matching neither go to the
        // default mapping.
        if (component instanceof GenericAddon) {
            return addonToTag((GenericAddon) component, context);
        } else if (isAliased(component)) {
            return aliasedComponentToTag(component, context);
        } else {
            return super.componentToTag(component, context);
        }
    }

    /**
     * Example: addon class org.example.MyWidget with no known prefix gets prefix org_example,
     * which is registered as a namespace, and the tag becomes "org_example-my-widget".
     */
    private String addonToTag(GenericAddon addon, DesignContext context) {

        String className = addon.getAddonClassName();
        String simpleName = addon.getAddonSimpleClassName();

        String packageName = ClassUtils.getPackageName(className);
        ViewPortService viewPortService = ServiceFactory.getService(serviceFactoryProviderId, ViewPortService.class);

        // first check for prefix in the context
        String prefix = context.getPackagePrefix(packageName);
        if (StringUtils.isBlank(prefix)) {
            // check for registered custom namespace
            for (Map.Entry<String, String> entry : viewPortService.getProperties().getNamespaces().entrySet()) {
                if (entry.getValue().equals(packageName)) {
                    prefix = entry.getKey();
                    break;
                }
            }
        }

        // if still not available create one
        if (StringUtils.isBlank(prefix)) {
            prefix = packageName.replace('.', '_');
            // Registering the generated prefix lets tagNameToClassName later resolve it back to
            // this package.
            viewPortService.getProperties().addNamespace(prefix, packageName);
        }

        // map the simple name to a more suitable format
        return prefix + "-" + mapClassNameToElementName(simpleName);
    }

    private boolean isAliased(Component component) {
        Class<? extends Component> clazz = component.getClass();
        return clazz.isAnnotationPresent(AliasComponent.class);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Component> getAliasClass(Component component) {
        // Callers reach this only after isAliased has found the annotation, so the exception
        // branch is not taken from componentToTag.
        if (component.getClass().isAnnotationPresent(AliasComponent.class)) {
            AliasComponent alias = component.getClass().getAnnotation(AliasComponent.class);
            return alias.value();
        } else {
            throw new IllegalStateException("Unknown alias annotation in class " + component.getClass());
        }
    }

    private String aliasedComponentToTag(Component component, DesignContext context) {
        Class<? extends Component> aliasClass = getAliasClass(component);
        // Only aliases that point at core components are mapped; any other alias target throws
        // IllegalArgumentException.
        if (CoreComponents.isComponentClassInCore(aliasClass.getName())) {
            return getCoreTagName(context, aliasClass);
        } else {
            throw new IllegalArgumentException("Assuming we cannot alias other than core components");
        }
    }

    /**
     * Unlike addonToTag, a generated prefix here is added to the design context rather than to the
     * ViewPortService namespaces, and only a null prefix triggers it.
     */
    private String getCoreTagName(DesignContext context, Class<? extends Component> aliasClass) {
        String packageName = aliasClass.getPackage().getName();
        String prefix = context.getPackagePrefix(packageName);
        if (prefix == null) {
            prefix = packageName.replace('.', '_');
            context.addPackagePrefix(prefix, packageName);
        }
        // map the simple name to a more suitable format
        return prefix + "-" + mapClassNameToElementName(aliasClass.getSimpleName());
    }

    @Override
    public Component tagToComponent(String tagName, Design.ComponentFactory componentFactory, DesignContext context) {
        try {
            return super.tagToComponent(tagName, componentFactory, context);
        } catch (DesignException e) {
            // The caught exception is not logged; if tagNameToClassName fails, its own
            // DesignException propagates to the caller instead.
            LOGGER.log(Level.FINE, "Unable to map tag to component, creating addon component for " + tagName);

            return new GenericAddon(tagNameToClassName(tagName));
        }
    }

    /**
     * Each uppercase letter is lowercased and, except at the start, preceded by a hyphen:
     * "MyWidget" becomes "my-widget" and "HTMLView" becomes "h-t-m-l-view".
     */
    private String mapClassNameToElementName(String className) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < className.length(); i++) {
            Character c = className.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    result.append("-");
                }
                result.append(Character.toLowerCase(c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    private String tagNameToClassName(String tagName) {
        // Only the first hyphen separates the prefix: "org_example-my-widget" gives prefix
        // "org_example" and local name "my-widget".
        String[] parts = tagName.split("-", 2); // the local name itself can contain: -

        if (parts.length < 2) {
            throw new DesignException("The tagname '" + tagName + "' is invalid: missing prefix.");
        }

        String prefixName = parts[0];

        String[] classNameParts = parts[1].split("-");

        ViewPortService viewPortService = ServiceFactory.getService(serviceFactoryProviderId, ViewPortService.class);
        String packageName = viewPortService.getProperties().getNamespaces().get(prefixName);
        if (packageName == null) {
            throw new DesignException("Unknown tag: " + tagName);
        }

        StringBuilder className = new StringBuilder();
        for (String classNamePart : classNameParts) {
            // Each hyphen-separated part is capitalized and joined, reversing
            // mapClassNameToElementName: "my-widget" gives "MyWidget", so the result is
            // "org.example.MyWidget".
            className.append(StringUtils.capitalize(classNamePart));
        }

        return packageName + "." + className;
    }

}
