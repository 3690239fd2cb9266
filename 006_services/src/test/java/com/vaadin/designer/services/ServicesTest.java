package com.vaadin.designer.services;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.vaadin.designer.services.SelectionService.Selection;
import com.vaadin.designer.services.SelectionService.SelectionEvent;
import com.vaadin.designer.services.SelectionService.SelectionListener;
import com.vaadin.designer.services.external.ExternalConnectionListener;
import com.vaadin.designer.services.theme.ProjectThemes;
import com.vaadin.designer.services.viewport.EditorProperties;
import com.vaadin.designer.services.viewport.EditorProperty;
import com.vaadin.designer.services.viewport.EditorViewportListener;
import com.vaadin.designer.services.viewport.PropertiesProvider;

/**
 * The editor's services as a design and the application find them through the service factory.
 */
public class ServicesTest {

    private final Providers.Design design = new Providers.Design("/design");
    private final Providers.Application application = new Providers.Application();
    /**
     * Every listener appends here. The tests compare the whole list, so both the order and the
     * number of calls matter.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * JUnit makes a new test instance for each test, so each test registers new providers and
     * therefore new factories.
     */
    @Before
    public void register() {
        ServiceFactory.registerServiceFactoryProvider(design);
        ServiceFactory.registerServiceFactoryProvider(application);
    }

    @After
    public void unregister() {
        ServiceFactory.unregisterServiceFactoryProvider(design);
        ServiceFactory.unregisterServiceFactoryProvider(application);
    }

    /**
     * Looks up a service in the factory registered under the design id "/design".
     */
    private <T extends Service> T service(Class<T> type) {
        return ServiceFactory.getService("/design", type);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void selectionIsAnnouncedBeforeAndAfterItChanges() {
        SelectionService<String> selection = service(SelectionService.class);
        selection.addSelectionListener(new SelectionListener() {
            @Override
            public void onSelectionAboutToChange(SelectionEvent event) {
                // This reads the service's own current selection, which is still the old one while
                // this call runs.
                log.add("leaving " + text(selection.getSelection()));
            }

            @Override
            public void onSelectionChange(SelectionEvent event) {
                log.add(text(event.getSelection()) + " from " + event.getSelectionSourceId());
            }
        });
        Selection<String> button = new Selection<>("button");
        selection.setSelection(button, "canvas");
        // Setting the same selection again, even from another source, announces nothing: no entry
        // is logged for it.
        selection.setSelection(button, "outline");
        selection.setSelection(null, "outline");
        // The first change leaves null and the repeat adds nothing. Clearing is announced with
        // null as the new selection.
        assertEquals(asList("leaving null", "button from canvas", "leaving button", "null from outline"), log);
    }

    private static String text(Selection<?> selection) {
        return selection == null ? "null" : String.valueOf(selection.get());
    }

    @Test
    public void clipboardHoldsACopyForPaste() {
        ClipboardService clipboard = ServiceFactory.getSharedService(ClipboardService.class);
        byte[] copied = "<v-button>Save</v-button>".getBytes(StandardCharsets.UTF_8);
        clipboard.setClipboardContent(copied);
        // Changing the caller's array after setting it must not change what is pasted.
        copied[1] = 'x';
        clipboard.getClipboardContent(content -> log.add(new String(content, StandardCharsets.UTF_8)));
        assertEquals(asList("<v-button>Save</v-button>"), log);
    }

    @Test
    public void themeFollowsTheProjectThemesAndTheDesignProperties() {
        ViewPortService viewport = service(ViewPortService.class);
        EditorProperties properties = EditorProperties.create();
        viewport.setProperties(properties);
        ThemeService theme = service(ThemeService.class);
        theme.addThemeChangeListener(log::add);
        theme.addThemesChangeListener(themes -> log.add("themes " + themes.getUserThemes()));
        ProjectThemes themes = new ProjectThemes();
        themes.addUserTheme("mytheme");
        theme.setThemes(themes);
        theme.setTheme("mytheme");
        // Setting the theme that is already set is not announced a second time.
        theme.setTheme("mytheme");
        // The chosen theme is written into the editor properties the viewport holds.
        assertEquals("mytheme", properties.getTheme());
        // another design's properties are shown
        viewport.setProperties(EditorProperties.create("{\"THEME\":\"reindeer\"}"));
        // The log begins with "valo" before the themes arrive. Showing another design's properties
        // announces that design's theme.
        assertEquals(asList("valo", "themes [mytheme]", "mytheme", "reindeer"), log);
    }

    @Test
    public void viewportPropertyChangesAreEvents() {
        ViewPortService viewport = service(ViewPortService.class);
        viewport.addPropertyChangeListener(properties -> log.add("properties"));
        viewport.addEditorViewportListener(new EditorViewportListener() {
            @Override
            public void centerPaper() {
                log.add("center");
            }

            @Override
            public void cancelCurrentDrag() {
                log.add("cancel");
            }
        });
        EditorProperties properties = EditorProperties.create();
        properties.addEditorPropertyListener(
                event -> log.add(event.getProperty() + " " + event.getOldValue() + ">" + event.getNewValue()));
        viewport.setProperties(properties);
        viewport.setPaperSize(1024, 768);
        // The same size again fires no property events.
        viewport.setPaperSize(1024, 768);
        viewport.centerPaper();
        properties.setSnapToGrid(false);
        // "properties" is logged once, when the properties are set. Width and height each change
        // from 0, and snap to grid starts as true.
        assertEquals(asList("properties", "PAPER_WIDTH 0>1024", "PAPER_HEIGHT 0>768", "center",
                "SNAP_TO_GRID true>false"), log);
        // saved with the design without the paper, and read back with whole numbers as int
        PropertiesProvider saved = EditorProperties.create(properties.toJsonString());
        assertEquals(0, saved.getPaperWidth());
        assertFalse(saved.isSnapToGrid());
        assertEquals(EditorProperties.DEFAULT_SNAPPING_DISTANCE, saved.getPropertyValue(EditorProperty.SNAPPING_DISTANCE));
    }

    @Test
    public void externalConnectionsAreCountedAndModeChangesAnnounced() {
        ExternalConnectionService connections = service(ExternalConnectionService.class);
        connections.addExternalConnectionListener(() -> log.add("count " + connections.getExternalConnectionCount()));
        connections.addExternalConnectionModeChangeListener(
                () -> log.add("remote " + connections.isRemoteConnectionsAllowed()));
        connections.incrementExternalConnectionCount();
        connections.incrementExternalConnectionCount();
        // Decrementing is announced like incrementing. Each announcement reads the count after the
        // change.
        connections.decrementExternalConnectionCount();
        connections.setRemoteConnectionsAllowed(true);
        // Allowing remote connections when they are already allowed is not announced.
        connections.setRemoteConnectionsAllowed(true);
        assertEquals(asList("count 1", "count 2", "count 1", "remote true"), log);
    }

    @Test
    public void servicesAreFoundOnlyWhereTheyAreProvided() {
        try {
            ServiceFactory.getService("/closed", SelectionService.class);
            fail();
        } catch (ServiceFactoryProviderNotFound expected) {
            // no design open under that id
        }
        try {
            ServiceFactory.getSharedService(SelectionService.class);
            fail();
        } catch (IllegalArgumentException expected) {
            // selection belongs to one design
        }
        try {
            ServiceFactory.registerServiceFactoryProvider(new ServiceFactoryProvider() {
                @Override
                public String getServiceFactoryId() {
                    return "plain";
                }

                @Override
                public ServiceFactory getServiceFactory() {
                    return null;
                }
            });
            fail();
        } catch (IllegalArgumentException expected) {
            // neither local nor shared
        }
        // The same listener object is added twice; only the second add is refused.
        ExternalConnectionListener listener = () -> log.add("count");
        service(ExternalConnectionService.class).addExternalConnectionListener(listener);
        try {
            service(ExternalConnectionService.class).addExternalConnectionListener(listener);
            fail();
        } catch (IllegalArgumentException expected) {
            // would be told twice
        }
    }
}
