/*
 * Keeps the editor's viewport settings in an insertion-ordered map keyed by EditorProperty. The
 * private constructor fills in defaults, and create(String) can override them from JSON. Every
 * typed setter funnels into setProperty, which stores a value only when it differs from the
 * current one and then notifies the registered EditorPropertyListeners in registration order;
 * typed getters read back through getPropertyValue and cast. Namespaces and the VaadinVersion live
 * in separate fields, so they are not part of the JSON output and are never announced to
 * listeners. toString serializes the whole map, while toJsonString keeps only the properties
 * flagged as persisted in HTML.
 */
package com.vaadin.designer.services.viewport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vaadin.designer.services.VaadinVersion;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class EditorProperties implements PropertiesProvider {

    public static final int DEFAULT_GRID_SIZE = 20;
    public static final int DEFAULT_SNAPPING_DISTANCE = 10;

    private static Gson GSON = new GsonBuilder().create();
    private static final Logger LOGGER = Logger.getLogger(EditorProperties.class.getCanonicalName());

    /**
     * Copy-on-write list: setProperty iterates over a snapshot, so a listener may add or remove
     * listeners while an event is being delivered without breaking the loop.
     */
    private final transient List<EditorPropertyListener> editorPropertyListeners = new CopyOnWriteArrayList<>();
    /**
     * Maps a lowercased prefix to its namespace, held outside the properties map.
     */
    private final Map<String, String> namespaces = new HashMap<>();
    /**
     * Insertion order is kept, so JSON output lists properties in the order they were first
     * stored, starting with the constructor's defaults. A key stays absent until a non-null value
     * is set, so GRID_TYPE, THEME and JAVA_SOURCES_ROOT start out absent.
     */
    private final Map<EditorProperty, Object> properties = new LinkedHashMap<>();
    /**
     * Not stored in the properties map, so it is not serialized and changing it fires no event.
     */
    private VaadinVersion vaadinVersion = null;

    /**
     * Defaults go through setProperty, but no listener can be registered yet, so no events fire.
     * Setting GRID_TYPE to null equals the missing old value and stores nothing, which leaves that
     * key out of the map and the JSON.
     */
    private EditorProperties() {
        setProperty(EditorProperty.RULERS_VISIBLE, true);
        setProperty(EditorProperty.GUIDELINES_VISIBLE, false);
        setProperty(EditorProperty.SNAP_TO_OBJECTS, true);
        setProperty(EditorProperty.SNAP_TO_GRID, true);
        setProperty(EditorProperty.SNAPPING_DISTANCE, DEFAULT_SNAPPING_DISTANCE);
        setProperty(EditorProperty.GRID_TYPE, null);
        setProperty(EditorProperty.PAPER_WIDTH, 0);
        setProperty(EditorProperty.PAPER_HEIGHT, 0);
        setProperty(EditorProperty.PAPER_SCROLL_LEFT, 0);
        setProperty(EditorProperty.PAPER_SCROLL_TOP, 0);
        setProperty(EditorProperty.GENERATE_GETTERS, false);
    }

    public static EditorProperties create() {
        return new EditorProperties();
    }

    /**
     * Starts from the defaults and overlays whatever the JSON supplies; keys missing from the JSON
     * keep their default. Values are put straight into the map, so no change events fire. Any
     * exception while parsing or converting is logged as a warning, and the defaults alone are
     * returned.
     */
    public static PropertiesProvider create(String json) {
        EditorProperties properties = EditorProperties.create();
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<EditorProperty, Object>>() {
            }.getType();
            // Gson decodes JSON numbers into Object slots as Double, so a stored 20 comes back as
            // 20.0.
            Map<EditorProperty, Object> decoded = gson.fromJson(json, type);
            // Fix issue between numbers stored as Double and Integer
            for (Map.Entry<EditorProperty, Object> entry : decoded.entrySet()) {
                // Whole-number doubles are turned back into Integer. For example, 20.0 gives the
                // string "20.0", passes both checks and becomes 20, while 2.5 stays a Double and
                // true is not a number. This keeps the restored value equal, under Objects.equals
                // in setProperty, to the Integer a typed setter would store.
                String stringValue = String.valueOf(entry.getValue());
                if (NumberUtils.isNumber(stringValue) && stringValue.endsWith(".0")) {
                    entry.setValue(Double.valueOf(stringValue).intValue());
                }
            }
            // Drops any entry with a null key so only EditorProperty keys reach the map.
            decoded.remove(null);
            properties.properties.putAll(decoded);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Couldn't read properties from json.", e);
        }
        return properties;
    }

    @Override
    public void addEditorPropertyListener(EditorPropertyListener listener) {
        // Registering the same listener twice is rejected, so each listener gets one call per
        // change; removing an unregistered listener does nothing.
        if (editorPropertyListeners.contains(listener)) {
            throw new IllegalArgumentException("Listener has already been added");
        }
        editorPropertyListeners.add(listener);
    }

    @Override
    public void addNamespace(String prefix, String namespace) {
        // Both arguments must be non-blank, and the namespace may not be com.vaadin.ui; a
        // violation throws IllegalArgumentException before anything is stored.
        if (StringUtils.isBlank(prefix)) {
            throw new IllegalArgumentException("Prefix cannot be blank");
        }
        if (StringUtils.isBlank(namespace)) {
            throw new IllegalArgumentException("Namespace cannot be blank");
        }
        if ("com.vaadin.ui".equals(namespace)) {
            throw new IllegalArgumentException("Tried to add Vaadin namespace");
        }
        // The prefix is lowercased, so "V" and "v" share one entry, and a later call replaces the
        // earlier namespace for that prefix.
        String convertedPrefix = prefix.toLowerCase();
        namespaces.put(convertedPrefix, namespace);
    }

    @Override
    public String getGrid() {
        return (String) getPropertyValue(EditorProperty.GRID_TYPE);
    }

    @Override
    public String getJavaSourcesRoot() {
        return (String) getPropertyValue(EditorProperty.JAVA_SOURCES_ROOT);
    }

    @Override
    public Map<String, String> getNamespaces() {
        // Read-only view backed by the live map, so later addNamespace calls show through it.
        return Collections.unmodifiableMap(namespaces);
    }

    @Override
    public int getPaperHeight() {
        // The value may be an Integer from a setter or a Double from JSON with a fractional part,
        // so it is read as Number. A fraction is truncated, so 12.7 gives 12. A missing or null
        // value throws NullPointerException.
        return ((Number) getPropertyValue(EditorProperty.PAPER_HEIGHT)).intValue();
    }

    @Override
    public int getPaperScrollLeft() {
        return ((Number) getPropertyValue(EditorProperty.PAPER_SCROLL_LEFT)).intValue();
    }

    @Override
    public int getPaperScrollTop() {
        return ((Number) getPropertyValue(EditorProperty.PAPER_SCROLL_TOP)).intValue();
    }

    @Override
    public int getPaperWidth() {
        return ((Number) getPropertyValue(EditorProperty.PAPER_WIDTH)).intValue();
    }

    @Override
    public Object getPropertyValue(EditorProperty property) {
        return properties.get(property);
    }

    @Override
    public int getSnappingDistance() {
        return ((Number) getPropertyValue(EditorProperty.SNAPPING_DISTANCE)).intValue();
    }

    @Override
    public String getTheme() {
        return (String) getPropertyValue(EditorProperty.THEME);
    }

    @Override
    public boolean isMovingGuides() {
        // Unboxing requires a stored Boolean. The constructor default keeps one present, but a
        // null stored through setProperty makes this throw.
        return (Boolean) getPropertyValue(EditorProperty.GUIDELINES_VISIBLE);
    }

    @Override
    public boolean isRulersVisible() {
        return (Boolean) getPropertyValue(EditorProperty.RULERS_VISIBLE);
    }

    @Override
    public boolean isSnapToGrid() {
        return (Boolean) getPropertyValue(EditorProperty.SNAP_TO_GRID);
    }

    @Override
    public boolean isSnapToObject() {
        return (Boolean) getPropertyValue(EditorProperty.SNAP_TO_OBJECTS);
    }

    @Override
    public void removeEditorPropertyListener(EditorPropertyListener listener) {
        editorPropertyListeners.remove(listener);
    }

    @Override
    public void setGrid(String grid) {
        setProperty(EditorProperty.GRID_TYPE, grid);
    }

    @Override
    public void setJavaSourcesRoot(String root) {
        setProperty(EditorProperty.JAVA_SOURCES_ROOT, root);
    }

    @Override
    public void setMovingGuides(boolean movingGuides) {
        setProperty(EditorProperty.GUIDELINES_VISIBLE, movingGuides);
    }

    @Override
    public void setPaperHeight(int paperHeight) {
        setProperty(EditorProperty.PAPER_HEIGHT, paperHeight);
    }

    @Override
    public void setPaperScrollLeft(int scrollLeft) {
        setProperty(EditorProperty.PAPER_SCROLL_LEFT, scrollLeft);
    }

    @Override
    public void setPaperScrollTop(int scrollTop) {
        setProperty(EditorProperty.PAPER_SCROLL_TOP, scrollTop);
    }

    @Override
    public void setPaperWidth(int paperWidth) {
        setProperty(EditorProperty.PAPER_WIDTH, paperWidth);
    }

    @Override
    public void setRulersVisible(boolean rulersVisible) {
        setProperty(EditorProperty.RULERS_VISIBLE, rulersVisible);
    }

    @Override
    public void setSnappingDistance(int snappingDistance) {
        setProperty(EditorProperty.SNAPPING_DISTANCE, snappingDistance);
    }

    @Override
    public void setSnapToGrid(boolean snapToGrid) {
        setProperty(EditorProperty.SNAP_TO_GRID, snapToGrid);
    }

    @Override
    public void setSnapToObject(boolean snapToObject) {
        setProperty(EditorProperty.SNAP_TO_OBJECTS, snapToObject);
    }

    @Override
    public void setTheme(String theme) {
        setProperty(EditorProperty.THEME, theme);
    }

    @Override
    public VaadinVersion getVaadinVersion() {
        return vaadinVersion;
    }

    @Override
    public void setVaadinVersion(VaadinVersion version) {
        this.vaadinVersion = version;
    }

    @Override
    public void setGenerateGetters(boolean generateGetters) {
        setProperty(EditorProperty.GENERATE_GETTERS, generateGetters);
    }

    @Override
    public boolean isGenerateGetters() {
        return (Boolean) getPropertyValue(EditorProperty.GENERATE_GETTERS);
    }

    @Override
    public String toString() {
        // Serializes every stored property, including the paper size and scroll entries that
        // toJsonString leaves out.
        return GSON.toJson(properties);
    }

    @Override
    public String toJsonString() {
        // Copies only properties whose isPersistedInHtml is true and keeps the map's insertion
        // order; with the defaults, this drops the four PAPER_ entries.
        Map<EditorProperty, Object> storedToHtmlWithJson = new LinkedHashMap<>();
        for (Map.Entry<EditorProperty, Object> entry : Collections.unmodifiableMap(properties).entrySet()) {
            EditorProperty property = entry.getKey();
            if (property.isPersistedInHtml()) {
                storedToHtmlWithJson.put(property, entry.getValue());
            }
        }
        return GSON.toJson(storedToHtmlWithJson);
    }

    @Override
    public void setProperty(EditorProperty property, Object value) {
        // Objects.equals turns null-to-null and equal values into a no-op: setting
        // SNAPPING_DISTANCE to 10 when it already holds 10 neither stores nor notifies. Integer 10
        // and Double 10.0 are not equal, so that pair counts as a change.
        Object oldValue = getPropertyValue(property);
        if (!Objects.equals(oldValue, value)) {
            properties.put(property, value);

            // Fire property change event
            EditorPropertyEvent event = new EditorPropertyEvent(property, oldValue, value);
            for (EditorPropertyListener listener : editorPropertyListeners) {
                listener.onEditorPropertyChange(event);
            }
        }
    }
}
