/*
 * Loads plugin icons from the classpath by joining a fixed prefix, an optional category folder,
 * the name and ".png". Example: getToolIcon("select") resolves
 * "/com/vaadin/designer/icons-blue/tool/select.png".
 */
package com.vaadin.designer.intellij.util;

import com.intellij.openapi.util.IconLoader;

import java.net.URL;

import javax.swing.Icon;

import org.apache.commons.lang3.StringUtils;

public class DesignerIconLoader {

    private static final String RESOURCES_PREFIX = "/com/vaadin/designer/icons-blue/";

    private DesignerIconLoader() {
    }

    public static Icon getToolIcon(String name) {
        return getIconFromClassPath(RESOURCES_PREFIX, "tool", "/", name, ".png");
    }

    public static Icon getPropertyIcon(String name) {
        return getIconFromClassPath(RESOURCES_PREFIX, "properties", "/", name, ".png");
    }

    public static Icon getComponentIcon(String name) {
        return getIconFromClassPath(RESOURCES_PREFIX, "components", "/", name, ".png");
    }

    public static Icon getIcon(String name) {
        return getIconFromClassPath(RESOURCES_PREFIX, name, ".png");
    }

    /**
     * StringUtils.join concatenates the pieces with no separator, so every '/' has to be passed in
     * explicitly.
     */
    private static Icon getIconFromClassPath(String... pathElements) {
        URL url = DesignerIconLoader.class.getResource(StringUtils.join(pathElements));
        return IconLoader.findIcon(url);
    }
}
