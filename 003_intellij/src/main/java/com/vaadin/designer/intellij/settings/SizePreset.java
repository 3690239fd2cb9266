package com.vaadin.designer.intellij.settings;

import java.util.Objects;

/**
 * A named paper size of the editor; a bean, so the list of presets is kept in the project's
 * settings.
 */
public class SizePreset {

    private String caption;
    private int width;
    private int height;

    /**
     * A bean needs this no-argument constructor and the setters below so the preset list can be
     * read back from the project's settings.
     */
    public SizePreset() {
    }

    public SizePreset(String caption, int width, int height) {
        this.caption = caption;
        this.width = width;
        this.height = height;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Caption and both sizes all count, so two presets of the same size but different captions are
     * not equal. hashCode uses the same three fields to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SizePreset)) {
            return false;
        }
        SizePreset other = (SizePreset) o;
        return width == other.width && height == other.height && Objects.equals(caption, other.caption);
    }

    @Override
    public int hashCode() {
        return Objects.hash(caption, width, height);
    }

    /**
     * The text the paper size combo box shows, e.g. "Phone (320 x 568)".
     */
    @Override
    public String toString() {
        return String.format("%s (%d x %d)", caption, width, height);
    }
}
