/*
 * Provides a cog toolbar button that pops up an undecorated, always-on-top utility window holding
 * a settings panel for the editor's viewport properties and the project settings. The button is
 * built once and reused, and the window is one frame kept for the action's lifetime, hidden rather
 * than closed whenever it loses focus. Because clicking the button takes focus from the window,
 * the time of the last hide is recorded and a click within 200 ms of it is ignored, so that click
 * does not reopen the window. The action is enabled only while the viewport service for the
 * editor's service factory id returns properties.
 */
package com.vaadin.designer.intellij.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.editor.SettingsPanel;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.settings.ProjectSettingsComponent;
import com.vaadin.designer.intellij.util.DesignerIconLoader;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.viewport.PropertiesProvider;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.commons.lang3.mutable.MutableLong;

public class ShowSettingsAction extends AnAction implements CustomComponentAction {

    private static final Icon ICON = DesignerIconLoader.getToolIcon("cog");
    private static final String PLACE = "VaadinEditorLeftmostToolbar";
    private static final String TEXT = Messages.SETTINGS_ACTION_TOOLTIP;
    private static final int DEBOUNCE_DELAY = 200; // ms

    private final VaadinDesignWebEditor editor;

    private final JFrame frame = new JFrame();
    /**
     * Time in milliseconds when the frame was last hidden on focus loss; it starts at 0, so the
     * first click is never debounced.
     */
    private final MutableLong windowClosed = new MutableLong(0);

    private ActionButton button;

    public ShowSettingsAction(VaadinDesignWebEditor editor) {
        super(ICON);
        this.editor = editor;

        frame.setType(Window.Type.UTILITY);
        frame.setAlwaysOnTop(true);
        frame.setUndecorated(true);
        frame.setFocusable(true);
    }

    @Override
    public JComponent createCustomComponent(Presentation presentation) {
        // The button and its focus listener are created only once, so repeated calls return the
        // same component and do not stack listeners.
        if (this.button == null) {
            this.button = new ActionButton(this, presentation, PLACE, JBUI.size(25));
            this.button.setToolTipText(TEXT);
            frame.addWindowFocusListener(new WindowAdapter() {
                @Override
                public void windowLostFocus(WindowEvent e) {
                    ShowSettingsAction.this.windowClosed.setValue(System.currentTimeMillis());
                    frame.setVisible(false);
                }
            });
        }
        return this.button;
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(getProperties() != null);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e == null ? null : e.getProject();
        // Ignore clicks arriving right after the frame was hidden on focus loss
        if (project != null && windowClosed.getValue() < System.currentTimeMillis() - DEBOUNCE_DELAY) {
            SettingsPanel settingsPanel = new SettingsPanel(getProperties(),
                    ProjectSettingsComponent.getProjectSettings(project));
            frame.setContentPane(settingsPanel);
            // The panel reports size changes through this listener, and packing keeps the frame
            // fitted to its content.
            SettingsPanel.ContentResizeListener listener = new SettingsPanel.ContentResizeListener() {
                @Override
                public void contentResized() {
                    frame.pack();
                }
            };
            settingsPanel.addContentResizeListener(listener);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    settingsPanel.removeContentResizeListener(listener);
                }
            });
            getViewPortService().addPropertyChangeListener(settingsPanel);
            // The frame is placed just below the button's screen position, which requires the
            // button to be showing on screen.
            Point loc = this.button.getLocationOnScreen();
            frame.setLocation(loc.x, loc.y + this.button.getHeight());
            frame.pack();
            frame.setVisible(true);
            frame.requestFocus();
        }
    }

    private ViewPortService getViewPortService() {
        return ServiceFactory.getService(editor.getServiceFactoryId(), ViewPortService.class);
    }

    private PropertiesProvider getProperties() {
        ViewPortService viewPortService = getViewPortService();
        return viewPortService == null ? null : viewPortService.getProperties();
    }
}
