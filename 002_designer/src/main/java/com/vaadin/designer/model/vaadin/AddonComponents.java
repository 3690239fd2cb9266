package com.vaadin.designer.model.vaadin;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

public class AddonComponents {
    private static final Logger LOGGER = Logger
            .getLogger(AddonComponents.class.getName());

    /**
     * Concurrent queue so registration may run from several threads; duplicates are not filtered
     * and a name can appear more than once.
     */
    private final Queue<String> addOnComponents = new ConcurrentLinkedQueue<String>();

    /**
     * Returns a snapshot copy; later registrations do not change the returned list.
     */
    public List<String> getAddonComponentsClassNames() {
        return new ArrayList<String>(addOnComponents);
    }

    /**
     * Registers an add-on component class unless it is a core component.
     *
     * @param className
     *            the fully qualified class name for an add-on component
     */
    public void registerAddonComponentClass(String className) {
        if (!CoreComponents.isComponentClassInCore(className)) {
            if (addOnComponents.add(className)) {
                LOGGER.info("Add-on component " + className + " found.");
            }
        }
    }
}
