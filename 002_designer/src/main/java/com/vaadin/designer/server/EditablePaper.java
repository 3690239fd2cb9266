/*
 * Adds editing behaviour to the paper: two-way selection sync with the selection service, editor
 * settings copied into shared state, a PNG tile of the snapping grid, and keyboard delete and
 * clipboard actions forwarded to a service. Outgoing selection goes through select, which turns
 * the clicked connector into a design id and publishes it with the source "PaperId". Incoming
 * selection comes from the listener registered in attach, which puts the matching component into
 * the state. On the first response the current selection is restored, and enclosing tabs are
 * switched so the component is shown. setGrid stores the grid that getStream draws from and
 * replaces the resource that serves the image.
 */
package com.vaadin.designer.server;

import com.vaadin.designer.client.ui.SnappingResolver;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.KeyboardActionsService;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.viewport.EditorProperty;
import com.vaadin.designer.services.viewport.EditorPropertyEvent;
import com.vaadin.designer.services.viewport.PropertiesProvider;
import com.vaadin.server.StreamResource;
import com.vaadin.shared.Connector;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Paper implementation that is suitable for the design application where
 * layouts are editable and modifiable in design mode.
 * 
 */
public class EditablePaper extends Paper implements StreamResource.StreamSource {

    private static final long serialVersionUID = -1L;

    private static final Logger LOGGER = Logger.getLogger(EditablePaper.class
            .getName());

    /**
     * Light and dark colours, both with alpha 50, alternate pixel by pixel so grid lines look
     * dotted on any background.
     */
    private static final Color GRID_DARK_COLOR = new Color(20, 20, 20, 50);
    private static final Color GRID_LIGHT_COLOR = new Color(220, 220, 220, 50);

    /**
     * Added in attach and removed in detach.
     */
    private final transient SelectionListener selectionListener = new SelectionListener();

    /**
     * Paper snapping grid
     */
    private SnappingResolver.SnappingGrid grid = null;

    /*
     * (non-Javadoc)
     * 
     * @see com.vaadin.designer.server.Paper#attach()
     */
    @Override
    public void attach() {
        super.attach();
        getSelectionService().addSelectionListener(selectionListener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vaadin.designer.server.Paper#detach()
     */
    @Override
    public void detach() {
        // Removal is attempted only while a provider for this paper's id still exists.
        if (ServiceFactory.isProviderAvailable(getServiceProviderId())) {
            getSelectionService().removeSelectionListener(selectionListener);
        }
        super.detach();
    }

    @Override
    public void beforeClientResponse(boolean initial) {
        super.beforeClientResponse(initial);
        // Only on the initial response is the request marked and the service's existing selection
        // shown on the freshly rendered paper.
        if (initial) {
            InternalDesingerApplicationMarker.markCurrentRequest();
            setSelectedComponent();
        }
    }

    /**
     * Draws one grid tile of the grid's tile size. A full-height dotted line goes at each column
     * that is a horizontal snapping point, and a full-width one at each row that is a vertical
     * snapping point. The tile is served as PNG, and null is returned if encoding fails. It relies
     * on grid being set, which holds whenever setGrid has created the resource.
     */
    @Override
    public InputStream getStream() {
        int w = grid.getHorizontalTileSize();
        int h = grid.getVerticalTileSize();

        BufferedImage image = new BufferedImage(w, h,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setColor(new Color(230, 230, 230));
        for (int x = 0; x < w; x++) {
            if (grid.isHorizontalSnappingPoint(x)) {
                drawLine(g2d, x, h, true);
            }
        }
        for (int y = 0; y < h; y++) {
            if (grid.isVerticalSnappingPoint(y)) {
                drawLine(g2d, y, w, false);
            }
        }
        g2d.dispose();
        try {
            ByteArrayOutputStream imagebuffer = new ByteArrayOutputStream();
            ImageIO.write(image, "png", imagebuffer);
            ByteArrayInputStream istream = new ByteArrayInputStream(
                    imagebuffer.toByteArray());
            return istream;
        } catch (IOException e) {
            // no image available
        }
        return null;
    }

    /**
     * Steps along the line one pixel at a time, even offsets dark and odd offsets light; for
     * example, a length of 4 gives dark, light, dark, light.
     */
    private void drawLine(Graphics2D graphics, int coord, int length,
            boolean isVertical) {
        for (int i = 0; i < length; i++) {
            Color c = i % 2 == 0 ? GRID_DARK_COLOR : GRID_LIGHT_COLOR;
            graphics.setColor(c);

            if (isVertical)
                graphics.drawLine(coord, i, coord, i + 1);
            else
                graphics.drawLine(i, coord, i + 1, coord);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vaadin.designer.server.Paper#handlePropertyChange(com.vaadin.designer
     * .services.viewport.EditorPropertyEvent)
     */
    @Override
    protected void handlePropertyChange(EditorPropertyEvent event) {
        super.handlePropertyChange(event);
        // Each editor property updates only its own state field. The casts expect Boolean for the
        // toggles, Integer for the snapping distance and String for the grid type.
        if (EditorProperty.GUIDELINES_VISIBLE.equals(event.getProperty())) {
            setMovingGuides((Boolean) event.getNewValue());
        } else if (EditorProperty.SNAP_TO_OBJECTS
                .equals(event.getProperty())) {
            setSnapToObject((Boolean) event.getNewValue());
        } else if (EditorProperty.SNAP_TO_GRID.equals(event.getProperty())) {
            setSnapToGrid((Boolean) event.getNewValue());
        } else if (EditorProperty.SNAPPING_DISTANCE
                .equals(event.getProperty())) {
            setSnappingDistance((Integer) event.getNewValue());
        } else if (EditorProperty.GRID_TYPE.equals(event.getProperty())) {
            setGrid((String) event.getNewValue());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vaadin.designer.server.Paper#setEditorProperties(com.vaadin.designer
     * .services.viewport.PropertiesProvider)
     */
    @Override
    protected void setEditorProperties(PropertiesProvider props) {
        super.setEditorProperties(props);
        // Applies all settings from the provider at once, grid first, as the initial counterpart
        // to handlePropertyChange.
        setGrid(createGrid(props.getGrid()));
        setMovingGuides(props.isMovingGuides());
        setSnappingDistance(props.getSnappingDistance());
        setSnapToGrid(props.isSnapToGrid());
        setSnapToObject(props.isSnapToObject());
    }

    private void setSnappingDistance(int snappingDistance) {
        getState().snappingDistance = snappingDistance;
    }

    private void setSnapToGrid(boolean snapToGrid) {
        getState().snapToGrid = snapToGrid;

    }

    private void setSnapToObject(boolean snapToObject) {
        getState().snapToObject = snapToObject;
    }

    private void setGrid(String grid) {
        setGrid(createGrid(grid));
    }

    private void setMovingGuides(boolean movingGuides) {
        getState().movingGuides = movingGuides;
    }

    /**
     * Keeps the grid for getStream and sends its toString to the client as gridClass, or null when
     * there is no grid. The resource is built only while attached to a UI, otherwise the
     * "grid-resource" key is set to null.
     */
    private void setGrid(SnappingResolver.SnappingGrid grid) {
        this.grid = grid;
        getState().gridClass = Objects.toString(grid, null);
        GridResource resource = null;
        if (grid != null && getUI() != null) {
            resource = new GridResource(grid.toString());
        }
        setResource("grid-resource", resource);
    }

    /**
     * The text before the first comma names a nested class of SnappingResolver, and the whole
     * string is passed to that class's String constructor. For example, "Foo,10" loads
     * SnappingResolver$Foo and calls its constructor with "Foo,10". Any reflection failure is
     * logged and replaced by a 20-unit RegularGrid, so only null input returns null.
     */
    private SnappingResolver.SnappingGrid createGrid(String type) {
        if (type == null) {
            return null;
        }
        String sn = type.split(",")[0];
        SnappingResolver.SnappingGrid grid = null;
        try {
            Class<?> gridClass = Class.forName(new StringBuilder(
                    SnappingResolver.class.getName()).append("$").append(sn)
                    .toString());
            Constructor<?> gridConstructor = gridClass
                    .getConstructor(String.class);
            grid = (SnappingResolver.SnappingGrid) gridConstructor.newInstance(type);
        } catch (ClassNotFoundException | SecurityException
                | InstantiationException | NoSuchMethodException
                | IllegalArgumentException | IllegalAccessException
                | InvocationTargetException e) {
            LOGGER.log(Level.WARNING, new StringBuilder(
                    "failed to create grid by type \"").append(type)
                    .append("\"").toString(), e);
        }
        if (grid == null) {
            grid = new SnappingResolver.RegularGrid(20);
        }
        return grid;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vaadin.designer.server.Paper#select(com.vaadin.shared.Connector)
     */
    @Override
    protected void select(Connector component) {
        // The state is set first, so the client shows the selection even when no design id
        // matches. A null connector, or a component with no id, clears the service's selection.
        getState().selectedComponent = component;
        UI ui = getUI();
        DesignModel.DesignComponentId designComponentId = null;
        if (component != null) {
            AbstractDesignerUI designerUi = (AbstractDesignerUI) ui;
            designComponentId = designerUi.getComponentId((Component) component);
        }
        if (designComponentId == null) {
            // "PaperId" tags the change with its source when it is passed to the service.
            getSelectionService().setSelection(null, "PaperId");
        } else {
            getSelectionService().setSelection(
                    new SelectionService.Selection<DesignModel.DesignComponentId>(designComponentId),
                    "PaperId");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vaadin.designer.server.Paper#deleteSelectedComponent()
     */
    @Override
    protected void deleteSelectedComponent() {
        // Delete is forwarded only when the request is not IDE-marked and the service allows it;
        // copy, cut and paste below also accept Linux-marked requests.
        if (!InternalDesingerApplicationMarker.isCurrentRequestIDEMarked()
                && getKeyboardActionsService().canDelete()) {
            getKeyboardActionsService().delete();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vaadin.designer.server.Paper#copySelectedComponent()
     */
    @Override
    protected void copySelectedComponent() {
        // Same rule as cut and paste: the request is not IDE-marked, or it is Linux-marked, and
        // the service reports that copying is possible.
        if ((!InternalDesingerApplicationMarker.isCurrentRequestIDEMarked() || InternalDesingerApplicationMarker
                .isCurrentRequestLinuxMarked())
                && getKeyboardActionsService().canCopy()) {
            getKeyboardActionsService().copy();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vaadin.designer.server.Paper#cutSelectedComponent()
     */
    @Override
    protected void cutSelectedComponent() {
        if ((!InternalDesingerApplicationMarker.isCurrentRequestIDEMarked() || InternalDesingerApplicationMarker
                .isCurrentRequestLinuxMarked())
                && getKeyboardActionsService().canCut()) {
            getKeyboardActionsService().cut();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vaadin.designer.server.Paper#pasteFromClipboard()
     */
    @Override
    protected void pasteFromClipboard() {
        if ((!InternalDesingerApplicationMarker.isCurrentRequestIDEMarked() || InternalDesingerApplicationMarker
                .isCurrentRequestLinuxMarked())
                && getKeyboardActionsService().canPaste()) {
            getKeyboardActionsService().paste();
        }
    }

    private KeyboardActionsService getKeyboardActionsService() {
        return ServiceFactory.getService(getServiceProviderId(),
                KeyboardActionsService.class);
    }

    /**
     * Restores the most recent selection from the selection service.
     */
    private void setSelectedComponent() {
        SelectionService.Selection<DesignModel.DesignComponentId> selection = getSelectionService()
                .getSelection();
        if (selection != null) {
            setSelectedComponent(selection.get());
        }
    }

    /**
     * Select the specified component
     * 
     * @param designComponentId
     *            The id of the component to be selected
     * @throws IllegalStateException
     *             when paper is not attached to an UI
     */
    private void setSelectedComponent(DesignModel.DesignComponentId designComponentId) {
        // Fails fast when the paper is not attached, since the id can only be resolved through the
        // designer UI.
        AbstractDesignerUI designerUI = (AbstractDesignerUI) getUI();
        if (designerUI == null) {
            throw new IllegalStateException(
                    "Cannot select component when Paper is not attached to an UI");
        }
        Component component = designerUI.getComponent(designComponentId);
        // Tabs are switched before the state is set, so the selected component is in the visible
        // tab.
        processSelection(component);
        getState().selectedComponent = component;
    }

    /**
     * Perform additional actions when component has been selected. <br/>
     * For example: If the component selected is inside an outer TabSheet, that
     * tab is selected.
     * 
     * @param selectedComponent
     */
    private static void processSelection(Component selectedComponent) {
        selectOuterTab(selectedComponent);
    }

    /**
     * Selects any outer tab that the {@code component} is contained by.<br/>
     * If component is inside an outer TabSheet, that tab is selected.
     * 
     * @param component
     *            The component to investigate.
     */
    private static void selectOuterTab(Component component) {
        // Walks up the parents until a Paper or null is reached, and every TabSheet on the way
        // shows the tab holding the path. For example, with Paper > TabSheet A > layout L >
        // TabSheet B > button, B selects the button and A selects L.
        if (component == null) {
            return;
        }
        HasComponents parent = component.getParent();
        if (parent instanceof Paper) {
            return;
        }
        if (parent instanceof TabSheet) {
            TabSheet tabSheet = (TabSheet) parent;
            tabSheet.setSelectedTab(component);
        }
        selectOuterTab(parent);
    }

    private SelectionService<DesignModel.DesignComponentId> getSelectionService() {
        return ServiceFactory.getService(getServiceProviderId(),
                SelectionService.class);
    }

    private class SelectionListener implements
            com.vaadin.designer.services.SelectionService.SelectionListener {

        @Override
        public void onSelectionAboutToChange(SelectionService.SelectionEvent event) {
        }

        @Override
        public void onSelectionChange(final SelectionService.SelectionEvent event) {
            // Mirrors select in the other direction: an empty selection or a null id clears the
            // state, otherwise the id is mapped to its component. Unlike the first-response
            // restore, this does not switch enclosing tabs.
            VaadinSessionUtils.accessIfAttached(getUI(), new Runnable() {
                @Override
                public void run() {
                    if (event.getSelection() == null
                            || event.getSelection().get() == null) {
                        getState().selectedComponent = null;
                    } else {
                        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
                        DesignModel.DesignComponentId selectedId = (DesignModel.DesignComponentId) event.getSelection()
                                .get();
                        getState().selectedComponent = ui
                                .getComponent(selectedId);
                    }
                }
            });
        }
    }

    private class GridResource extends StreamResource {

        GridResource(String code) {
            // The file name is the grid's string plus ".png", and the bytes come from this paper's
            // getStream.
            super(EditablePaper.this, new StringBuilder(code).append(".png")
                    .toString());
        }
    }
}
