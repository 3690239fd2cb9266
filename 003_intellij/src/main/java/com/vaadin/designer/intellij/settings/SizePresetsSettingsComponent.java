/*
 * Keeps a per-project list of named viewport sizes, which the platform saves in the workspace
 * file. getState hands this component itself to the serializer, and loadState copies saved
 * properties back onto it, so a stored list replaces the three defaults seeded by the project
 * constructor. getSizePresetBySize turns a width and height into a preset, flipping a stored one
 * when only the orientation differs.
 */
package com.vaadin.designer.intellij.settings;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.vaadin.designer.intellij.Messages;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = SizePresetsSettingsComponent.COMPONENT_NAME, storages = { @Storage(file = "$WORKSPACE_FILE$") })
public class SizePresetsSettingsComponent implements PersistentStateComponent<SizePresetsSettingsComponent>, ProjectComponent {

    static final String COMPONENT_NAME = "VaadinDesigner.SizePresetsSettingsComponent";

    private ArrayList<SizePreset> sizePresets = new ArrayList<SizePreset>();

    private Project project;

    // Leaves the list empty and the project unset.
    @SuppressWarnings("UnusedDeclaration")
    private SizePresetsSettingsComponent() {
    }

    private SizePresetsSettingsComponent(Project project) {
        this.project = project;
        // iPhone 5 and iPad
        sizePresets.add(new SizePreset("Phone", 320, 568));
        sizePresets.add(new SizePreset("Tablet", 768, 1024));
        sizePresets.add(new SizePreset("Desktop", 1440, 900));
    }

    @Nullable
    @Override
    public SizePresetsSettingsComponent getState() {
        // Serialized state is this object's own bean properties, including the preset list.
        return this;
    }

    @Override
    public void loadState(SizePresetsSettingsComponent state) {
        // Overwrites this instance's properties with the loaded ones.
        XmlSerializerUtil.copyBean(state, this);
    }

    @Override
    public void projectOpened() {

    }

    @Override
    public void projectClosed() {

    }

    @Override
    public void initComponent() {

    }

    @Override
    public void disposeComponent() {

    }

    @NotNull
    @Override
    public String getComponentName() {
        return COMPONENT_NAME;
    }

    // Returns an exact match or rotates a swapped match in place. With Phone at 320x568, a call
    // with 568x320 turns Phone into 568x320 and returns it. A size with no match, such as
    // 1000x700, returns a new viewport preset that is not added to the list.
    public SizePreset getSizePresetBySize(int width, int height) {
        for (SizePreset sizePreset : sizePresets) {
            if (sizePreset.getWidth()==width && sizePreset.getHeight()==height) {
                return sizePreset;
            } else if (sizePreset.getWidth() == height && sizePreset.getHeight()==width) {
                // We just want to change the orientation so, let's modify
                // the size preset.
                sizePreset.setSize(width, height);
                return sizePreset;
            }
        }

        return new SizePreset(Messages.SIZE_PRESET_VIEWPORT, width, height);
    }

    /**
     * @return The size presets.
     */
    public ArrayList<SizePreset> getSizePresets() {
        // Returns the live list, so callers' edits change the saved state.
        return sizePresets;
    }

    public void setSizePresets(ArrayList<SizePreset> sizePresets) {
        this.sizePresets = sizePresets;
    }
}
