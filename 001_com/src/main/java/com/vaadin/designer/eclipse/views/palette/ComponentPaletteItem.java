/*
 * Shows one palette entry for a component class name, either as an icon-only tile or as a label
 * with icon and short class name. The label provider fetches the project's icon for the name,
 * inverting it on dark backgrounds, and shortens the name for display. Both the full class name
 * and the display name are stored as widget data on the item and on its inner control, so a
 * handler that receives events from either control can read them.
 */
package com.vaadin.designer.eclipse.views.palette;

import com.vaadin.designer.eclipse.views.utils.ViewUtil;

import org.apache.commons.lang3.ClassUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

class ComponentPaletteItem extends Composite {

  private final Control itemControl;

  private final LabelProvider labelProvider = new LabelProvider() {
    @Override
    public Image getImage(Object value) {
      // Uses this item's background at the time of the call; in icon mode it is called after the
      // tinted background is set, so the inversion follows the tint.
      Color bgColor = getBackground();
      Image image = ViewUtil.getComponentIcon(project, value.toString());
      if (ViewUtil.isDark(bgColor)) {
        image = ViewUtil.invertImage(image);
      }
      return image;
    }

    @Override
    public String getText(Object value) {
      // Keeps only the simple name, so "com.example.ui.Button" is shown as "Button".
      return ClassUtils.getShortClassName((String) value);
    }
  };

  private final String name;
  private final IProject project;

  private ComponentPaletteItem(IProject project, final Composite parent,
                               String name, boolean imageOnly, GridLayout layout) {
    super(parent, SWT.NONE);

    this.name = name;
    this.project = project;

    setLayout(layout);

    final String displayName = labelProvider.getText(name);
    if (imageOnly) {
      // The icon tile is tinted relative to the parent with a different adjustment for dark and
      // light parents.
      if (ViewUtil.isDark(parent.getBackground())) {
        setBackground(ViewUtil.getBackgroundColor(parent.getBackground(), -5.0f));
      } else {
        setBackground(ViewUtil.getBackgroundColor(parent.getBackground(), 15.0f));
      }

      Label label = new Label(this, SWT.NONE);
      label.setImage(labelProvider.getImage(name));
      label.setToolTipText(displayName);

      itemControl = label;
    } else {
      setBackground(parent.getBackground());

      // The text label is created as a child of the parent, not of this item, so it sits next to
      // the item in the parent's layout; on every paint it takes the parent's current background
      // again.
      final CLabel label = new CLabel(parent, SWT.NONE);
      label.setImage(labelProvider.getImage(name));
      label.setText(displayName);
      label.setToolTipText(displayName);
      label.addPaintListener(new PaintListener() {
        @Override
        public void paintControl(PaintEvent e) {
          label.setBackground(parent.getBackground());
        }
      });

      itemControl = label;
    }

    // Stored under the same keys on both controls, so either one can be read for the class name or
    // the display name.
    setComponentData("componentClassName", name);
    setComponentData("componentName", displayName);
  }

  static ComponentPaletteItem createIconItem(IProject project, Composite parent, String name) {
    GridLayout layout = new GridLayout();
    // Icon tiles get an 8-pixel margin on every side.
    layout.marginLeft = 8;
    layout.marginTop = 8;
    layout.marginRight = 8;
    layout.marginBottom = 8;

    return new ComponentPaletteItem(project, parent, name, true, layout);
  }

  static ComponentPaletteItem createTextItem(IProject project, Composite parent, String name) {
    GridLayout layout = new GridLayout();
    // No vertical margin, so text rows stack tightly.
    layout.marginHeight = 0;

    return new ComponentPaletteItem(project, parent, name, false, layout);
  }

  /**
   * Registers on the composite and on its inner control, so a click anywhere on the item reaches
   * the listener.
   */
  @Override
  public void addMouseListener(MouseListener listener) {
    super.addMouseListener(listener);
    itemControl.addMouseListener(listener);
  }

  @Override
  public void addMouseTrackListener(MouseTrackListener listener) {
    super.addMouseTrackListener(listener);
    itemControl.addMouseTrackListener(listener);
  }

  public Control getItem() {
    return itemControl;
  }

  public String getName() {
    return name;
  }

  private void setComponentData(String key, Object value) {
    itemControl.setData(key, value);
    setData(key, value);
  }

}
