/*
 * Combines all the viewport property interfaces with listener registration, generic access by
 * EditorProperty key and JSON export; EditorProperties implements it, and ViewPortServiceImpl
 * holds one.
 */
package com.vaadin.designer.services.viewport;

public interface PropertiesProvider extends
        CompanionFileProperties,
        GridProperties,
        PaperProperties,
        SnappingProperties,
        RulerProperties,
        NamespaceProperties,
        ThemeProperties,
        GuideProperties,
        FrameworkProperties {

    void addEditorPropertyListener(EditorPropertyListener listener);

    void removeEditorPropertyListener(EditorPropertyListener listener);

    Object getPropertyValue(EditorProperty property);

    void setProperty(EditorProperty property, Object value);

    String toJsonString();

}
