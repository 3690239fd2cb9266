package com.vaadin.designer.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Table;
import com.vaadin.ui.TreeTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Component descriptions grouped by some category.
 * 
 * This class is a wrapper for a {@link Map} that provides extra methods for
 * convenience, e.g. to get the contained keys etc.
 * 
 * This class has special functionality for editor usage. Most constructors
 * accept component class descriptions which will be automatically grouped.
 * 
 */
public class ComponentClassGroups {

    /**
     * Shared empty instance for marking absence of groups.
     */
    public static final ComponentClassGroups EMPTY_GROUPS = new ComponentClassGroups(Collections.<String> emptyList());

    /**
     * Declared after EMPTY_GROUPS, yet EMPTY_GROUPS is built during class initialization, so a
     * logging call from that constructor would see a null LOGGER.
     */
    private static final Logger LOGGER = Logger.getLogger(ComponentClassGroups.class.getCanonicalName());

    private Map<String, ComponentClassGroup> groups;

    /**
     * Creates a new ComponentClassGroups using the given groups. Usually groups
     * are created automatically based on an editor classpath.
     * 
     * @param groups
     */
    public ComponentClassGroups(Map<String, ComponentClassGroup> groups) {
        this.groups = Collections.unmodifiableMap(groups);
    }

    /**
     * Puts every name in fullList into the Layouts or Components group and leaves the project
     * group empty.
     */
    private ComponentClassGroups(List<String> fullList) {
        init(fullList, Collections.<String> emptyList());
    }

    /**
     * Creates a new ComponentClassGroups with the given fully qualified class
     * names. The class names are automatically distributed among three groups:
     * "Layouts", "Components" and "Project components".
     * 
     * This constructor should only be used by the editor as it accesses the
     * classpath.
     * 
     * @param fullList
     *            an ordered list of fully qualified classnames of the
     *            components that can be dragged on a paper.
     * @param addons
     *            an ordered list of fully qualified classnames of the addon
     *            components available in this paper.
     * 
     */
    public ComponentClassGroups(List<String> fullList, List<String> addons) {
        init(fullList, addons);
    }
    
    /**
     * Creates a new ComponentClassGroups instance based on the given JSON
     * String.
     * 
     * @param json
     *            a valid json string representing a ComponentClassGroups
     *            instance
     * @return ComponentClassGroups
     */
    public static ComponentClassGroups create(String json) {
        // Blank or null input returns null rather than an empty instance.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        ComponentClassGroups groupsObject = null;
        try {
            Gson gson = new Gson();
            // Gson fills the fields by reflection without running a constructor, so groups may be
            // missing from the JSON and is set just below.
            groupsObject = gson.fromJson(json, ComponentClassGroups.class);
            if (groupsObject.groups == null) {
                // Missing groups become the three empty standard groups, so later calls do not hit
                // a null map.
                groupsObject.init(Collections.<String> emptyList(),
                        Collections.<String> emptyList());
            }
        } catch (Exception e) {
            // On a parse failure null is returned, the same as for blank input.
            LOGGER.log(Level.WARNING, "Couldn't read group from json.", e);
        }
        return groupsObject;
    }

    @Deprecated
    private static boolean isLayout(String className)
            throws ClassNotFoundException {
        // Loading the class runs its static initializers; a name not on the classpath throws and
        // the caller skips it.
        if (HasComponents.class.isAssignableFrom(Class.forName(className))
                // ugly hacks for special cases:
                // these are HasComponents but should be treated as components
                && !Table.class.getName().equals(className)
                && !TreeTable.class.getName().equals(className)
                && !Grid.class.getName().equals(className)) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ComponentClassGroups) {
            ComponentClassGroups componentClassGroups = (ComponentClassGroups) obj;
            return groups.equals(componentClassGroups.groups);
        }
        return false;
    }

    /**
     * Gets a list of component class names mapped to the given group.
     * 
     * @param groupName
     *            the name of the group
     * @return the list containing the sorted component class names
     */
    public List<String> getClasses(String groupName) {
        // An unknown group name makes get return null and this throws NullPointerException.
        return groups.get(groupName).getClasses();
    }

    /**
     * Get the actual groups.
     * 
     * @return The groups.
     */
    public Collection<ComponentClassGroup> getGroups() {
        return groups.values();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return groups.hashCode();
    }

    /**
     * <code>true</code> if there are no components in any of the groups. Note
     * that there could still be groups.
     * 
     * @return <code>true</code> if no components found in any of the groups.
     */
    public boolean isEmpty() {
        // Returns true also when there are no groups at all.
        Collection<ComponentClassGroup> groupValues = getGroups();
        for (ComponentClassGroup group : groupValues) {
            if (!group.getClasses().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts the complex class group data structure to a JSON.
     * 
     * @return A JSON string representation for the component class groups.
     */
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        // Serializes the groups field, which is the form create reads back.
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    private void init(List<String> fullList, List<String> addons) {
        Objects.requireNonNull(fullList, "fullList cannot be null");
        Objects.requireNonNull(addons, "addons cannot be null");
        List<String> layoutClasses = new ArrayList<String>();
        List<String> componentClasses = new ArrayList<String>();
        // Copied so the sort below does not reorder the caller's list.
        List<String> addonClasses = new ArrayList<String>(addons);
        for (String className : fullList) {
            try {
                if (isLayout(className)) {
                    layoutClasses.add(className);
                } else {
                    componentClasses.add(className);
                }
            } catch (ClassNotFoundException e) {
                // An unloadable class is logged and left out of every group.
                LOGGER.log(Level.WARNING, new StringBuilder("Could not load class ").append(
                        className).append(" in editor bundle").toString(), e);
            }
        }
        Collections.sort(layoutClasses);
        Collections.sort(componentClasses);
        Collections.sort(addonClasses);
        // A HashMap, so the order of the groups is not kept; only the classes inside each group
        // are sorted.
        Map<String, ComponentClassGroup> map = new HashMap<String, ComponentClassGroup>();
        map.put("Layouts", new ComponentClassGroup(layoutClasses));
        map.put("Components", new ComponentClassGroup(componentClasses));
        map.put("Project components", new ComponentClassGroup(addonClasses));
        groups = Collections.unmodifiableMap(map);
    }
}
