/*
 * Puts an editable combo in the editor toolbar that shows and sets the design's paper width and
 * height, backed by a per-project list of named size presets kept in VisualDesignerPreferences.
 * The combo lists the presets and, once properties are known, an empty separator and one action
 * entry, either "Add current (...)..." or "Delete ...". Picking a preset applies its size, and
 * picking an action adds or removes a preset. Typed text is parsed only on Enter or focus loss and
 * written to EditorProperties with this class as the source. Changes from other sources come back
 * through onEditorPropertyChange, and PropertiesListener moves that listener as the editor model
 * changes.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.eclipse.VisualDesignerPreferences;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorProperties;
import com.vaadin.designer.model.EditorPropertyEvent;
import com.vaadin.designer.model.EditorPropertyListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A text combo in main toolbar of Page size editor
 */
@SuppressWarnings("restriction")
public class PageSizeActionItem extends EditorToolBarController.VaadinEditorActionItem implements EditorPropertyListener {

    /**
     * Passed as the event source on every property change made here, so onEditorPropertyChange can
     * skip the echoes of its own changes.
     */
    public static final Class<?> ID = PageSizeActionItem.class;
    /**
     * Used with String.matches, so the whole text must be two digit runs separated by spaces
     * and/or x characters, e.g. "1024 x 768", "1024x768" or "1024 768".
     */
    public static final String SHORT_PATTERN = "\\d+[\\sx]+\\d+";
    /**
     * Matches the free text that setSizeText writes for a size that has no preset, e.g. "Viewport
     * 800 x 600".
     */
    public static final String LONG_PATTERN = "Viewport " + SHORT_PATTERN;
    /**
     * Matches a preset's toString form, e.g. "Phone (320 x 480)". Only a one-word caption fits, so
     * "My phone (320 x 480)" is rejected.
     */
    public static final String PRESET_PATTERN = "\\w+ \\(+\\d+[\\sx]+\\d+\\)+";

    private ToolItem toolItem;
    private ComboViewer viewer;
    private EditorProperties properties;

    /**
     * Every add or remove writes this whole list back to the project preferences.
     */
    private List<SizePreset> presets;
    /**
     * Viewer input: all presets first, then, when present, an empty separator at index
     * presets.size() and the single action string at presets.size()+1.
     */
    private List<Object> comboItems;
    private AddSizePresetPopup addSizePresetPopup;
    /**
     * Set by a printable key and cleared on commit or reset. Enter, Escape and focus loss act only
     * while it is set, so a plain focus change does not reparse unchanged text.
     */
    private boolean textTyped;

    public PageSizeActionItem(VaadinEditorPart editorPart) {
        super(editorPart);
    }

    @Override
    public void createItem(final ToolBar toolBar) {
        PropertiesListener propertiesListener = new PropertiesListener();
        getVaadinEditorPart().addVaadinEditorListener(propertiesListener);
        toolBar.addDisposeListener(propertiesListener);
        // A SEPARATOR tool item is used because it can host the combo through setControl and take
        // an explicit width.
        toolItem = new ToolItem(toolBar, SWT.SEPARATOR);
        Combo combo = new Combo(toolBar, SWT.DROP_DOWN);

        viewer = new ComboViewer(combo);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        toolItem.setControl(combo);
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Strings in the input are only the separator and the action entries. Every other
                // element is a SizePreset.
                Object selection = ((StructuredSelection)event.getSelection()).getFirstElement();
                if (selection instanceof SizePreset) {
                    SizePreset item = (SizePreset)selection;
                    applyChangedSize(item.width, item.height);
                    showDeleteItem(item);
                } else if (selection instanceof String) {
                    // user selected an input action
                    String text = (String)selection;
                    if (text.startsWith("Add current")) {
                        showAddSizePresetPopup();
                    } else if (text.startsWith("Delete")) {
                        int width = properties.getPaperWidth();
                        int height = properties.getPaperHeight();
                        // The preset to remove is looked up from the stored size, in either
                        // orientation, not from the action text. The items are then rebuilt so
                        // "Add current" replaces the delete entry, and the size is shown as
                        // Viewport text.
                        removePreset(findPreset(width, height));
                        updateComboItems();
                        setSizeText(width, height);
                    } else {
                        // The empty separator entry ends up here and only restores the current
                        // size text.
                        resetValue();
                    }
                }
            }
        });

        combo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Escape abandons the typed text. Setting doit to false keeps the combo from
                // handling the key further.
                if (e.keyCode == SWT.ESC && textTyped) {
                    resetValue();
                    e.doit = false;
                } else if ((e.keyCode == '\r' || e.keyCode == SWT.KEYPAD_CR) && textTyped) {
                    onTextChanged();
                    e.doit = false;
                } else if (isPrintableChar(e.character)) {
                    textTyped = true;
                }
            }
        });
        combo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Designer key bindings are turned off while the combo has focus so that keys
                // reach the text, and turned back on when focus leaves.
                getVaadinEditorPart().deactivateDesignerContext();
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Leaving the combo commits the typed text the same way Enter does.
                onTextChanged();
                getVaadinEditorPart().activateDesignerContext();
            }
        });

        addSizePresetPopup = new AddSizePresetPopup(toolBar.getShell());
        addSizePresetPopup.addActionListener(new AddSizePresetPopup.ActionListener() {
            @Override
            public void onActionDone(String caption) {
                // The new preset takes the size currently in properties, not the combo text, and
                // its caption from the popup.
                SizePreset item = new SizePreset(caption, properties.getPaperWidth(), properties.getPaperHeight());
                addPreset(item);
                updateComboItems();
                // Selecting the new preset fires the selection listener, which reapplies the same
                // size and switches the action entry to Delete.
                viewer.setSelection(new StructuredSelection(item));
            }
        });

        // With properties still null, updateComboItems lists only the presets, with no action
        // entry.
        presets = VisualDesignerPreferences.get().getPaperSizePresets(getVaadinEditorPart().getProject());
        updateComboItems();
    }

    @Override
    public void onEditorPropertyChange(final EditorPropertyEvent event) {
        // Property events may arrive off the UI thread, so the update is queued on the display
        // thread. The disposal check runs there because the toolbar may be gone by then.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // Events whose source is ID came from this combo, which already shows the right
                // text.
                if (!viewer.getControl().isDisposed() && !ID.equals(event.source)) {
                    if (EditorProperties.EditorProperty.PAPER_WIDTH.equals(event.property)
                            || EditorProperties.EditorProperty.PAPER_HEIGHT.equals(event.property)) {
                        // A change to either dimension reads both current values from properties.
                        setSizeText(properties.getPaperWidth(), properties.getPaperHeight());
                    }
                }
            }
        });
    }

    private void addPreset(SizePreset item) {
        presets.add(item);
        VisualDesignerPreferences.get().setPaperSizePresets(getVaadinEditorPart().getProject(), presets);
    }

    private void applyChangedSize(int width, int height) {
        if (properties != null) {
            properties.setProperty(EditorProperties.EditorProperty.PAPER_WIDTH, width, ID);
            properties.setProperty(EditorProperties.EditorProperty.PAPER_HEIGHT, height, ID);
        }
    }

    /**
     * Ignores orientation, so a 320x480 preset is found for a 480x320 size. Returns the first
     * match in list order, or null if nothing matches.
     */
    private SizePreset findPreset(int width, int height) {
        for (SizePreset item : presets) {
            if (item.width == width && item.height == height
                    || item.height == width && item.width == height) {
                return item;
            }
        }
        return null;
    }

    private boolean isPrintableChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return (!Character.isISOControl(c))
                && c != '\uffff'
                && block != null
                && block != Character.UnicodeBlock.SPECIALS;
    }

    /**
     * For accepted text, the first two digit runs become width and height, the size is applied and
     * the text is rewritten in canonical form. Example: "Tablet (768 x 1024)" yields 768 and 1024.
     * Any other text reverts to the stored size.
     */
    private void onTextChanged() {
        if (textTyped) {
            String text = viewer.getCombo().getText();
            if (text.matches(SHORT_PATTERN)
                    || text.matches(LONG_PATTERN)
                    || text.matches(PRESET_PATTERN)) {
                Pattern p = Pattern.compile("\\d+");
                Matcher matcher = p.matcher(text);

                List<String> ints = new ArrayList<String>();
                while (matcher.find()) {
                    ints.add(matcher.group());
                }
                int width = Integer.parseInt(ints.get(0));
                int height = Integer.parseInt(ints.get(1));
                applyChangedSize(width, height);
                setSizeText(width, height);
            } else {
                resetValue();
            }
            // Cleared in both branches, so the next focus loss does nothing until new typing.
            textTyped = false;
        }
    }

    private void removePreset(SizePreset item) {
        presets.remove(item);
        VisualDesignerPreferences.get().setPaperSizePresets(getVaadinEditorPart().getProject(), presets);
    }

    private void resetValue() {
        setSizeText(properties.getPaperWidth(), properties.getPaperHeight());
    }

    /**
     * A size with a preset selects that preset, which fires the selection listener. A size without
     * one shows the Add current action and Viewport free text.
     */
    private void setSizeText(int width, int height) {
        SizePreset item;
        if ((item = findPreset(width, height)) == null) {
            showAddCurrentItem(width, height);
            viewer.getCombo().setText("Viewport " + width + " x " + height);
        } else {
            // Overwrites the preset with the given orientation, so a preset matched rotated flips
            // to match the size and its label changes with it. This change is not written to
            // preferences here.
            item.height = height;
            item.width = width;
            viewer.setSelection(new StructuredSelection(item));
        }
    }

    /**
     * On first use it appends the separator and the action. After that it replaces the action at
     * presets.size()+1, e.g. index 4 with 3 presets. The size comparison works because comboItems
     * holds the presets plus either zero or two extra entries.
     */
    private void showAddCurrentItem(int width, int height) {
        String text = "Add current (" + width + " x " + height + ")...";
        if (comboItems.size() == presets.size()) {
            comboItems.add("");
            comboItems.add(text);
        } else {
            comboItems.set(presets.size() + 1, text);
        }
        viewer.refresh();
    }

    private void showAddSizePresetPopup() {
        addSizePresetPopup.pack();
        Rectangle bounds = toolItem.getBounds();
        Point point = toolItem.getParent().toDisplay(new Point(bounds.x, bounds.y));
        int x = point.x + bounds.width;
        int y = point.y + bounds.height;
        addSizePresetPopup.showAtLocation(x, y);
    }

    /**
     * Uses the same slot as showAddCurrentItem, so only one action entry is shown at a time.
     */
    private void showDeleteItem(SizePreset item) {
        String text = "Delete " + "\"" + item.caption + "\"";
        if (comboItems.size() == presets.size()) {
            comboItems.add("");
            comboItems.add(text);
        } else {
            comboItems.set(presets.size() + 1, text);
        }
        viewer.refresh();
    }

    /**
     * Rebuilds the list from scratch so that stale action entries disappear. It then sizes the
     * tool item to the packed combo width, because captions change the width needed, and reports
     * the item through changed.
     */
    private void updateComboItems() {
        comboItems = new ArrayList<Object>();
        comboItems.addAll(presets);
        if (properties != null) {
            int width = properties.getPaperWidth();
            int height = properties.getPaperHeight();
            SizePreset item = findPreset(width, height);
            if (item == null) {
                showAddCurrentItem(width, height);
            } else {
                showDeleteItem(item);
            }
        }

        viewer.setInput(comboItems);
        viewer.getCombo().pack();
        toolItem.setWidth(viewer.getCombo().getSize().x);
        changed(toolItem);
    }

    /**
     * The combo shows a preset through toString, which fits PRESET_PATTERN only when the caption
     * is a single word.
     */
    public static class SizePreset {
        private String caption;
        private int width;
        private int height;

        public SizePreset(String caption, int width, int height) {
            this.caption = caption;
            this.width = width;
            this.height = height;
        }

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return caption + " (" + width + " x " + height + ")";
        }
    }

    /**
     * Keeps the property listener attached to the current controller's properties. It moves the
     * listener from the old controller to the new one and removes it when the toolbar is disposed.
     */
    private class PropertiesListener implements VaadinEditorListener, DisposeListener {
        @Override
        public void onEditorModeChanged(EditorMode mode) {

        }

        @Override
        public void onEditorModelChanged(EditorModelChangeEvent event) {
            if (event.getOldController() != null) {
                event.getOldController().getProperties().removeEditorPropertyListener(PageSizeActionItem.this);
            }
            if (event.getController() != null) {
                // properties must be assigned before setSizeText, because the delete action and
                // resetValue read it.
                properties = event.getController().getProperties();
                setSizeText(properties.getPaperWidth(), properties.getPaperHeight());
                properties.addEditorPropertyListener(PageSizeActionItem.this);
            }
        }

        @Override
        public void widgetDisposed(DisposeEvent e) {
            EditorController controller = getVaadinEditorPart().getController();
            if (controller != null && controller.getProperties() != null) {
                controller.getProperties().removeEditorPropertyListener(PageSizeActionItem.this);
            }
        }
    }
}
