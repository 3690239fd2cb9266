/*
 * Registers prefix-to-namespace pairs and exposes the registered mapping.
 */
package com.vaadin.designer.services.viewport;

import java.util.Map;

public interface NamespaceProperties {

    void addNamespace(String prefix, String namespace);

    Map<String, String> getNamespaces();
}
