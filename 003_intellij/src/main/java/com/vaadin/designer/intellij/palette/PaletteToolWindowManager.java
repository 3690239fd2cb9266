/*
 * Sets up the palette tool window: createContentPanel gives it a PalettePanel for the project, and
 * initToolWindow sets the palette icon, the PALETTE_TITLE stripe label and an empty window title.
 */
package com.vaadin.designer.intellij.palette;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.toolWindow.DesignerToolWindowManager;
import com.vaadin.designer.intellij.toolWindow.DesignerToolWindowPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Class taking care of initializing the palette tool window
 */
public class PaletteToolWindowManager extends DesignerToolWindowManager {

    /**
     * PalettePanel looks up its window by this id to attach the refresh and mode actions, so both
     * must use the same value.
     */
    public static final String PALETTE_TOOL_WINDOW_ID = "com.vaadin.designer.intellij.palette.toolWindow";

    public PaletteToolWindowManager(Project project) {
        super(project);
    }

    @Override
    protected DesignerToolWindowPanel createContentPanel() {
        return new PalettePanel(project);
    }

    @Override
    protected void initToolWindow(ToolWindow toolWindow) {
        toolWindow.setIcon(AllIcons.Toolwindows.ToolWindowPalette);
        toolWindow.setStripeTitle(Messages.PALETTE_TITLE);
        // The title is left empty; only the stripe shows the palette label.
        toolWindow.setTitle("");
    }

    @NotNull
    @Override
    public String getComponentName() {
        return "com.vaadin.designer.intellij.palette";
    }

}
