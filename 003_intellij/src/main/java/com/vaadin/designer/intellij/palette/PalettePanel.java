/*
 * Shows the palette of Vaadin components: the system component groups from ComponentType, then one
 * group for project components, with a filter field above and a hover label below. The scanner
 * calls back newComponentsFound, which swaps out whichever project group is showing, either the
 * scanned group or the empty placeholder. Double-click insertion and drag export both build a
 * template snippet from serviceFactoryId, so they do nothing until setFile has supplied one. The
 * grid/list mode is stored in PropertiesComponent, read back on construction and changed through
 * the gear menu toggles.
 */
package com.vaadin.designer.intellij.palette;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBList;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.components.CustomComponentsScanner;
import com.vaadin.designer.intellij.model.ComponentType;
import com.vaadin.designer.intellij.toolWindow.DesignerToolWindowPanel;
import com.vaadin.designer.intellij.util.DesignerIconLoader;
import com.vaadin.designer.intellij.util.ImageUtil;
import com.vaadin.designer.intellij.util.VaadinUtil;
import com.vaadin.designer.model.vaadin.PaletteUtil;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.currenthtml5drag.CurrentHtml5DragService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.jetbrains.annotations.Nullable;

/**
 * This component is the main palette panel, containing the list of available components.
 */
class PalettePanel extends DesignerToolWindowPanel implements CustomComponentsScanner.CustomComponentFoundListener {

    public static final Icon REFRESH_ICON = DesignerIconLoader.getToolIcon("refresh");

    /**
     * Key for the stored palette mode; the value is written as paletteMode.toString() and read
     * back through PaletteMode.valueOf.
     */
    private static final String PALETTE_MODE_PROPERTY = "VaadinDesigner.PaletteMode";

    private final transient Project project;
    private final transient CustomComponentsScanner customComponentsScanner;
    private final transient PropertiesComponent propertiesComponent;

    private final ComponentTransferHandler componentTransferHandler = new ComponentTransferHandler();
    private final transient PaletteComponentGroup.ActionListener actionListener;

    /**
     * Placeholder with an empty class list, shown whenever a scan finds no custom components; it
     * is kept as one instance so the same object can be removed and added again.
     */
    private final ComponentGroup defaultCustomComponentGroup;
    private PaletteComponentsPanel componentsPanel;
    /**
     * Scanned group currently on screen, or null while the placeholder is shown;
     * removeOldComponents uses this to choose which group to remove.
     */
    private transient ComponentGroup customComponentGroup;
    private JBLabel componentHoverLabel = new JBLabel();

    /**
     * Set only by setFile; while null, double-click insertion and drag export are skipped.
     */
    private String serviceFactoryId;

    PalettePanel(Project project) {
        this.project = project;
        this.defaultCustomComponentGroup = new ComponentGroup("Project components", Collections.EMPTY_LIST);
        // The scanner gets this panel as its listener, so scan results come back through
        // newComponentsFound.
        this.customComponentsScanner = new CustomComponentsScanner(project, this);

        actionListener = new PaletteComponentGroup.ActionListener() {
            @Override
            public void onComponentHover(ComponentType componentType) {
                // The hover label text is only updated in grid mode; a mode toggle also makes the
                // label visible only for grid mode.
                if (componentsPanel.getPaletteMode() == PaletteMode.GRID) {
                    if (componentType == null) {
                        componentHoverLabel.setText("");
                    } else {
                        componentHoverLabel.setText(componentType.getLabel());
                    }
                }
            }

            @Override
            public void onComponentDoubleClicked(ComponentType componentType) {
                // No design has been set yet, so there is nowhere to add the component.
                if (PalettePanel.this.serviceFactoryId == null) {
                    return;
                }
                String id = componentType.getId();
                String snippet = VaadinUtil.getComponentTemplateSnippet(PalettePanel.this.serviceFactoryId, id);
                // Adds the component directly through PaletteUtil, without a drag.
                PaletteUtil.addNewComponent(PalettePanel.this.serviceFactoryId, id, snippet);
            }
        };

        setLayout(new BorderLayout());
        // actionListener must be assigned before this call, because createComponentsPanel passes
        // it to every group it adds.
        componentsPanel = createComponentsPanel();
        add(componentsPanel, BorderLayout.CENTER);
        add(createFilterField(), BorderLayout.NORTH);
        add(componentHoverLabel, BorderLayout.SOUTH);

        // Returns without adding actions if the palette tool window is not registered for the
        // project.
        addToolWindowActions();

        propertiesComponent = PropertiesComponent.getInstance();
        // Defaults to GRID when nothing is stored; valueOf throws IllegalArgumentException if the
        // stored text names no PaletteMode constant.
        String modeValue = propertiesComponent.getValue(PALETTE_MODE_PROPERTY, PaletteMode.GRID.toString());
        PaletteMode paletteMode = PaletteMode.valueOf(modeValue);
        componentsPanel.setPaletteMode(paletteMode);

    }

    @Override
    public void setFile(String serviceFactoryId, VirtualFile file) {
        // Passes the opened file to the scanner's ignoreCompanionFor, then records the id that
        // later snippet building and viewport calls use.
        customComponentsScanner.ignoreCompanionFor(file);
        this.serviceFactoryId = serviceFactoryId;
    }

    @Override
    public void executeOnFirstOpeningFile(VirtualFile file) {
        // Same scanner call as setFile, but serviceFactoryId is left unchanged.
        customComponentsScanner.ignoreCompanionFor(file);
    }

    public CustomComponentsScanner getComponentsScanner() {
        return customComponentsScanner;
    }

    private void addToolWindowActions() {
        ToolWindowEx window = (ToolWindowEx) ToolWindowManager.getInstance(project).getToolWindow(
                PaletteToolWindowManager.PALETTE_TOOL_WINDOW_ID);
        if (window != null) {
            // The refresh action goes in the title bar, and the gear menu gets one toggle for each
            // of the two modes.
            window.setTitleActions(createRefreshButton());
            window.setAdditionalGearActions(
                    new DefaultActionGroup(
                            createModeButton(PaletteMode.GRID), createModeButton(PaletteMode.LIST)));
        }
    }

    private Component createFilterField() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        // weightx 1.0 with HORIZONTAL fill stretches the text field across the whole width of the
        // panel.
        c.fill = GridBagConstraints.HORIZONTAL;

        JTextField filterField = new JTextField();
        // Every insert, remove or attribute change re-runs the filter with the full field text.
        filterField.getDocument().addDocumentListener(new FilterChangedHandler());
        panel.add(filterField, c);

        return panel;
    }

    private AnAction createRefreshButton() {
        return new AnAction(Messages.PALETTE_REFRESH, Messages.PALETTE_REFRESH, REFRESH_ICON) {
            public void actionPerformed(AnActionEvent e) {
                // A rescan reports its results through newComponentsFound, which replaces the
                // project group.
                customComponentsScanner.startScan();
            }
        };
    }

    private AnAction createModeButton(final PaletteMode paletteMode) {
        final String text = paletteMode.getCaption();
        return new ToggleAction(text, text, paletteMode.getIcon()) {
            @Override
            public boolean isSelected(AnActionEvent e) {
                // Selection is read from the components panel rather than stored, so the two
                // toggles always agree with the mode on screen.
                return paletteMode == componentsPanel.getPaletteMode();
            }

            @Override
            public void setSelected(AnActionEvent e, boolean state) {
                // The choice is stored right away, while the panel and label are changed later on
                // the event thread through invokeLater.
                propertiesComponent.setValue(PALETTE_MODE_PROPERTY, paletteMode.toString());

                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        componentsPanel.setPaletteMode(paletteMode);
                        componentHoverLabel.setVisible(paletteMode == PaletteMode.GRID);
                    }
                });
            }
        };
    }

    @Override
    public void newComponentsFound(List<String> customComponentNames) {
        ComponentGroup group = ComponentType.getCustomComponents(project, customComponentNames);
        // Removing before adding keeps exactly one project group in the panel after each scan.
        removeOldComponents();
        addNewComponents(group);
    }

    private void removeOldComponents() {
        if (customComponentGroup != null) {
            componentsPanel.removeGroup(customComponentGroup);
        } else {
            componentsPanel.removeGroup(defaultCustomComponentGroup);
        }
    }

    private void addNewComponents(ComponentGroup group) {
        // An empty scan shows the placeholder and clears customComponentGroup. For example, a scan
        // finding 2 classes removes the placeholder and adds that group; a later scan finding 0
        // removes that group and adds the placeholder again.
        boolean empty = group.getClasses().isEmpty();
        if (empty) {
            group = defaultCustomComponentGroup;
            customComponentGroup = null;
        } else {
            customComponentGroup = group;
        }
        componentsPanel.addComponentGroup(group, componentTransferHandler, actionListener);
    }

    private PaletteComponentsPanel createComponentsPanel() {
        PaletteComponentsPanel paletteComponentsPanel = new PaletteComponentsPanel(this);
        for (ComponentGroup group : ComponentType.getSystemComponents(project)) {
            paletteComponentsPanel.addComponentGroup(group, componentTransferHandler, actionListener);
        }
        // The project group is added after all system groups, so it appears last.
        paletteComponentsPanel.addComponentGroup(defaultCustomComponentGroup, componentTransferHandler, actionListener);
        // Each scroll unit moves 18 pixels instead of Swing's small default.
        paletteComponentsPanel.getVerticalScrollBar().setUnitIncrement(18);
        return paletteComponentsPanel;
    }


    private class FilterChangedHandler implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent e) {
            changeOccurs(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            changeOccurs(e);
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            changeOccurs(e);
        }

        private void changeOccurs(DocumentEvent e) {
            Document document = e.getDocument();
            String text = "";
            try {
                // Reads the whole document; if this throws, the filter runs with an empty string.
                text = document.getText(0, document.getLength());
            } catch (BadLocationException e1) {
                // do nothing
            }
            componentsPanel.filter(text);
        }
    }

    private class ComponentTransferHandler extends TransferHandler {

        /**
         * Icon of the component being dragged, set in createTransferable and cleared in
         * exportDone; while null, the default drag image and offset are used.
         */
        private Icon iconForCurrentDragOperation = null;

        @Override
        public Image getDragImage() {
            if (iconForCurrentDragOperation != null) {
                return ImageUtil.imageFromIcon(iconForCurrentDragOperation);
            }
            return super.getDragImage();
        }

        @Override
        public Point getDragImageOffset() {
            if (iconForCurrentDragOperation != null) {
                // Negative width and height put the icon above and to the left of the cursor.
                return new Point(-iconForCurrentDragOperation.getIconWidth(), -iconForCurrentDragOperation.getIconHeight());
            }
            return super.getDragImageOffset();
        }

        @Override
        public int getSourceActions(JComponent c) {
            return TransferHandler.COPY_OR_MOVE;
        }

        @Override
        @Nullable
        protected Transferable createTransferable(JComponent c) {
            if (serviceFactoryId == null) {
                return null;
            }
            // Assumes the drag source is a JBList whose selected value is a ComponentType.
            ComponentType ct = (ComponentType) ((JBList) c).getSelectedValue();
            String id = ct.getId();
            String snippet = VaadinUtil.getComponentTemplateSnippet(serviceFactoryId, id);
            iconForCurrentDragOperation = ct.getIcon();
            CurrentHtml5DragService currentHtml5DragService = ServiceFactory.getSharedService
                    (CurrentHtml5DragService.class);
            // The snippet is also given to the shared HTML5 drag service, besides being the
            // transferable's string content.
            currentHtml5DragService.setCurrentHTML5DraggedComponent(snippet);
            return new StringSelection(snippet);
        }

        @Override
        protected void exportDone(JComponent source, Transferable data, int action) {
            // Runs whether or not a drop happened: it cancels the viewport's current drag and
            // clears the drag icon for the next drag.
            super.exportDone(source, data, action);
            if (serviceFactoryId != null) {
                ViewPortService viewPortService = ServiceFactory.getService(serviceFactoryId, ViewPortService.class);
                viewPortService.cancelCurrentDrag();
            }
            iconForCurrentDragOperation = null;
        }
    }
}
