/*
 * Pairs a design component id with a ComponentType resolved from the project and the component's
 * class name. Label and icon come from that type, while title and the exported flag are read live
 * from the component's properties through PropertyUtil.
 */
package com.vaadin.designer.intellij.outline;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.vaadin.designer.intellij.model.ComponentType;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.designer.ui.info.properties.PropertyUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper for a Design component ID
 */
public class DesignComponentWrapper {

  private final DesignModel.DesignComponentId designComponentId;
  private final ComponentType componentType;

  public DesignComponentWrapper(@NotNull Project project, @NotNull DesignModel.DesignComponentId designComponentId, @NotNull String componentClassName) {
    this.designComponentId = designComponentId;
    componentType = ComponentType.get(project, componentClassName);
  }

  @Override
  public String toString() {
    // Tree views that render nodes with toString show the component type label.
    return getSimpleName();
  }

  public String getSimpleName() {
    return componentType.getLabel();
  }

  public Icon getIcon() {
    return componentType.getIcon();
  }

  public String getTitle() {
    return getStringPropertyValue("title");
  }

  public boolean isExported() {
    // Exported means the name property holds a non-empty value; StringUtil.isEmpty treats null as
    // empty, so a missing name gives false.
    return !StringUtil.isEmpty(getStringPropertyValue(Properties.NAME.getName()));
  }

  private String getStringPropertyValue(String name) {
    // Assumes the property value is a String or null; any other type makes this cast throw.
    return (String) PropertyUtil.getPropertyValue(designComponentId, name);
  }

  @NotNull
  public DesignModel.DesignComponentId getDesignComponentId() {
    return designComponentId;
  }

}
