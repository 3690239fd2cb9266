package com.vaadin.designer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModel.DesignModelReadAccess;
import com.vaadin.designer.model.EditorController.TargetPosition;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.model.extension.Move;
import com.vaadin.designer.model.extension.Property;
import com.vaadin.designer.model.extension.Remove;
import com.vaadin.designer.server.AbstractUndoableOperation;
import com.vaadin.designer.server.ExternalUI;
import com.vaadin.designer.server.UndoableOperationManager;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.model.ModelService;
import com.vaadin.ui.Label;
import com.vaadin.ui.declarative.DesignException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.mutable.MutableInt;

import org.junit.Before;
import org.junit.Test;

/**
 * The old-generation editor jobs, driven through {@link EditorController} as
 * the Eclipse plug-in drives it.
 */
public class EditorControllerTest {

    private static final String VERTICAL = "com.vaadin.ui.VerticalLayout";
    private static final String HORIZONTAL = "com.vaadin.ui.HorizontalLayout";
    private static final String BUTTON = "com.vaadin.ui.Button";
    private static final String LABEL = "com.vaadin.ui.Label";

    /**
     * The theme travels as HTML-escaped JSON in the design-properties meta. The button's _id
     * becomes its NAME and the label's text its VALUE, as openAndSaveHtml checks.
     */
    private static final String DESIGN = "<!DOCTYPE html>\n<html><head>"
            + "<meta charset=\"UTF-8\" name=\"design-properties\" content=\"{&quot;THEME&quot;:&quot;valo&quot;}\">"
            + "</head><body><vaadin-vertical-layout>"
            + "<vaadin-button _id=\"okButton\">OK</vaadin-button>"
            + "<vaadin-label>Hello</vaadin-label>"
            + "</vaadin-vertical-layout></body></html>";

    /** Records the model events the listeners get. */
    private static class Events extends EditorModelAdapter {
        /**
         * Events are kept in the order they arrive, so tests can index them by position.
         */
        final List<EditorModelEvent> changes = new ArrayList<EditorModelEvent>();
        final List<ComponentSelectionEvent> selections = new ArrayList<ComponentSelectionEvent>();

        @Override
        public void onModelChanged(EditorModelEvent event) {
            changes.add(event);
        }

        @Override
        public void onComponentSelectionChange(ComponentSelectionEvent event) {
            selections.add(event);
        }
    }

    private EditorController controller;
    private ComponentModel root;
    private ComponentModel button;
    private ComponentModel label;
    /**
     * JUnit makes a new instance for each test, so these lists start empty in every test.
     */
    private final Events events = new Events();
    private final List<AbstractUndoableOperation> operations = new ArrayList<AbstractUndoableOperation>();
    /**
     * Kept in a field because the manager holds its delegate weakly. A delegate held only by a
     * local could be collected mid-test, and its operations would go unrecorded.
     */
    private final UndoableOperationManager.UndoableOperationDelegate undoHistory = new UndoableOperationManager.UndoableOperationDelegate() {
        @Override
        public void queueOperation(AbstractUndoableOperation operation) {
            operations.add(operation);
        }
    };

    /**
     * Properties are set before parsing because parseHtml reads tag prefixes through the
     * controller, as the package-mapping test shows. The listener is added last, so opening the
     * design records no events.
     */
    @Before
    public void openDesign() {
        // as VaadinEditor.createController does
        controller = new EditorController("project");
        controller.setComponentInfoService(new CoreInfoService());
        controller.setProperties(DesignConverterUtil.parseProperties(DESIGN));
        controller.setRoot(DesignConverterUtil.parseHtml(DESIGN, controller));
        controller.addEditorModelListener(events);
        root = controller.getRoot();
        // Children follow the order in DESIGN: the button at 0, the label at 1.
        button = root.getChild(0);
        label = root.getChild(1);
    }

    @Test
    public void openAndSaveHtml() {
        assertEquals(VERTICAL, root.getClassName());
        assertEquals(BUTTON, button.getClassName());
        assertEquals("okButton", button.getProperty(VaadinComponentProperties.NAME));
        assertEquals("OK", button.getProperty(VaadinComponentProperties.CAPTION));
        assertEquals("Hello", label.getProperty(VaadinComponentProperties.VALUE));
        assertEquals("valo", controller.getProperties().getTheme());
        assertTrue(controller.getNamesGenerator().exists("okButton"));

        String html = DesignConverterUtil.toHtml(root, controller);
        assertTrue(html, html.contains("name=\"design-properties\""));
        assertTrue(html, html.contains("_id=\"okButton\""));
        // The reopened tree is parsed without a controller; core tags need none.
        ComponentModel reopened = DesignConverterUtil.parseHtml(html, null);
        assertEquals(2, reopened.getChildrenCount());
        assertEquals("OK", reopened.getChild(0).getProperty(VaadinComponentProperties.CAPTION));
        assertEquals("valo", DesignConverterUtil.parseProperties(html).getTheme());
    }

    @Test
    public void addMoveWrapAndRemove() throws Exception {
        // TO appends to the end, so the new button lands at index 2, after the two from DESIGN.
        controller.addComponent(root, BUTTON, TargetPosition.TO);
        ComponentModel added = root.getChild(2);
        assertEquals(BUTTON, added.getClassName());
        assertSame(controller, added.getController());

        // The component moved is the second argument and the target is the first; the order
        // becomes added, button, label.
        controller.moveComponent(button, added, TargetPosition.BEFORE);
        assertSame(added, root.getChild(0));
        assertSame(button, root.getChild(1));

        // The wrapper takes the label's place at index 2 and holds the label as its only child.
        controller.wrapComponentWith(label, HORIZONTAL);
        ComponentModel wrapper = root.getChild(2);
        assertEquals(HORIZONTAL, wrapper.getClassName());
        assertSame(label, wrapper.getChild(0));
        assertSame(wrapper, label.getParent());

        // Removing the wrapper detaches the label it holds.
        controller.removeComponent(wrapper);
        assertEquals(2, root.getChildrenCount());
        assertFalse(label.isAttached());
        // Delete with nothing selected, as when Eclipse runs it again for the same key
        controller.removeComponent(controller.getSelectedComponent());
        assertEquals(2, root.getChildrenCount());

        // one event per operation, with the changes in the order they were made
        assertEquals(4, events.changes.size());
        // A wrap is three changes in one event. The first takes the label out of the root, and the
        // last has the wrapper as parent.
        List<ComponentChange> wrap = events.changes.get(2).getChanges();
        assertEquals(3, wrap.size());
        assertEquals(ComponentHierarchyChange.Type.REMOVE,
                ((ComponentHierarchyChange) wrap.get(0)).getType());
        assertSame(wrapper, ((ComponentHierarchyChange) wrap.get(2)).getParent());
    }

    @Test
    public void propertyChangeWithVeto() throws Exception {
        // The event carries both the old value from DESIGN and the new one.
        button.setComponentProperty(VaadinComponentProperties.CAPTION, "Save");
        assertEquals("Save", button.getProperty(VaadinComponentProperties.CAPTION));
        ComponentPropertyChange change = (ComponentPropertyChange) events.changes
                .get(0).getFirstChange();
        assertEquals("OK", change.getOldValue());
        assertEquals("Save", change.getNewValue());

        // This listener refuses every change. The veto reaches the caller unwrapped, and neither
        // the value nor the event count moves.
        controller.addVetoableComponentPropertyListener(new VetoableEditorModelListener() {
            @Override
            public void vetoableChange(EditorModelEvent event)
                    throws EditorModelVetoException {
                throw new EditorModelVetoException(event.getFirstChange(), "refused");
            }
        });
        try {
            button.setComponentProperty(VaadinComponentProperties.CAPTION, "Cancel");
            fail("the change was not vetoed");
        } catch (EditorModelVetoException e) {
            assertEquals("refused", e.getMessage());
        }
        assertEquals("Save", button.getProperty(VaadinComponentProperties.CAPTION));
        assertEquals(1, events.changes.size());
    }

    @Test
    public void vetoedHierarchyChangeLeavesTheModel() throws Exception {
        // For hierarchy changes the veto arrives as the cause of an
        // InvalidHierarchyChangeException, and the tree, the controller and the events stay as
        // before.
        controller.addVetoableComponentPropertyListener(new VetoableEditorModelListener() {
            @Override
            public void vetoableChange(EditorModelEvent event)
                    throws EditorModelVetoException {
                throw new EditorModelVetoException(event.getFirstChange(), "no");
            }
        });
        try {
            controller.wrapComponentWith(button, HORIZONTAL);
            fail("the wrap was not vetoed");
        } catch (InvalidHierarchyChangeException e) {
            assertTrue(e.getCause() instanceof EditorModelVetoException);
        }
        assertSame(button, root.getChild(0));
        assertSame(controller, button.getController());
        assertEquals(2, root.getChildrenCount());
        assertTrue(events.changes.isEmpty());
    }

    @Test
    public void invalidHierarchyChanges() throws Exception {
        controller.addComponent(root, HORIZONTAL, TargetPosition.TO);
        ComponentModel layout = root.getChild(2);
        // This moves the button into the new layout, so the button's parent is now that layout.
        controller.moveComponent(layout, button, TargetPosition.TO);
        int eventCount = events.changes.size();
        try {
            // a layout can not go into its own child
            controller.moveComponent(button, layout, TargetPosition.AFTER);
            fail();
        } catch (InvalidHierarchyChangeException e) {
            assertSame(layout, button.getParent());
        }
        try {
            // A Label cannot hold a child, so it cannot wrap one.
            controller.wrapComponentWith(label, LABEL);
            fail();
        } catch (InvalidHierarchyChangeException e) {
            assertSame(root, label.getParent());
        }
        try {
            // A component cannot be moved into itself.
            controller.moveComponent(root, root, TargetPosition.TO);
            fail();
        } catch (InvalidHierarchyChangeException e) {
            assertNull(root.getParent());
        }
        // Refused changes fire no model events.
        assertEquals(eventCount, events.changes.size());
    }

    @Test
    public void selection() {
        controller.setSelectedComponent(button);
        assertSame(button, controller.getSelectedComponent());
        assertSame(button, events.selections.get(0).getSelected());

        // selecting it again tells nobody
        controller.setSelectedComponent(button);
        assertEquals(1, events.selections.size());

        // a removed component is no longer selected
        controller.removeComponent(button);
        assertNull(controller.getSelectedComponent());
        assertFalse(events.selections.get(1).hasSelection());
    }

    @Test
    public void copyAndPaste() throws Exception {
        // The listener is filled before getClipboardContent returns, which the assertion right
        // after relies on; the one-slot array lets the inner class write to it.
        controller.addComponentToClipboard(button);
        final byte[][] content = new byte[1][];
        controller.getClipboardProvider().getClipboardContent(
                new com.vaadin.designer.server.ClipboardProvider.ClipBoardReadyListener() {
                    @Override
                    public void contentReady(byte[] rawBuffer) {
                        content[0] = rawBuffer;
                    }
                });
        assertTrue(DesignConverterUtil.isValidHtmlSnippet(new String(content[0], "UTF-8")));

        // pasting on a component that holds none puts the copy after it
        controller.pasteComponentTo(button);
        // The copy goes after the button at 0, so it sits at index 1.
        ComponentModel copy = root.getChild(1);
        assertEquals(BUTTON, copy.getClassName());
        assertEquals("OK", copy.getProperty(VaadinComponentProperties.CAPTION));
        // Because "okButton" is taken, the copy's name gets a number.
        assertEquals("okButton2", copy.getProperty(VaadinComponentProperties.NAME));
        assertTrue(controller.getNamesGenerator().exists("okButton2"));
    }

    @Test
    public void undoAndRedo() throws Exception {
        // as VaadinEditorPart.setController does; the manager holds its delegate weakly
        new UndoableOperationManager(controller).setDelegate(undoHistory);

        // The three changes make three operations: the wrap, the width and the theme.
        controller.wrapComponentWith(button, HORIZONTAL);
        ComponentModel wrapper = root.getChild(0);
        label.setComponentProperty(VaadinComponentProperties.WIDTH, "200px");
        controller.setTheme("reindeer");
        assertEquals(3, operations.size());

        // Undo runs newest first, so each operation finds the state it left behind.
        for (int i = operations.size() - 1; i >= 0; i--) {
            operations.get(i).undo();
        }
        assertSame(button, root.getChild(0));
        assertFalse(wrapper.isAttached());
        // "100.0%" is the label's width before the change, as the design opened it.
        assertEquals("100.0%", label.getProperty(VaadinComponentProperties.WIDTH));
        assertEquals("valo", controller.getProperties().getTheme());

        // Redo replays in the original order.
        for (AbstractUndoableOperation operation : operations) {
            operation.redo();
        }
        assertSame(wrapper, root.getChild(0));
        assertSame(button, wrapper.getChild(0));
        assertEquals("200px", label.getProperty(VaadinComponentProperties.WIDTH));
        assertEquals("reindeer", controller.getProperties().getTheme());
        // replaying made no new operations
        assertEquals(3, operations.size());
    }

    @Test
    public void editorPageServicesFollowTheComponentModels() throws Exception {
        // as EditorUIProvider.addController does for the editor page of the design
        controller.registerServices("ctx");
        try {
            final DesignModel model = (DesignModel) ServiceFactory.getService(
                    "ctx", ModelService.class).getModel();
            @SuppressWarnings("unchecked")
            SelectionService<DesignComponentId> selection = ServiceFactory
                    .getService("ctx", SelectionService.class);
            assertEquals("valo", ServiceFactory.getService("ctx",
                    ViewPortService.class).getProperties().getTheme());

            // the outline's selection is the page's, and back
            controller.setSelectedComponent(button);
            DesignComponentId buttonId = selection.getSelection().get();
            assertEquals(BUTTON, ModelUtil.getComponentClassName(buttonId));
            assertSame(button, controller.getComponentModel(buttonId));
            selection.setSelection(new SelectionService.Selection<DesignComponentId>(
                    controller.getDesignComponentId(label)), null);
            assertSame(label, controller.getSelectedComponent());

            // a change made on the page reaches the component models, the
            // selection kept
            Property.invoke(model, buttonId, "caption", "Save");
            assertEquals("Save", controller.getRoot().getChild(0)
                    .getProperty(VaadinComponentProperties.CAPTION));
            assertSame(controller.getRoot().getChild(1),
                    controller.getSelectedComponent());
            // a component moved on the page stays selected
            Move.invoke(model, controller.getDesignComponentId(controller.getSelectedComponent()),
                    controller.getDesignComponentId(controller.getRoot()), 0);
            assertSame(controller.getRoot().getChild(0), controller.getSelectedComponent());

            // a change of the component models reaches the page
            controller.removeComponent(controller.getRoot().getChild(1));
            final MutableInt children = new MutableInt();
            model.invoke(new DesignModelReadOperation() {
                @Override
                public void execute(DesignModelReadAccess access) {
                    children.setValue(access.getRoot().getChildrenCount());
                }
            });
            assertEquals(1, children.intValue());
            assertEquals(LABEL, ModelUtil.getComponentClassName(selection
                    .getSelection().get()));
            // the selected component removed on the page: the page's selection follows the
            // controller's (nothing stands at its place), not the removed component
            Remove.invoke(model, selection.getSelection().get());
            assertNull(controller.getSelectedComponent());
            assertNull(selection.getSelection());
        } finally {
            controller.unregisterServices();
        }
        assertFalse(ServiceFactory.isProviderAvailable("ctx"));
    }
    @Test
    public void remoteBrowsersSeeTheDesignUntilRefused() {
        // as the external-preview popup starts: "Only allow browsers on this computer" unchecked
        ExternalUI remote = new ExternalUI(controller);
        remote.setRemote(true);
        Label design = new Label();
        remote.setRoot(design);
        assertSame(design, remote.getContent());
        // Once remote connections are refused, setRoot no longer shows the given design.
        controller.setRemoteConnectionsAllowed(false);
        remote.setRoot(design);
        assertNotSame(design, remote.getContent());
    }

    @Test
    public void projectComponentReachesTheEditorPage() throws Exception {
        // The override lets the project class demo.Gauge through along with the core classes.
        controller.setComponentInfoService(new CoreInfoService() {
            @Override
            public boolean isComponentClass(String className) {
                return "demo.Gauge".equals(className) || super.isComponentClass(className);
            }
        });
        controller.registerServices("own");
        try {
            // as a double-click on the palette's project component does
            controller.addComponent(root, "demo.Gauge", TargetPosition.TO);
            // Adding the project component registers the prefix "demo" for its package, which the
            // saved tag <demo-gauge> uses.
            assertEquals("demo", controller.getProperties().getNamespaces().get("demo"));
            assertTrue(DesignConverterUtil.toHtml(root, controller).contains("<demo-gauge"));
            final DesignModel model = (DesignModel) ServiceFactory.getService(
                    "own", ModelService.class).getModel();
            final MutableInt children = new MutableInt();
            model.invoke(new DesignModelReadOperation() {
                @Override
                public void execute(DesignModelReadAccess access) {
                    children.setValue(access.getRoot().getChildrenCount());
                }
            });
            // The page's model sees the added component: the button, the label and the gauge make
            // three.
            assertEquals(3, children.intValue());
        } finally {
            controller.unregisterServices();
        }
    }

    @Test
    public void projectComponentReadBeforeTheControllerIsRegistered() {
        // as VaadinEditor.createController reads the file, before the server registers the controller
        String head = "<!DOCTYPE html>\n<html><head><meta name=\"package-mapping\" content=\"demo:demo\"></head><body>";
        String design = head + "<vaadin-vertical-layout><demo-gauge></demo-gauge></vaadin-vertical-layout></body></html>";
        EditorController reader = new EditorController("project");
        reader.setProperties(DesignConverterUtil.parseProperties(design));
        assertEquals("demo.Gauge", DesignConverterUtil.parseHtml(design, reader).getChild(0).getClassName());
        try {
            // An unknown tag makes the parse fail, and the message names the tag.
            DesignConverterUtil.parseHtml(head + "<vaadin-no-such-component></vaadin-no-such-component></body></html>",
                    reader);
            fail();
        } catch (DesignException e) {
            assertEquals("The tag vaadin-no-such-component does not name its component", e.getMessage());
        }
    }
}
