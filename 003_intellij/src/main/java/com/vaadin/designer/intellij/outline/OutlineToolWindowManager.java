/*
 * Creates the outline tool window for a project: it supplies an OutlinePanel as the content and
 * sets the structure icon, stripe title, empty title and split mode on the window.
 */
package com.vaadin.designer.intellij.outline;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.toolWindow.DesignerToolWindowManager;
import com.vaadin.designer.intellij.toolWindow.DesignerToolWindowPanel;

import org.jetbrains.annotations.NotNull;

public class OutlineToolWindowManager extends DesignerToolWindowManager {

  public OutlineToolWindowManager(Project project) {
    super(project);
  }

  @Override
  protected DesignerToolWindowPanel createContentPanel() {
    return new OutlinePanel(project);
  }

  @Override
  protected void initToolWindow(ToolWindow toolWindow) {
    toolWindow.setIcon(AllIcons.Toolwindows.ToolWindowStructure);
    toolWindow.setStripeTitle(Messages.OUTLINE_TITLE);
    // The header title is blank, so only the stripe shows the outline label.
    toolWindow.setTitle("");
    // Puts the window in the split part of its stripe, with no callback for when that finishes.
    toolWindow.setSplitMode(true, null);
  }

  @NotNull
  @Override
  public String getComponentName() {
    // Fixed component name under which the platform registers this manager.
    return "com.vaadin.designer.intellij.outline";
  }
}
