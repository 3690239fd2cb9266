/*
 * Toolbar combo box for choosing the design editor's paper size, listing the editor's size
 * presets, an empty separator and one action entry. A single item listener routes every selection.
 * A SizePreset becomes the paper size, and the last entry deletes the current preset or opens a
 * popup to name and add it. Any other text is parsed as width and height. updateComboBoxContent
 * rebuilds the list whenever presets change or the dropdown opens, and update lazily hooks a
 * listener on the design model so that size changes from the source flow back into the editor.
 */
package com.vaadin.designer.intellij.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.util.ui.UIUtil;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.settings.SizePreset;
import com.vaadin.designer.intellij.util.DesignerIconLoader;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignSourceChange;
import com.vaadin.designer.model.DesignSourceChangeListener;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.model.ModelService;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SelectPaperSizeAction extends AnAction implements CustomComponentAction{

    private final static Icon PLUS_ICON = DesignerIconLoader.getToolIcon("plus");

    private static final int COMBOBOX_MIN_WIDTH = 200;

    private final VaadinDesignWebEditor editor;
    private final ComboBox comboBox;
    /**
     * The whole input must be digits, then non-digits, then digits: "1024 x 768" gives width 1024
     * and height 768, while "1024" or "x768" does not match.
     */
    private final Pattern pattern;
    /**
     * Built once in the constructor and reused for every add-preset popup.
     */
    private final JPanel popUpPanel;
    /**
     * Created on the first update after the editor has a design model, and registered only once;
     * null until then.
     */
    private MyDesignSourceChangeListener myDesignSourceChangeListener;
    /**
     * The popup last shown for adding a preset; the panel's key and button handlers cancel it, so
     * they depend on showAddSizePresetPopup having run first.
     */
    private JBPopup addSizePresetPopup;

    public SelectPaperSizeAction(final VaadinDesignWebEditor editor) {
        this.pattern = Pattern.compile("(\\d+)\\D+(\\d+)");

        this.editor = editor;
        this.comboBox = new ComboBox();
        updateComboBoxContent();
        comboBox.setMinimumAndPreferredWidth(COMBOBOX_MIN_WIDTH);

        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one; only the latter is acted on.
                if(e.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }

                if(e.getItem() instanceof SizePreset) {
                    selectSizePresetInComboBox(e, editor);

                } else {
                    String selectedItem = (String) e.getItem();
                    // The last entry is the delete or add action string built by
                    // updateComboBoxContent; the empty separator and typed text fall to the
                    // parsing branch.
                    boolean isLastItem = comboBox.getItemAt(comboBox.getItemCount() - 1).equals(e.getItem());

                    if(isLastItem) {
                        addAndDeleteItemAction(selectedItem, editor);

                    } else {
                        // Typed text such as "800x600" is looked up as a preset; the empty
                        // separator does not match and reselects the current paper size.
                        parseInputToSizePreset(selectedItem, editor);

                    }
                }
            }
        });
        comboBox.setSelectedItem(editor.getPaperSize());
        comboBox.setEditable(true);

        JButton arrowButton = UIUtil.findComponentOfType(comboBox,JButton.class);
        if (arrowButton != null){
            arrowButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Rebuilding on press makes the dropdown show the editor's presets as they are
                    // at that moment.
                    updateComboBoxContent();
                }
            });
        }

        comboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Commits the typed text as the selection, which sends it through the item
                    // listener as a String to be parsed or acted on.
                    comboBox.setSelectedItem(comboBox.getEditor().getItem());
                }
            }
        });

        popUpPanel = initializeAddSizePresetPopup();
    }

    private void selectSizePresetInComboBox(ItemEvent e, VaadinDesignWebEditor editor) {
        SizePreset sizePreset = (SizePreset) e.getItem();
        // Only a different preset is pushed to the editor, so reselecting the current size does
        // not set it again.
        if(!sizePreset.equals(editor.getPaperSize())) {
            // if the selected sizePreset is not current PaperSize
            editor.setPaperSize(sizePreset);
        }
        comboBox.getEditor().setItem(sizePreset);
    }

    /**
     * <p>If input matches width, followed by any non digits, followed by height,
     * then we get a SizePreset by size and select it in the comboBox</p>
     * <p> Otherwise select current PaperSize of editor in the comboBox</p>
     * @param item user's input
     * @param editor
     */
    private void parseInputToSizePreset(String item, VaadinDesignWebEditor editor) {
        Matcher m = pattern.matcher(item);
        if(m.matches()) {
            int width = Integer.parseInt(m.group(1));
            int height = Integer.parseInt(m.group(2));
            // Selecting the preset found for the parsed size re-enters the item listener through
            // the SizePreset branch, which applies it to the editor.
            SizePreset sizePreset = editor.getSizePresetsSettingsComponent().getSizePresetBySize(width, height);
            comboBox.setSelectedItem(sizePreset);
        } else {
            // Unparsable text is replaced by the current paper size, which also clears the typed
            // entry from the field.
            comboBox.setSelectedItem(editor.getPaperSize());
        }
    }


    /**
     * Check if user input contains the delete or the add keyword.
     * On delete, removes the current paper size from the available presets and
     * calls updateComboBoxContent(); on add, shows the add size preset popup.
     * @param item user's input
     */
    private void addAndDeleteItemAction(String item, VaadinDesignWebEditor editor){
        if(item.contains(Messages.SIZE_PRESET_ACTION_DELETE)) {
            SizePreset currentSizePreset = editor.getPaperSize();
            // The preset is removed from the editor's own list, and the rebuilt list then ends
            // with the add entry for that same size.
            editor.getAvailablePaperSizes().remove(currentSizePreset);
            updateComboBoxContent();

        } else if(item.contains(Messages.SIZE_PRESET_ACTION_ADD)) {
            showAddSizePresetPopup(comboBox);
        }
    }

    /**
     * Updating content of comboBox
     * Display available sizePresets, followed by "" and an action item.
     * If current Paper Size is contained in the available sizePresets,
     * the action item is {@code "Delete <currentSizePreset>"}.
     * Otherwise it's {@code "Add current (<width> x <height>)..."}
     */
    private void updateComboBoxContent() {
        SizePreset currentSizePreset = editor.getPaperSize();
        List<SizePreset> listSizePreset = editor.getAvailablePaperSizes();

        comboBox.removeAllItems();
        comboBox.setSelectedItem(currentSizePreset);

        for(SizePreset sizePreset : listSizePreset) {
            comboBox.addItem(sizePreset);
        }

        // The empty string separates the presets from the action entry; choosing it just reselects
        // the current size.
        comboBox.addItem("");

        // Example: if a current 1024 x 768 preset captioned "Tablet" is in the list, the last
        // entry is the delete keyword followed by "Tablet" in quotes; otherwise it is the
        // add-current text followed by "(1024 x 768)...".
        if(listSizePreset.contains(currentSizePreset)){
            String deleteCurrentPreset =
                    String.format("%s \"%s\"", Messages.SIZE_PRESET_ACTION_DELETE, currentSizePreset.getCaption());
            comboBox.addItem(deleteCurrentPreset);

        } else {
            String addCurrentPreset =
                    String.format("%s (%d x %d)...", Messages.SIZE_PRESET_ACTION_ADD_CURRENT, currentSizePreset.getWidth(),
                            currentSizePreset.getHeight());
            comboBox.addItem(addCurrentPreset);

        }
    }

    @Override
    public JComponent createCustomComponent(Presentation presentation) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(comboBox);
        return panel;
    }

    @Override
    public void update(AnActionEvent e) {
        super.update(e);
        // The IDE calls update repeatedly, and this is where the source listener gets registered
        // once a design model exists.
        setSourceChangeListener();

        Object comboBoxEditableItem = comboBox.getEditor().getItem();
        // Only when the field holds a preset rather than half-typed text is it refreshed to the
        // editor's paper size, so a size changed from the source shows up without overwriting user
        // input.
        if(comboBoxEditableItem instanceof SizePreset) {
            comboBox.getEditor().setItem(editor.getPaperSize());
        }
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        // do nothing but must implement
    }

    private void showAddSizePresetPopup(JComponent component) {
        JTextField presetName = UIUtil.findComponentOfType(popUpPanel, JTextField.class);
        if(presetName == null) {
            return;
        }

        // A fresh popup is built on each call around the shared panel, with the name field as the
        // component that takes focus.
        addSizePresetPopup = JBPopupFactory.getInstance()
                .createComponentPopupBuilder(popUpPanel, presetName)
                .createPopup();
        addSizePresetPopup.showUnderneathOf(component);
        addSizePresetPopup.setRequestFocus(true);
        addSizePresetPopup.pack(true, true);
        presetName.requestFocus();
        presetName.selectAll();
    }

    private JPanel initializeAddSizePresetPopup() {
        JPanel popUpPanel = new JPanel(new GridBagLayout());

        JLabel iconLabel = new JLabel(Messages.SIZE_PRESET_ADD_CURRENT_AS_PRESET);

        iconLabel.setIcon(PLUS_ICON);
        GridBagConstraints addIconConstraints = new GridBagConstraints();
        addIconConstraints.anchor = GridBagConstraints.LINE_START;
        addIconConstraints.gridx = 0;
        addIconConstraints.gridy = 0;
        addIconConstraints.insets = new Insets(6, 6, 3, 6);
        popUpPanel.add(iconLabel, addIconConstraints);


        final JTextField presetName = new JTextField();
        presetName.setText(Messages.SIZE_PRESET_PRESET_NAME);
        GridBagConstraints presetNameConstraints = new GridBagConstraints();
        presetNameConstraints.fill = GridBagConstraints.HORIZONTAL;
        presetNameConstraints.gridwidth = 3;
        presetNameConstraints.gridx = 0;
        presetNameConstraints.gridy = 1;
        presetNameConstraints.insets = new Insets(3, 6, 3, 6);
        presetName.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter adds the preset just as the Add button does; Escape, like Cancel,
                    // closes the popup and puts the combo back on the current paper size,
                    // replacing the action entry that opened it.
                    addSizePresetFromPopup(presetName);
                } else if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    addSizePresetPopup.cancel();
                    comboBox.setSelectedItem(editor.getPaperSize());
                }
            }
        });
        popUpPanel.add(presetName, presetNameConstraints);


        JButton cancelButton = new JButton(Messages.SIZE_PRESET_ACTION_CANCEL);
        GridBagConstraints cancelButtonConstraints = new GridBagConstraints();
        cancelButtonConstraints.gridx = 0;
        cancelButtonConstraints.gridy = 2;
        cancelButtonConstraints.insets = new Insets(3, 6, 6, 6);
        cancelButtonConstraints.anchor = GridBagConstraints.LINE_START;
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addSizePresetPopup.cancel();
                comboBox.setSelectedItem(editor.getPaperSize());
            }
        });
        popUpPanel.add(cancelButton, cancelButtonConstraints);


        JButton addButton = new JButton(Messages.SIZE_PRESET_ACTION_ADD);
        GridBagConstraints addButtonConstraints = new GridBagConstraints();
        addButtonConstraints.gridx = 2;
        addButtonConstraints.gridy = 2;
        addButtonConstraints.insets = new Insets(3, 6, 6, 6);
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addSizePresetFromPopup(presetName);
            }
        });
        popUpPanel.add(addButton, addButtonConstraints);

        return popUpPanel;
    }

    private void addSizePresetFromPopup(JTextField presetName) {
        SizePreset currentSizePreset = editor.getPaperSize();
        // The editor's current preset object itself is given the typed caption and appended to the
        // available list, so the rebuilt list then shows it with a delete entry.
        currentSizePreset.setCaption(presetName.getText());
        editor.getAvailablePaperSizes().add(currentSizePreset);

        updateComboBoxContent();
        addSizePresetPopup.cancel();
    }

    private void setSourceChangeListener() {
        // Both checks limit registration to a single listener and delay it until the model exists.
        if(myDesignSourceChangeListener == null && editor.getDesignModel() != null) {
            myDesignSourceChangeListener = new MyDesignSourceChangeListener();
            ModelService<DesignModel> modelService = (ModelService<DesignModel>) ServiceFactory.getService(
                    editor.getServiceFactoryId(), ModelService.class);
            modelService.getModel().addDesignSourceChangeListener(myDesignSourceChangeListener);
        }
    }

    /**
     * Keeps the editor's paper size in step with the viewport after the design source changes.
     */
    private class MyDesignSourceChangeListener implements DesignSourceChangeListener {
        @Override
        public void onSourceChange(DesignSourceChange info) {
            ViewPortService viewPortService = ServiceFactory.getService(editor.getServiceFactoryId(),
                    ViewPortService.class);
            int width = viewPortService.getPaperWidth();
            int height = viewPortService.getPaperHeight();

            SizePreset size = editor.getPaperSize();
            // Example: if the viewport now reports 768 x 1024 and the editor holds 1024 x 768, the
            // check fails and the preset for 768 x 1024 is looked up and applied; an equal size
            // returns early.
            if(size.getWidth() == width && size.getHeight() == height)
                return;

            SizePreset sizePreset = editor.getSizePresetsSettingsComponent().getSizePresetBySize(width, height);
            editor.setPaperSize(sizePreset);
        }
    }
}
