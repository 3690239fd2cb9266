/*
 * Adds a drop-down toolbar item that lists the project's themes followed by the built-in valo,
 * runo and reindeer. Choosing a theme applies it to the editor controller and stores it as the
 * project's theme in VisualDesignerPreferences. On each model change it takes the design's theme,
 * else the project theme, else a fallback, applies it and updates the drop-down label. The model
 * listener is registered in the constructor but reads item, which createItem assigns, so
 * createItem has to run before a model change arrives.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.eclipse.VisualDesignerPreferences;
import com.vaadin.designer.eclipse.util.DropDownToolItem;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.model.EditorController;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;

public class ThemeActionItem extends EditorToolBarController.VaadinEditorActionItem {
    private static final String RUNO = "runo";
    private static final String VALO = "valo";
    private static final String REINDEER = "reindeer";
    /**
     * Set from the latest model change. changeThemeTo needs it to be non-null.
     */
    private EditorController controller;
    private DropDownToolItem item;

    public ThemeActionItem(final VaadinEditorPart editorPart) {
        super(editorPart);

        editorPart.addVaadinEditorListener(new VaadinEditorListener() {
            @Override
            public void onEditorModeChanged(EditorMode mode) {

            }

            @Override
            public void onEditorModelChanged(EditorModelChangeEvent event) {
                if (event.getController() != null) {
                    controller = event.getController();
                    // A theme stored in the design takes precedence over the project theme.
                    String theme = controller.getProperties().getTheme();

                    if (theme == null) {
                        // No theme set in the design, so use the project theme
                        theme = VisualDesignerPluginUtil.getProjectTheme(editorPart.getProject());
                    }

                    List<String> availableThemes = VisualDesignerPluginUtil
                            .getThemesInProject(editorPart.getProject());
                    // A theme must appear in getThemesInProject to be kept. A stored built-in such
                    // as valo is replaced by the fallback unless the project lists it too, and a
                    // null project theme also falls back.
                    if (!availableThemes.contains(theme)) {
                        // Theme cannot be found in project, so pick a fallback
                        theme = getFallbackTheme();
                    }

                    // Applying the theme also writes it to the project preferences, even when it
                    // came from the design.
                    changeThemeTo(theme);
                    MenuItem menuItem = item.getItem(theme);
                    // getItem gives null when no menu entry has that name. The theme is still
                    // applied, but the label stays as it was.
                    if (menuItem != null) {
                        item.setText(menuItem.getText());
                        changed(menuItem);
                    }
                }
            }

            // Picks the first declared theme, else the first theme in the project, else valo.
            private String getFallbackTheme() {
                String theme = null;
                List<String> uiThemes = VisualDesignerPluginUtil
                        .getDeclaredThemes(getVaadinEditorPart().getProject());
                if (!uiThemes.isEmpty()) {
                    theme = uiThemes.get(0);
                }
                if (theme == null) {
                    List<String> availableThemes = VisualDesignerPluginUtil
                            .getThemesInProject(getVaadinEditorPart().getProject());
                    if (availableThemes.isEmpty()) {
                        theme = VALO;
                    } else {
                        theme = availableThemes.get(0);
                    }
                }
                return theme;
            }
        });
    }

    @Override
    public void createItem(ToolBar toolBar) {
        item = new DropDownToolItem(toolBar);
        item.setIcon(getIcon(toolBar, "icon paintroll"));

        List<String> themesInProject = VisualDesignerPluginUtil.getThemesInProject(getVaadinEditorPart().getProject());
        // Project themes come first, followed by a separator, so a project theme named like a
        // built-in appears twice.
        if (!themesInProject.isEmpty()) {
            for (String theme : themesInProject) {
                addTheme(theme);
            }
            item.addSeparator();
        }

        addTheme(VALO);
        addTheme(RUNO);
        addTheme(REINDEER);

        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // Only menu entries carry a theme name. Events from other widgets are ignored.
                if (e.widget instanceof MenuItem) {
                    MenuItem item = (MenuItem)e.widget;
                    // The menu text is used as the theme name, which works because addTheme labels
                    // each entry with the exact name.
                    changeThemeTo(item.getText());
                    changed(item);
                }
            }
        });
    }

    private void addTheme(String name) {
        item.addItem(name);
    }

    /**
     * Sets the live theme on the controller and then stores it per project.
     */
    private void changeThemeTo(String themeName) {
        controller.setTheme(themeName);
        VisualDesignerPreferences.get().setTheme(getVaadinEditorPart().getProject(), themeName);
    }
}
