/*
 * Builds the side panel of editor settings and keeps it in two-way sync with a PropertiesProvider.
 * Each checkbox and simple slider writes its own property on change and is registered in a
 * per-type map, so propertiesChanged can push provider values back into it. The grid controls work
 * differently: a combo box and three sliders share one listener that encodes them into a single
 * comma-separated grid string, and GridData parses that string back. Whenever the grid type is
 * applied, only the sliders relevant to it stay visible, and registered ContentResizeListeners are
 * told afterwards on the Swing event thread.
 */
package com.vaadin.designer.intellij.editor;

import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.settings.ProjectSettings;
import com.vaadin.designer.services.viewport.EditorProperty;
import com.vaadin.designer.services.viewport.PropertiesProvider;
import com.vaadin.designer.services.viewport.ViewportPropertyChangeListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.Validate;
import org.jdesktop.swingx.VerticalLayout;

/**
 * UI panel that displays configuration values available in the UI.
 * It allows to read out and manipulate the available properties.
 */
public class SettingsPanel extends JPanel implements ViewportPropertyChangeListener {

  /**
   * Holds every checkbox bound to a single boolean property, keyed so propertiesChanged can
   * refresh it; the grid controls are kept out of these maps.
   */
  private final Map<EditorProperty, JCheckBox> booleanProperties   = new EnumMap<EditorProperty, JCheckBox>
          (EditorProperty.class);
  private final Map<EditorProperty, JSlider>   integerProperties   = new EnumMap<EditorProperty, JSlider>
          (EditorProperty.class);
  /**
   * Insertion-ordered synchronized set, so each listener is registered once and notified in the
   * order it was added.
   */
  private final Collection<ContentResizeListener> listeners = Collections.synchronizedSet(new LinkedHashSet<ContentResizeListener>());
  private JComboBox<GridShowType> gridTypes;
  private JSlider      gridSize;
  private JSlider      columnWidth;
  private JSlider      gutterWidth;
  private JLabel gridSizeLabel;
  private JLabel columnWidthLabel;
  private JLabel gutterWidthLabel;

  public SettingsPanel(PropertiesProvider properties, ProjectSettings projectSettings) {
    super(new VerticalLayout(10));

    setBorder(BorderFactory.createCompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(10, 10, 4, 10)));

    add(createTitleLabel());
    add(createCompanionSettingsGroup(properties, projectSettings));
    add(createRulersAndGuidelinesGroup(properties));
    add(createSnappingGroup(properties));
    add(createGridGroup(properties));

  }

  /**
   * A missing property falls back to the given default; a stored value of another type fails the
   * cast with ClassCastException.
   */
  private static boolean getBooleanValue(PropertiesProvider properties, EditorProperty property, boolean defaultValue) {
    Boolean value = (Boolean) properties.getPropertyValue(property);
    return value == null ? defaultValue : value;
  }

  private static int getIntegerValue(PropertiesProvider properties, EditorProperty property, int defaultValue) {
    Integer value = (Integer) properties.getPropertyValue(property);
    return value == null ? defaultValue : value;
  }

  private JPanel createCompanionSettingsGroup(final PropertiesProvider properties, final ProjectSettings
          projectSettings) {
    // The initial state comes from the provider when it has a value, and otherwise from the
    // project settings.
    JCheckBox generateGetters = createPropertyCheckbox(properties, Messages.SETTINGS_CHECKBOX_GETTERS, EditorProperty
            .GENERATE_GETTERS, projectSettings.isGenerateGetters());

    booleanProperties.put(EditorProperty.GENERATE_GETTERS, generateGetters);

    return createVerticalGroup(generateGetters);
  }

  private JLabel createTitleLabel() {
    JLabel settings = new JLabel(Messages.SETTINGS_LABEL_TITLE);
    settings.setFont(settings.getFont().deriveFont(Font.BOLD));
    return settings;
  }

  private JPanel createRulersAndGuidelinesGroup(final PropertiesProvider properties) {
    JCheckBox showRulers = createPropertyCheckbox(properties, Messages.SETTINGS_CHECKBOX_RULERS, EditorProperty
            .RULERS_VISIBLE, false);
    JCheckBox showGuidelines = createPropertyCheckbox(properties, Messages.SETTINGS_CHECKBOX_GUIDELINES, EditorProperty
            .GUIDELINES_VISIBLE, false);

    booleanProperties.put(EditorProperty.RULERS_VISIBLE, showRulers);
    booleanProperties.put(EditorProperty.GUIDELINES_VISIBLE, showGuidelines);

    return createVerticalGroup(showRulers, showGuidelines);
  }

  private JCheckBox createPropertyCheckbox(final PropertiesProvider properties, String text,
                                           final EditorProperty property, boolean defaultValue) {
    final JCheckBox checkBox = new JCheckBox(text, getBooleanValue(properties, property, defaultValue));
    // Every state change writes the current selection straight back to the provider, including
    // changes made programmatically by propertiesChanged.
    checkBox.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        properties.setProperty(property, checkBox.isSelected());
      }
    });
    return checkBox;
  }

  private JPanel createSnappingGroup(final PropertiesProvider properties) {

    JCheckBox snapToObjects = createPropertyCheckbox(properties, Messages.SETTINGS_CHECKBOX_SNAP_TO_OBJECTS,
            EditorProperty.SNAP_TO_OBJECTS, false);
    JCheckBox snapToGrid = createPropertyCheckbox(properties, Messages.SETTINGS_CHECKBOX_SNAP_TO_GRID,
            EditorProperty.SNAP_TO_GRID, false);
    // Range 0 to 100, with ticks every 25 from the spacing rule in createPropertySlider.
    JSlider snappingDistance = createPropertySlider(0, 100, properties, EditorProperty.SNAPPING_DISTANCE, 0);

    booleanProperties.put(EditorProperty.SNAP_TO_OBJECTS, snapToObjects);
    booleanProperties.put(EditorProperty.SNAP_TO_GRID, snapToGrid);
    integerProperties.put(EditorProperty.SNAPPING_DISTANCE, snappingDistance);

    return createVerticalGroup(snapToObjects, snapToGrid,
            new JLabel(Messages.SETTINGS_SLIDER_SNAPPING_DISTANCE), snappingDistance);
  }

  private JSlider createPropertySlider(final int min, final int max, final PropertiesProvider properties,
                                       final EditorProperty property, int defaultValue) {

    // Only the fallback is clamped here, not a value read from the provider.
    int defVal = getValidDefaultValue(min, max, defaultValue);

    final JSlider slider = new JSlider(JSlider.HORIZONTAL, min, max, getIntegerValue(properties, property, defVal));
    // Spacing is max/4, which spans the range only because the one caller uses min 0; for 0..100
    // the ticks fall every 25.
    slider.setMajorTickSpacing(max / 4);
    slider.setPaintTicks(true);
    slider.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        properties.setProperty(property, slider.getValue());
      }
    });
    return slider;
  }

  /**
   * Clamps into min..max; e.g. with min 2 and max 100, a default of 150 gives 100 and a default of
   * 0 gives 2.
   */
  private int getValidDefaultValue(int min, int max, int defaultValue) {
    int defVal;
    if (defaultValue < min) {
      defVal = min;
    } else if (defaultValue > max) {
      defVal = max;
    } else {
      defVal = defaultValue;
    }
    return defVal;
  }

  private Component createGridGroup(final PropertiesProvider properties) {
    // A null grid string yields the defaults: disabled, size 20, column width 60, gutter 20.
    final GridData gridValue = GridData.parse(properties.getGrid());
    GridShowType selectedGridType = gridValue.getGridType();

    gridTypes = new JComboBox<>(GridShowType.values());
    gridTypes.setSelectedItem(selectedGridType);

    gridSizeLabel = new JLabel(Messages.SETTINGS_SLIDER_GRID_SIZE);
    columnWidthLabel= new JLabel(Messages.SETTINGS_SLIDER_COLUMN_WIDTH);
    gutterWidthLabel = new JLabel(Messages.SETTINGS_SLIDER_GUTTER_WIDTH);

    // Grid size and column width run 2..100 and the gutter runs 0..250; parsed values outside
    // these ranges are clamped.
    gridSize = createCombinedPropertySlider(2, 100, gridValue.getGridSize());
    columnWidth = createCombinedPropertySlider(2, 100, gridValue.getColumnWidth());
    gutterWidth = createCombinedPropertySlider(0, 250, gridValue.getGutterWidth());
    // One listener instance serves all four controls, so any change rewrites the whole grid string
    // from the current state of all of them.
    final GridChangeListener combinedChangeListener = new GridChangeListener(properties, gridTypes, gridSize,
        columnWidth, gutterWidth);

    gridTypes.addItemListener(combinedChangeListener);
    gridSize.addChangeListener(combinedChangeListener);
    columnWidth.addChangeListener(combinedChangeListener);
    gutterWidth.addChangeListener(combinedChangeListener);

    // Visibility is recomputed from the provider's grid string, not from the combo box's
    // selection.
    gridTypes.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        updateGridSliderVisibility(GridData.parse(properties.getGrid()));
      }

    });

    // Sets the initial slider visibility to match the stored grid type.
    updateGridSliderVisibility(GridData.parse(properties.getGrid()));

    return createVerticalGroup(gridTypes, gridSizeLabel, gridSize, columnWidthLabel, columnWidth,
        gutterWidthLabel, gutterWidth);
  }

  private JSlider createCombinedPropertySlider(final int min, final int max, int defaultValue) {
    int defVal = getValidDefaultValue(min, max, defaultValue);
    JSlider slider = new JSlider(JSlider.HORIZONTAL, min, max, defVal);
    // Ticks span the real range, e.g. 2..100 gives spacing 24 and 0..250 gives 62.
    slider.setMajorTickSpacing((max-min) / 4);
    slider.setPaintTicks(true);
    return slider;
  }

  /**
   * A regular grid shows only the size slider, a column grid shows the column and gutter widths,
   * and disabled hides all three sliders together with their labels.
   */
  private void updateGridSliderVisibility(GridData values) {
    GridShowType selectedGridType = values.getGridType();
    gridSizeLabel.setVisible(selectedGridType == GridShowType.REGULAR_GRID);
    gridSize.setVisible(selectedGridType == GridShowType.REGULAR_GRID);
    columnWidthLabel.setVisible(selectedGridType == GridShowType.COLUMN_GRID);
    columnWidth.setVisible(selectedGridType == GridShowType.COLUMN_GRID);
    gutterWidthLabel.setVisible(selectedGridType == GridShowType.COLUMN_GRID);
    gutterWidth.setVisible(selectedGridType == GridShowType.COLUMN_GRID);
    // Showing or hiding sliders changes the panel's preferred height, so resize listeners are
    // notified after every update.
    fireContentResized();
  }

  private JPanel createVerticalGroup(Component... components) {
    JPanel panel = new JPanel(new VerticalLayout(10));
    panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.GRAY, 1, true), new EmptyBorder(2, 2, 2,
            2)));
    for (Component component : components) {
      panel.add(component);
    }
    return panel;
  }

  @Override
  public void propertiesChanged(PropertiesProvider properties) {
    for (Map.Entry<EditorProperty, JCheckBox> entry : booleanProperties.entrySet()) {
      // A property with no value keeps the widget's current state.
      entry.getValue().setSelected(getBooleanValue(properties, entry.getKey(), entry.getValue().isSelected()));
    }

    // Sliders likewise keep their current value when the property is absent; setValue notifies the
    // slider's listener, which writes back to the provider, only when the value actually differs.
    for (Map.Entry<EditorProperty, JSlider> entry : integerProperties.entrySet()) {
      entry.getValue().setValue(getIntegerValue(properties, entry.getKey(), entry.getValue().getValue()));
    }

    // Each setter below can fire the shared grid listener, which rebuilds the grid string from
    // whatever the other controls hold at that moment; the combo box is set before the sliders.
    GridData gridValue = GridData.parse(properties.getGrid());
    gridTypes.setSelectedItem(gridValue.getGridType());
    gridSize.setValue(gridValue.getGridSize());
    columnWidth.setValue(gridValue.getColumnWidth());
    gutterWidth.setValue(gridValue.getGutterWidth());
    updateGridSliderVisibility(gridValue);
  }

  public void addContentResizeListener(ContentResizeListener l) {
    listeners.add(l);
  }

  public void removeContentResizeListener(ContentResizeListener l) {
    listeners.remove(l);
  }

  private void fireContentResized() {
    // Deferred to the Swing event thread, so listeners run after the current event handling has
    // finished.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        for (ContentResizeListener listener : listeners) {
          listener.contentResized();
        }
      }
    });
  }

  public interface ContentResizeListener {
    void contentResized();
  }

  /**
   * Translates the combined grid controls into the provider's grid string; it is registered as a
   * ChangeListener on the sliders and as an ItemListener on the combo box.
   */
  static private class GridChangeListener implements ChangeListener, ItemListener {
    private final PropertiesProvider                 properties;
    private final JComboBox<GridShowType> gridTypes;
    private final JSlider                            gridSize;
    private final JSlider                            columnWidth;
    private final JSlider                            gutterWidth;

    GridChangeListener(PropertiesProvider properties, JComboBox<GridShowType> gridTypes, JSlider gridSize,
                       JSlider columnWidth, JSlider gutterWidth) {
      this.properties = properties;
      this.gridTypes = gridTypes;
      this.gridSize = gridSize;
      this.columnWidth = columnWidth;
      this.gutterWidth = gutterWidth;
    }


    @Override
    public void stateChanged(ChangeEvent e) {
      gridSelectionChanged();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
      // The combo box fires once for the deselected item and once for the selected one; both calls
      // read the current selection, so they write the same string.
      gridSelectionChanged();

    }

    /**
     * Writes the type's token followed by its numbers: regular with size 30 gives token + ",30",
     * column with gutter 20 and width 60 gives token + ",20,60". Disabled writes its token alone,
     * which is null, and GridData.parse reads null back as disabled.
     */
    private void gridSelectionChanged() {
      GridShowType selectedGrid = (GridShowType) gridTypes.getSelectedItem();
      switch (selectedGrid) {
        case DISABLED:
          properties.setGrid(selectedGrid.getPropertyRepresentation());
          break;
        case REGULAR_GRID:
          int gSize = gridSize.getValue();
          properties.setGrid(selectedGrid.getPropertyRepresentation() + ',' + gSize);
          break;
        case COLUMN_GRID:
          int cWidth = columnWidth.getValue();
          int gWidth = gutterWidth.getValue();
          properties.setGrid(selectedGrid.getPropertyRepresentation() + ',' + gWidth + ',' + cWidth);
          break;
        default:
          throw new RuntimeException("Value \"" + selectedGrid + "\" is not handled.");
      }
    }
  }

  /**
   * Parsed view of the grid string; each field starts at its default, so absent or unparsable
   * parts keep the default.
   */
  static private class GridData {
    static final int DEFAULT_GRID_SIZE      = 20;
    static final int DEFAULT_COLUMN_WIDTH   = 60;
    static final int DEFAULT_GUTTER_WIDTH   = 20;

    private GridShowType gridType      = GridShowType.DISABLED;
    private int          gridSize      = DEFAULT_GRID_SIZE;
    private int          columnWidth   = DEFAULT_COLUMN_WIDTH;
    private int          gutterWidth   = DEFAULT_GUTTER_WIDTH;

    GridData() {
    }

    /**
     * Splits on commas. The first part names the type by its token or its display text, and an
     * unknown name means disabled. A regular grid needs exactly two parts and a column grid
     * exactly three, otherwise Validate throws IllegalArgumentException; e.g. token + ",20,60"
     * sets gutter 20 and column width 60.
     */
    static GridData parse(String grid) {
      GridData gridData = new GridData();
      if (grid == null) {
        return gridData;
      }
      String[] split = grid.split(",");
      // A string made only of commas, such as ",", splits into zero parts and fails here.
      Validate.isTrue(split.length > 0, "invalid grid data: ", grid);
      gridData.gridType= GridShowType.valueFromPropertyRepresentation(split[0], GridShowType.DISABLED);
      switch (gridData.gridType) {
        case REGULAR_GRID:
          Validate.isTrue(split.length==2, "invalid regular grid data: ", grid);
          gridData.gridSize = getInteger(split[1], DEFAULT_GRID_SIZE);
          break;
        case COLUMN_GRID:
          Validate.isTrue(split.length==3, "invalid column grid data: ", grid);
          gridData.gutterWidth = getInteger(split[1], DEFAULT_COLUMN_WIDTH);
          gridData.columnWidth = getInteger(split[2], DEFAULT_GUTTER_WIDTH);
          break;
        default:
          //Just do nothing
      }
      return gridData;
    }

    /**
     * Text that is not a number, such as "abc", yields defaultValue instead of throwing.
     */
    private static int getInteger(Object s, int defaultValue) {
      try {
        Integer val = Integer.valueOf(s.toString());
        return val==null ? defaultValue : val;
      } catch (NumberFormatException e) {
        return defaultValue;
      }
    }

    GridShowType getGridType() {
      return gridType;
    }

    int getGridSize() {
      return gridSize;
    }

    int getColumnWidth() {
      return columnWidth;
    }

    int getGutterWidth() {
      return gutterWidth;
    }
  }

  //
  // Inner enumerations
  //
  private enum GridShowType {
    /**
     * Each constant pairs the text shown in the combo box with the token stored in the grid
     * string; disabled has no token.
     */
    DISABLED(Messages.SETTINGS_COMBOBOX_DISABLED, null),
    REGULAR_GRID(Messages.SETTINGS_COMBOBOX_REGULAR, Messages.SETTINGS_COMBOBOX_REGULAR_VAL),
    COLUMN_GRID(Messages.SETTINGS_COMBOBOX_COLUMN, Messages.SETTINGS_COMBOBOX_COLUMN_VAL);

    private final String  description;
    private final String propertyRepresentation;

    private GridShowType(String description, String propertyRepresentation) {
      this.description = description;
      this.propertyRepresentation = propertyRepresentation;
    }

    /**
     * Accepts either the stored token or the display text. Null gives disabled whatever
     * defaultValue is, and disabled can match only by its display text because its token is null.
     */
    static GridShowType valueFromPropertyRepresentation(String propertyRepresentation, GridShowType defaultValue) {
      if (propertyRepresentation == null) {
        return DISABLED;
      }
      for (GridShowType type : values()) {
        if (propertyRepresentation.equals(type.propertyRepresentation) || propertyRepresentation.equals(type
                .description)) {
          return type;
        }
      }
      return defaultValue;
    }

    public String getPropertyRepresentation() {
      return propertyRepresentation;
    }


    /**
     * The combo box renders its items through toString, so the user sees the description.
     */
    @Override
    public String toString() {
      return description;
    }
  }
}
