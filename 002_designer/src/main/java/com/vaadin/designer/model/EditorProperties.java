/*
 * Holds the editor's settings in a map keyed by an enum, with defaults seeded at construction,
 * typed getters and setters on top, and JSON in and out through Gson. The public setters go
 * through the three-argument setProperty, which stores the value and notifies the registered
 * listeners only when the value actually differs. The private two-argument setProperty stores
 * without notifying; the constructor and the scroll setters use it. toJsonString writes only keys
 * flagged as persisted in HTML, while toString writes all keys. Namespaces are a separate
 * prefix-to-URI map that neither JSON output includes.
 */
package com.vaadin.designer.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vaadin.designer.server.EditorUI;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class EditorProperties {

    /**
     * The no-argument constructor marks a key as persisted in HTML. The four paper keys pass
     * false, so toJsonString leaves them out.
     */
    public enum EditorProperty {

        GRID_TYPE, GUIDELINES_VISIBLE, JAVA_SOURCES_ROOT, PAPER_HEIGHT(false),
        PAPER_SCROLL_LEFT(false), PAPER_SCROLL_TOP(false), PAPER_WIDTH(false),
        RULERS_VISIBLE, SNAP_TO_GRID, SNAP_TO_OBJECTS, SNAPPING_DISTANCE,
        THEME;

        private boolean persistedInHtml;

        EditorProperty() {
            this(true);
        }

        EditorProperty(boolean persistedInHtml) {
            this.persistedInHtml = persistedInHtml;
        }

        public boolean isPersistedInHtml() {
            return persistedInHtml;
        }
    }

    public static final int DEFAULT_GRID_SIZE = 20;

    public static final int DEFAULT_SNAPPING_DISTANCE = 10;

    private static Gson GSON = new GsonBuilder().create();

    private static final Logger LOGGER = Logger
    .getLogger(EditorProperties.class.getCanonicalName());

    public static EditorProperties create() {
        return new EditorProperties();
    }

    /**
     * Starts from the defaults and overlays whatever keys the JSON holds. Any exception during
     * parsing or conversion is logged, and the defaults-only instance is still returned.
     */
    public static EditorProperties create(String data) {
        EditorProperties pi = EditorProperties.create();
        try {
            Gson gson = new Gson();
            Map<EditorProperty, Object> editorProperties = gson.fromJson(data,
                    new TypeToken<Map<EditorProperty, Object>>() {
                    }.getType());
            // GSON reads every Integer as Double, so make the integers integers again
            for (Entry<EditorProperty, Object> editorProperty : editorProperties.entrySet()) {
                String value = String.valueOf(editorProperty.getValue());
                // Only values whose string form is numeric and ends in ".0" are converted, e.g.
                // 10.0 gives "10.0" and becomes Integer 10. A value of 10.5 stays a Double, and a
                // Boolean such as true is not numeric, so it is left untouched.
                if (NumberUtils.isNumber(value) && value.endsWith(".0")) {
                    editorProperty.setValue(Double.valueOf(value).intValue());
                }
            }
            // Keys absent from the JSON keep their constructor defaults. putAll bypasses
            // setProperty, so no events are raised.
            pi.properties.putAll(editorProperties);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Couldn't read properties from json.", e);
        }
        return pi;
    }

    private final transient List<EditorPropertyListener> editorPropertyListeners;

    private final Map<String, String> namespaces;

    private final Map<EditorProperty, Object> properties;

    private EditorProperties() {
        // Copy-on-write iteration works on a snapshot, so a listener may add or remove listeners
        // while it is being notified.
        editorPropertyListeners = new CopyOnWriteArrayList<EditorPropertyListener>();
        // Insertion order is kept, so JSON output lists the seeded keys first, in the order below,
        // then any keys set later.
        properties = new LinkedHashMap<EditorProperty, Object>();
        namespaces = new HashMap<>();
        // Defaults are stored silently. JAVA_SOURCES_ROOT and THEME are not seeded, so their
        // getters return null until they are set.
        setProperty(EditorProperty.RULERS_VISIBLE, Boolean.TRUE);
        setProperty(EditorProperty.GUIDELINES_VISIBLE, Boolean.FALSE);
        setProperty(EditorProperty.SNAP_TO_OBJECTS, Boolean.TRUE);
        setProperty(EditorProperty.SNAP_TO_GRID, Boolean.TRUE);
        setProperty(EditorProperty.SNAPPING_DISTANCE,
                DEFAULT_SNAPPING_DISTANCE);
        setProperty(EditorProperty.GRID_TYPE, null);
        setProperty(EditorProperty.PAPER_WIDTH, 0);
        setProperty(EditorProperty.PAPER_HEIGHT, 0);
        setProperty(EditorProperty.PAPER_SCROLL_LEFT, 0);
        setProperty(EditorProperty.PAPER_SCROLL_TOP, 0);
    }

    /**
     * Rejecting duplicates means each listener receives a given change event only once.
     */
    public void addEditorPropertyListener(EditorPropertyListener listener) {
        if (editorPropertyListeners.contains(listener)) {
            throw new IllegalArgumentException("Listener has already been added");
        }
        editorPropertyListeners.add(listener);
    }

    /**
     * Blank values are rejected. Adding an existing prefix replaces its earlier URI.
     */
    public void addNamespace(String prefix, String uri) {
        if (StringUtils.isBlank(prefix)) {
            throw new IllegalArgumentException("Prefix cannot be blank");
        }
        if (StringUtils.isBlank(uri)) {
            throw new IllegalArgumentException("Namespace cannot be blank");
        }
        namespaces.put(prefix, uri);
    }

    public String getGrid() {
        return (String) getPropertyValue(EditorProperty.GRID_TYPE);
    }

    public String getJavaSourcesRoot() {
        return (String) getPropertyValue(EditorProperty.JAVA_SOURCES_ROOT);
    }

    public Map<String, String> getNamespaces() {
        return Collections.unmodifiableMap(namespaces);
    }

    /**
     * Casting to Number accepts both Integer and a Double left over from JSON, e.g. 12.5 yields
     * 12.
     */
    public int getPaperHeight() {
        return ((Number) getPropertyValue(EditorProperty.PAPER_HEIGHT))
        .intValue();
    }

    public int getPaperScrollLeft() {
        return ((Number) getPropertyValue(EditorProperty.PAPER_SCROLL_LEFT))
        .intValue();
    }

    public int getPaperScrollTop() {
        return ((Number) getPropertyValue(EditorProperty.PAPER_SCROLL_TOP))
        .intValue();
    }

    public int getPaperWidth() {
        return ((Number) getPropertyValue(EditorProperty.PAPER_WIDTH))
        .intValue();
    }

    public Object getPropertyValue(EditorProperty propertyName) {
        return properties.get(propertyName);
    }

    public int getSnappingDistance() {
        return ((Number) getPropertyValue(EditorProperty.SNAPPING_DISTANCE))
        .intValue();
    }

    public String getTheme() {
        return (String) getPropertyValue(EditorProperty.THEME);
    }

    /**
     * Unboxes the stored Boolean. The value is seeded in the constructor.
     */
    public boolean isMovingGuides() {
        return (Boolean) getPropertyValue(EditorProperty.GUIDELINES_VISIBLE);
    }

    public boolean isRulersVisible() {
        return (Boolean) getPropertyValue(EditorProperty.RULERS_VISIBLE);
    }

    public boolean isSnapToGrid() {
        return (Boolean) getPropertyValue(EditorProperty.SNAP_TO_GRID);
    }

    public boolean isSnapToObject() {
        return (Boolean) getPropertyValue(EditorProperty.SNAP_TO_OBJECTS);
    }

    public void removeEditorPropertyListener(EditorPropertyListener listener) {
        editorPropertyListeners.remove(listener);
    }

    public void setGrid(String grid) {
        // EditorUI.ID is passed as the event source, so listeners can tell where the change came
        // from.
        setProperty(EditorProperty.GRID_TYPE, grid, EditorUI.ID);
    }

    public void setJavaSourcesRoot(String javaSourcesRoot) {
        setProperty(EditorProperty.JAVA_SOURCES_ROOT, javaSourcesRoot,
                EditorUI.ID);
    }

    public void setMovingGuides(boolean movingGuides) {
        setProperty(EditorProperty.GUIDELINES_VISIBLE, movingGuides,
                EditorUI.ID);
    }

    /* Paper properties */
    public void setPaperHeight(int height) {
        setProperty(EditorProperty.PAPER_HEIGHT, height, EditorUI.ID);
    }

    public void setPaperScrollLeft(int left) {
        // Uses the silent setter, so scrolling never notifies listeners.
        setProperty(EditorProperty.PAPER_SCROLL_LEFT, left);
    }

    public void setPaperScrollTop(int top) {
        setProperty(EditorProperty.PAPER_SCROLL_TOP, top);
    }

    public void setPaperWidth(int width) {
        setProperty(EditorProperty.PAPER_WIDTH, width, EditorUI.ID);
    }

    public void setProperty(EditorProperty name, Object value, Object source) {
        Object oldValue = getPropertyValue(name);
        // This is a null-safe inequality test. Storing 20 over 20 does nothing, while null to 20
        // fires an event. Integer 10 and Double 10.0 are not equal, so that change fires an event
        // too.
        if (oldValue == null ? value != null : !oldValue.equals(value)) {
            // The value is stored before the event is created, so listeners that read the
            // properties already see the new value.
            properties.put(name, value);
            EditorPropertyEvent event = new EditorPropertyEvent(name, oldValue,
                    value, source);
            for (EditorPropertyListener listener : editorPropertyListeners) {
                listener.onEditorPropertyChange(event);
            }
        }
    }

    public void setRulersVisible(boolean rulersVisible) {
        setProperty(EditorProperty.RULERS_VISIBLE,
                Boolean.valueOf(rulersVisible), EditorUI.ID);
    }

    public void setSnappingDistance(int value) {
        setProperty(EditorProperty.SNAPPING_DISTANCE, value, EditorUI.ID);
    }

    public void setSnapToGrid(boolean snapToGrid) {
        setProperty(EditorProperty.SNAP_TO_GRID,
                Boolean.valueOf(snapToGrid), EditorUI.ID);
    }

    public void setSnapToObject(boolean snapToObject) {
        setProperty(EditorProperty.SNAP_TO_OBJECTS,
                Boolean.valueOf(snapToObject), EditorUI.ID);
    }

    public void setTheme(String theme) {
        setProperty(EditorProperty.THEME, theme, EditorUI.ID);
    }

    @Override
    public String toString() {
        // Serializes every key, including the paper size and scroll keys that toJsonString omits.
        return GSON.toJson(properties);
    }

    public String toJsonString() {
        Map<EditorProperty, Object> storedToHtmlWithJson = new LinkedHashMap<EditorProperty, Object>();
        Map<EditorProperty, Object> immutable = Collections
        .unmodifiableMap(properties);
        for (Entry<EditorProperty, Object> prop : immutable.entrySet()) {
            EditorProperty key = prop.getKey();
            // Keeps only keys flagged as persisted in HTML, preserving the map's insertion order.
            if (key.isPersistedInHtml()) {
                storedToHtmlWithJson.put(key, prop.getValue());
            }
        }
        return GSON.toJson(storedToHtmlWithJson);
    }

    /* Sets the value without notifying listeners */
    private void setProperty(EditorProperty name, Object value) {
        properties.put(name, value);
    }

}
