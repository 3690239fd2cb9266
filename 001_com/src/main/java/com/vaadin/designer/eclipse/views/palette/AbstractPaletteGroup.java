/*
 * Shows a wrapping row of palette items, one per component class name, and leaves it to a subclass
 * to turn each name into an item widget through createItem. Mouse, mouse-track and drag
 * registrations are applied to the items that exist now and also kept in lists. Each time
 * addComponents rebuilds the children, at construction and on every filter call, it replays those
 * lists onto the new items. filter narrows the full name list by text, rebuilds the items and
 * resizes the group to its new preferred height at the current width.
 */
package com.vaadin.designer.eclipse.views.palette;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

abstract class AbstractPaletteGroup extends Composite {

  /**
   * The full, unfiltered name list; filter always starts from it, so widening the filter text
   * brings back names hidden by an earlier, narrower filter.
   */
  private List<String> componentNames;
  private final List<DragSupportWrapper> dragWrappers = new ArrayList<>();
  private List<ComponentPaletteItem> items;
  private final List<MouseListener> mouseListeners = new ArrayList<>();
  private final List<MouseTrackListener> mouseTrackListeners = new ArrayList<>();
  private final IProject project;

  protected AbstractPaletteGroup(IProject project, Composite parent, List<String> componentNames) {
    // Defaults to horizontal rows; a bottom margin of -1 keeps RowLayout's own default bottom
    // margin.
    this(project, SWT.HORIZONTAL, parent, componentNames, -1);
  }

  protected AbstractPaletteGroup(IProject project, int type, Composite parent, List<String> componentNames, int marginBottom) {
    super(parent, SWT.NONE);
    setBackground(parent.getBackground());
    this.componentNames = componentNames;
    this.project = project;

    RowLayout layout = new RowLayout(type);
    layout.pack = true;
    layout.wrap = true;
    if (marginBottom >= 0) {
      layout.marginBottom = marginBottom;
    }
    setLayout(layout);

    // The items list accepts an item or a name in indexOf; for a String it returns the position of
    // the first item whose getName equals it, so with items named "A","B", indexOf("B") gives 1
    // and indexOf("C") gives -1; any other type also gives -1.
    items = new LinkedList<ComponentPaletteItem>() {

      @Override
      public int indexOf(Object o) {
        if (o instanceof ComponentPaletteItem) {
          return super.indexOf(o);
        } else if (o instanceof String) {
          int i = 0;
          for (ComponentPaletteItem item : this) {
            if (item.getName().equals(o)) {
              return i;
            }
            ++i;
          }
          return -1;
        } else {
          return -1;
        }
      }

    };

    // createItem is called from this constructor, so a subclass override runs before that
    // subclass's own field initializers and constructor body.
    addComponents(componentNames);
  }

  /**
   * The call is recorded so that items rebuilt later by filter get the same drag source; each
   * current item gets two DragSources, one on the item and one on its inner control.
   */
  public void addDragSupport(int operations, Transfer[] transferTypes, DragSourceListener listener) {
    dragWrappers.add(new DragSupportWrapper(operations, transferTypes, listener));

    for (ComponentPaletteItem item : items) {
      addDragSupport(item, operations, transferTypes, listener);
    }
  }

  @Override
  public void addMouseListener(MouseListener listener) {
    mouseListeners.add(listener);

    for (ComponentPaletteItem item : items) {
      item.addMouseListener(listener);
    }
  }

  @Override
  public void addMouseTrackListener(MouseTrackListener listener) {
    mouseTrackListeners.add(listener);

    for (ComponentPaletteItem item : items) {
      item.addMouseTrackListener(listener);
    }
  }

  public void filter(String text) {
    // Works on a copy of the full list; remove(name) drops one occurrence per non-matching entry,
    // so duplicates are handled one by one. An empty text keeps every name, and a null text keeps
    // none, because containsIgnoreCase returns false for a null argument.
    List<String> filteredNames = new LinkedList<>(componentNames);
    for (String name : componentNames) {
      if (!StringUtils.containsIgnoreCase(name, text)) {
        filteredNames.remove(name);
      }
    }

    addComponents(filteredNames);
    layout();
    // Keeps the current width and asks for the height the wrapped rows now need.
    setSize(computeSize(getSize().x, SWT.DEFAULT));
  }

  public List<String> getItemsNames() {
    return componentNames;
  }

  @Override
  public void removeMouseListener(MouseListener listener) {
    mouseListeners.remove(listener);

    for (ComponentPaletteItem item : items) {
      item.removeMouseListener(listener);
    }
  }

  @Override
  public void removeMouseTrackListener(MouseTrackListener listener) {
    mouseTrackListeners.remove(listener);

    for (ComponentPaletteItem item : items) {
      item.removeMouseTrackListener(listener);
    }
  }

  protected abstract ComponentPaletteItem createItem(String name);

  protected IProject getProject() {
    return project;
  }

  /**
   * Clears the item list and disposes every child control, not only the items, before creating the
   * new ones; the recorded listeners and drag sources are then attached to each new item in turn.
   */
  private void addComponents(List<String> componentNames) {
    items.clear();
    for (Control control : getChildren()) {
      control.dispose();
    }

    for (String name : componentNames) {
      ComponentPaletteItem item = createItem(name);

      items.add(item);
      for (MouseListener listener : mouseListeners) {
        item.addMouseListener(listener);
      }
      for (MouseTrackListener listener : mouseTrackListeners) {
        item.addMouseTrackListener(listener);
      }
      for (DragSupportWrapper dragWrapper : dragWrappers) {
        addDragSupport(item, dragWrapper.operations, dragWrapper.transferTypes, dragWrapper.listener);
      }
    }
  }

  private void addDragSupport(ComponentPaletteItem item,
                              int operations, Transfer[] transferTypes, DragSourceListener listener) {
    addDragSupportImpl(item, operations, transferTypes, listener);
    // Registers on both the item composite and its inner control, so a drag started on either of
    // them begins a drag.
    addDragSupportImpl(item.getItem(), operations, transferTypes, listener);
  }

  private void addDragSupportImpl(Control control,
                                  int operations, Transfer[] transferTypes, DragSourceListener listener) {
    DragSource dragSource = new DragSource(control, operations);
    dragSource.setTransfer(transferTypes);
    dragSource.addDragListener(listener);
  }

  /**
   * Holds the arguments of one addDragSupport call so they can be replayed on items created later.
   */
  public static class DragSupportWrapper {

    public final DragSourceListener listener;
    public final int operations;
    public final Transfer[] transferTypes;

    public DragSupportWrapper(int operations, Transfer[] transferTypes, DragSourceListener listener) {
      this.operations = operations;
      this.transferTypes = transferTypes;
      this.listener = listener;
    }

  }
}
