/*
 * Supplies the GEF palette page for a designer editor, using a stack layout that shows a loading
 * label until a palette of component groups is put on top. createControl queues two updates on the
 * display thread: one rebuilds the palette from the groups, filter and view mode stored in
 * preferences for the project, and one applies the groups the project scan has already found;
 * later scan results arrive through the change listener. The delegate given to the view adds a
 * double-clicked class to the editor's design or serializes it into a drag snippet. dispose writes
 * the view's current components, filter and view mode back to preferences and unregisters the
 * change listener.
 */
package com.vaadin.designer.eclipse.views.palette;

import com.vaadin.designer.eclipse.ProjectComponents;
import com.vaadin.designer.eclipse.VisualDesignerPreferences;
import com.vaadin.designer.eclipse.editors.VaadinEditorPart;
import com.vaadin.designer.eclipse.util.AdapterUtils;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.eclipse.views.utils.ViewUtil;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.ComponentModelFactory;
import com.vaadin.designer.model.Components;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.server.ComponentClassGroup;
import com.vaadin.designer.server.ComponentClassGroups;
import com.vaadin.designer.server.ComponentModelMapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.ui.views.palette.PalettePage;
import org.eclipse.jdt.internal.ui.viewsupport.ImageImageDescriptor;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;

public class ComponentPalette extends Page implements PalettePage, IAdaptable {

  public static final String ID_PALETTE = "org.eclipse.gef.ui.palette_view";

  private static final Logger LOGGER = Logger.getLogger(ComponentPalette.class.getCanonicalName());

  private VaadinEditorPart editor;
  private ComponentPaletteView groupView;
  /**
   * The same instance is registered in createControl and removed in dispose, so it must stay a
   * single object for the removal to match.
   */
  private ProjectComponentsChangeHandler projectChangeHandler = new ProjectComponentsChangeHandler();
  private Composite stack;
  private StackLayout stackLayout;

  public ComponentPalette(VaadinEditorPart editor) {
    this.editor = editor;
  }

  public void createControl(Composite parent) {
    IProject project = editor.getProject();

    stack = new Composite(parent, SWT.FILL);
    stack.setBackground(parent.getBackground());
    stackLayout = new StackLayout();
    stack.setLayout(stackLayout);

    CLabel loadingLabel = new CLabel(stack, SWT.CENTER);
    loadingLabel.setText("Searching for components...");

    // The label stays visible until bringGroupsOnTop switches the stack to the group view.
    stackLayout.topControl = loadingLabel;

    groupView = new ComponentPaletteView(project, stack);
    groupView.setDelegate(new ComponentActionDelegate() {
      @Override
      public void addComponent(String className) {
        try {
          EditorController controller = editor.getController();
          // With an empty design the class becomes the root, but only if the controller has any
          // model mappers; otherwise it is added inside the currently selected component. Any
          // failure is logged rather than passed to the caller.
          if (controller.getRoot() == null) {
            List<ComponentModelMapper> mappers = controller.getComponentModelMappers();
            if (!mappers.isEmpty()) {
              ComponentModel rootModel = controller.getComponentModelFactory().create(className);
              controller.setRoot(rootModel);
            }
          } else {
            controller.addComponent(controller.getSelectedComponent(), className);
          }
        } catch (Exception ex) {
          LOGGER.log(Level.WARNING, "Can't add component on double click in palette.", ex);
        }
      }

      @Override
      public String getSnippet(String className) {
        try {
          ComponentModelFactory factory = editor.getController().getComponentModelFactory();
          // Builds a fresh model for the class, serializes it and decodes the bytes as UTF-8; on
          // any exception the snippet is null.
          return new String(factory.serializeModel(factory.create(className)), StandardCharsets.UTF_8);
        } catch (Exception ex) {
          LOGGER.log(Level.WARNING, "Can't make the snippet of a component dragged from the palette.", ex);
          return null;
        }
      }

    });

    // The stored palette is queued before the scanned groups, so it shows until the scan result
    // replaces it.
    loadPaletteFromSettings();

    ProjectComponents components = AdapterUtils.getProjectComponents(project);
    components.addProjectComponentsChangeListener(projectChangeHandler);
    loadPalette(components.getComponents());
  }

  @Override
  public void dispose() {
    // A null editor means dispose has already run, which makes a second call do nothing.
    if (editor == null) {
      return;
    }

    // Preferences are saved and the listener removed only while the project still exists.
    if (editor.getProject().exists()) {
      IProject project = editor.getProject();

      VisualDesignerPreferences.get().setPaletteComponents(project, groupView.getComponents());
      VisualDesignerPreferences.get().setPaletteFilter(project, groupView.getFilterText());
      VisualDesignerPreferences.get().setPaletteViewMode(project, groupView.getViewMode());

      AdapterUtils.getProjectComponents(project).removeProjectComponentsChangeListener(projectChangeHandler);
    }

    super.dispose();

    editor = null;
  }

  @Override
  public Object getAdapter(Class adapter) {
    // Only the property sheet is delegated to the editor; every other adapter request gets null.
    if (adapter.equals(IPropertySheetPage.class)) {
      return getEditor().getAdapter(adapter);
    }
    return null;
  }

  @Override
  public Control getControl() {
    return stack;
  }

  public VaadinEditorPart getEditor() {
    return editor;
  }

  @Override
  public void init(IPageSite pageSite) {
    super.init(pageSite);

    Action refreshAction = new Action("", new ImageImageDescriptor(ViewUtil.getToolIcon("icon refresh"))) {
      @Override
      public void run() {
        // Triggers a rescan; its result reaches the palette through projectChangeHandler and
        // loadPalette.
        AdapterUtils.getProjectComponents(editor.getProject()).refresh();
      }
    };
    refreshAction.setToolTipText(Messages.ComponentPalette_refresh);
    pageSite.getActionBars().getToolBarManager().add(refreshAction);
  }

  @Override
  public void setActionBars(IActionBars actionBars) {
    super.setActionBars(actionBars);
    editor.setActions(actionBars);
  }

  public void setEnabled(boolean enabled) {
    VisualDesignerPluginUtil.recursiveSetEnabled(getControl(), enabled);
  }

  public void setFocus() {
    getControl().setFocus();
  }

  private void bringGroupsOnTop() {
    stackLayout.topControl = groupView;
    stack.layout();
    groupView.layout();
  }

  private void loadPalette(final ComponentClassGroups groups) {
    // With nothing found the current display stays, which is either the loading label or the
    // palette restored from preferences.
    if (groups == null || groups.isEmpty()) {
      // no components found
      return;
    }

    // The update runs later on the display thread, where SWT widgets may be changed.
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        setPaletteGroups(groups);
        bringGroupsOnTop();
      }
    });
  }

  private void loadPaletteFromSettings() {
    final IProject project = editor.getProject();

    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        // check if we have stored information and populate the filter box, viewMode and components
        ComponentClassGroups groups = VisualDesignerPreferences.get().getPaletteComponents(project);
        if (groups != null) {
          setPaletteGroups(groups);
        }
        groupView.setFilterText(VisualDesignerPreferences.get().getPaletteFilter(project));
        groupView.setViewMode(VisualDesignerPreferences.get().getPaletteViewMode(project));
        bringGroupsOnTop();
      }
    });
  }

  private void setPaletteGroups(ComponentClassGroups groups) {
    // Stays null if the editor's Java class name can't be read, and then the groups are used as
    // given.
    String currentClassName = null;
    try {
      currentClassName = editor.getEditor().getJavaClassName();
    } catch (CoreException e) {
      LOGGER.log(Level.WARNING, "Can't determine java file path.", e);
    }

    ComponentClassGroups copyGroups = groups;
    if (currentClassName != null) {
      Map<String, ComponentClassGroup> copyGroupsMap = new HashMap<>();
      // Only the groups named in PALETTE_GROUP_NAMES are copied, so any other group in the input
      // is dropped from the palette.
      for (String groupName : Components.PALETTE_GROUP_NAMES) {
        List<String> classes = new ArrayList<>(groups.getClasses(groupName));

        // Can't drag project components class into itself
        if (groupName.equals("Project components")) {
          // A design's own class can't be dragged into itself: when editing a class a.b.MyView,
          // "a.b.MyView" is removed from the copy of the project group's list, and the input
          // groups stay unchanged.
          classes.remove(currentClassName);
        }

        copyGroupsMap.put(groupName, new ComponentClassGroup(classes));
      }
      copyGroups = new ComponentClassGroups(copyGroupsMap);
    }

    groupView.setComponents(copyGroups);
  }

  private class ProjectComponentsChangeHandler implements ProjectComponents.ProjectComponentsChangeListener {

    @Override
    public void projectComponentsChanged(ProjectComponents.ProjectComponentsChangeEvent e) {
      loadPalette(e.getGroups());
    }

  }

}
