/*
 * Hosts the outline tool window: a vertical splitter with the design's component tree on top and
 * its properties table below. setFile points the panel at a file's service factory id, rebuilds
 * both views and re-registers one listener on that file's DesignModel. The listener defers tree
 * updates to the event dispatch thread, then applies the resulting selection in a later pass. The
 * listenersAttached flag makes attach and detach idempotent, so they must alternate to take
 * effect.
 */
package com.vaadin.designer.intellij.outline;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.components.JBScrollPane;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.outline.widget.ComponentTree;
import com.vaadin.designer.intellij.properties.PropertiesTable;
import com.vaadin.designer.intellij.toolWindow.DesignerToolWindowPanel;
import com.vaadin.designer.intellij.util.DesignUtil;
import com.vaadin.designer.model.DesignChange;
import com.vaadin.designer.model.DesignChangeAdd;
import com.vaadin.designer.model.DesignChangeProperty;
import com.vaadin.designer.model.DesignChangeRemove;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelChangeListener;
import com.vaadin.designer.model.DesignModelEvent;
import com.vaadin.designer.model.DesignSourceChange;
import com.vaadin.designer.model.DesignSourceChangeListener;
import com.vaadin.designer.model.ModelToOutlineHelper;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.model.ModelService;

import java.awt.GridLayout;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class OutlinePanel extends DesignerToolWindowPanel implements DataProvider {

  private final ComponentTree pageComponentsTree;
  private final PropertiesTable propertiesTable;
  private final Project project;
  /**
   * Key for every ServiceFactory lookup below; it stays null until setFile receives a non-null
   * file.
   */
  private String serviceFactoryId;
  private boolean listenersAttached = false;

  public OutlinePanel(Project project) {
    super();
    this.project = project;

    // A single-cell grid makes the splitter fill the whole panel.
    setLayout(new GridLayout(1, 1));

    final JBSplitter splitPane = new JBSplitter(true);
    add(splitPane);

    pageComponentsTree = new ComponentTree(this);
    splitPane.setFirstComponent(new JBScrollPane(pageComponentsTree));
    propertiesTable = new PropertiesTable(this);
    splitPane.setSecondComponent(new JBScrollPane(propertiesTable));
  }

  public String getServiceFactoryId() {
    return serviceFactoryId;
  }

  /**
   * Services are looked up again on each call, so after setFile they belong to the new file.
   */
  private ModelService<DesignModel> getDesignModelModelService() {
    return ServiceFactory.getService(getServiceFactoryId(), ModelService.class);
  }

  private SelectionService<DesignModel.DesignComponentId> getSelectionService() {
    return ServiceFactory.getService(getServiceFactoryId(), SelectionService.class);
  }

  @Override
  public void setFile(String serviceFactoryId, VirtualFile file) {
    // Listeners are removed while the old id is still set, so they come off the old model; a null
    // file leaves the panel detached and keeps the old id.
    detachListeners();
    if (file == null) {
      return;
    }

    this.serviceFactoryId = serviceFactoryId;
    pageComponentsTree.setDesignName(file.getNameWithoutExtension());
    pageComponentsTree.initModel();
    propertiesTable.reload();

    // Attaching comes last so registration uses the new id's model.
    attachListeners();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    pageComponentsTree.setEnabled(enabled);
    propertiesTable.setEnabled(enabled);
  }

  public void attachListeners() {
    if (listenersAttached) {
      return;
    }
    // The flag is set even when the model is null, so later calls do nothing until detachListeners
    // runs.
    listenersAttached = true;
    DesignModel model = getDesignModelModelService().getModel();
    if (model != null) {
      model.addChangeListener(designChangeListener);
      model.addDesignSourceChangeListener(designChangeListener);
    }
    propertiesTable.attachListeners();
  }

  public void detachListeners() {
    if (!listenersAttached) {
      return;
    }
    listenersAttached = false;

    //if we try to detach listeners after service provider was unregistered
    //then all service factory data have been cleared so we return early
    String serviceFactoryId = getServiceFactoryId();
    if (serviceFactoryId == null || !ServiceFactory.isProviderAvailable(serviceFactoryId)) {
      return;
    }

    DesignModel model = getDesignModelModelService().getModel();
    if (model != null) {
      model.removeChangeListener(designChangeListener);
      model.removeDesignSourceChangeListener(designChangeListener);
    }
    propertiesTable.detachListeners();
    pageComponentsTree.detachListeners();
  }

  @Nullable
  @Override
  public Object getData(@NonNls String dataId) {
    final VaadinDesignWebEditor activeDesigner = DesignUtil.getActiveDesigner(project);
    if (activeDesigner == null) {
      return null;
    }
    if (PlatformDataKeys.FILE_EDITOR.is(dataId)) {
      return activeDesigner;
    }
    return null;
  }

  public void initOutlineModel() {
    pageComponentsTree.initModel();
  }

  public Project getProject() {
    return project;
  }

  private class DesignChangeListener implements DesignModelChangeListener, DesignSourceChangeListener {

    /**
     * The current selection is read now, before deferring, so the selection change is computed
     * against the state when the event arrived.
     */
    public void onModelChanged(final DesignModelEvent event) {
      SelectionService.Selection<DesignModel.DesignComponentId> selection = getSelectionService().getSelection();
      final DesignModel.DesignComponentId selectedId = selection == null ? null : selection.get();
      final ModelToOutlineHelper.SelectionChange selectionChange = ModelToOutlineHelper.getSelectionChange(event, selectedId);
      // Changes are applied in event order on the event dispatch thread, since the tree is a Swing
      // component.
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        @Override
        public void run() {
          for (DesignChange change : event.getChanges()) {
            if (change instanceof DesignChangeAdd) {
              DesignChangeAdd changeAdd = (DesignChangeAdd) change;
              pageComponentsTree.addChild(changeAdd.getParent(), changeAdd.getComponent(), changeAdd.getIndex());
            } else if (change instanceof DesignChangeRemove) {
              DesignChangeRemove changeRemove = (DesignChangeRemove) change;
              pageComponentsTree.removeChild(changeRemove.getComponent());
            } else if (change instanceof DesignChangeProperty) {
              // Property changes refresh a node only for properties that alter how the tree shows
              // it.
              if (ComponentTree.TREE_MUTATING_PROPERTIES.contains(((DesignChangeProperty) change).getPropertyName())) {
                pageComponentsTree.nodeUpdated(change.getComponent());
              }
            }
          }
          //the selection is applied only after the tree updates above have been processed
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
              if (selectionChange != null) {
                setSelection(selectedId, selectionChange.getId());
              }
            }
          });
        }
      });
    }


    /**
     * When the new id equals the old one the selection is cleared first and then set again.
     * Example: A to A calls set(null) then set(A); A to B calls set(B); a null new id calls
     * set(null).
     */
    private void setSelection(DesignModel.DesignComponentId selectedId, DesignModel.DesignComponentId newSelectedId) {
      if (newSelectedId != null && newSelectedId.equals(selectedId)) {
        getSelectionService().setSelection(null, "ComponentTreeId");
      }
      getSelectionService().setSelection(newSelectedId == null ? null : new SelectionService.Selection<>(newSelectedId), "ComponentTreeId");
    }

    @Override
    public void onSourceChange(DesignSourceChange info) {
      // Any source change rebuilds the whole tree instead of applying incremental changes.
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        @Override
        public void run() {
          pageComponentsTree.initModel();
        }
      });
    }
  }

  /**
   * One instance serves both listener registrations, so the remove calls find the same object that
   * was added.
   */
  private final DesignChangeListener designChangeListener = new DesignChangeListener();

}
