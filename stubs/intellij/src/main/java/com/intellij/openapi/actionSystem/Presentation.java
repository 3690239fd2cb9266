// Stand-in for the IntelliJ Platform: how an action shows (text, description, icon, enabled, visible); listeners hear of changes.
package com.intellij.openapi.actionSystem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public final class Presentation implements Cloneable {
    public static final String PROP_TEXT = "text";
    public static final String PROP_DESCRIPTION = "description";
    public static final String PROP_ICON = "icon";
    public static final String PROP_VISIBLE = "visible";
    public static final String PROP_ENABLED = "enabled";

    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private String text;
    private String description;
    private Icon icon;
    private boolean visible = true;
    private boolean enabled = true;
    private Map<String, Object> clientProperties = new HashMap<>();

    public Presentation() {
    }

    public String getText() {
        return text;
    }

    /**
     * The text is kept as given here; the platform's setText also takes out a mnemonic marker.
     */
    public void setText(String text) {
        String old = this.text;
        this.text = text;
        changeSupport.firePropertyChange(PROP_TEXT, old, text);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String old = this.description;
        this.description = description;
        changeSupport.firePropertyChange(PROP_DESCRIPTION, old, description);
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        Icon old = this.icon;
        this.icon = icon;
        changeSupport.firePropertyChange(PROP_ICON, old, icon);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        boolean old = this.visible;
        this.visible = visible;
        changeSupport.firePropertyChange(PROP_VISIBLE, old, visible);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean old = this.enabled;
        this.enabled = enabled;
        changeSupport.firePropertyChange(PROP_ENABLED, old, enabled);
    }

    public Object getClientProperty(String key) {
        return clientProperties.get(key);
    }

    public void putClientProperty(String key, Object value) {
        Object old = clientProperties.put(key, value);
        changeSupport.firePropertyChange(key, old, value);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * A copy with the same values and no listeners.
     */
    @Override
    public Presentation clone() {
        try {
            Presentation copy = (Presentation) super.clone();
            copy.changeSupport = new PropertyChangeSupport(copy);
            copy.clientProperties = new HashMap<>(clientProperties);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
