/*
 * Keeps a private local DesignModel, built over the given source, in step with a remote
 * DesignModel. On construction and after every source change, both trees are walked in parallel,
 * and component ids are paired by child position into remoteToLocal; the two trees must have the
 * same shape. Each remote change event is replayed against the local model, with ComponentIdMapper
 * translating ids, and applied straight to the source. The whole id mapping is then rebuilt from
 * the remote root. detachFromModel unregisters both listeners and drops the models.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignComponentIdMapper;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelChangeListener;
import com.vaadin.designer.model.DesignModelEvent;
import com.vaadin.designer.model.DesignModelOperation;
import com.vaadin.designer.model.DesignModelReadOperation;
import com.vaadin.designer.model.DesignSourceChange;
import com.vaadin.designer.model.DesignSourceChangeListener;
import com.vaadin.designer.model.extension.Add;
import com.vaadin.designer.model.extension.Wrap;

import java.util.HashMap;
import java.util.Map;

public class VaadinEditorModelObserver {

    private DesignModel localModel;
    private DesignModel remoteModel;
    /**
     * Keys are remote ids and values are local ids. The map is cleared and rebuilt after each
     * source change and each remote event.
     */
    private final Map<DesignModel.DesignComponentId, DesignModel.DesignComponentId> remoteToLocal = new HashMap<DesignModel.DesignComponentId, DesignModel.DesignComponentId>();

    private final VaadinDesignModelSource source;

    private final DesignSourceChangeListener sourceChangeListener = new SourceChangeListener();

    private final DesignModelChangeListener modelChangeListener = new ModelChangeListener();

    private final DesignComponentIdMapper componentMapper = new ComponentIdMapper();

    /**
     * The listeners are registered on the remote model before the first mapping is built from the
     * current trees.
     */
    public VaadinEditorModelObserver(VaadinDesignModelSource source,
            DesignModel remoteModel) {
        this.source = source;
        this.localModel = new DesignModel(source);
        this.remoteModel = remoteModel;
        this.remoteModel.addChangeListener(modelChangeListener);
        this.remoteModel.addDesignSourceChangeListener(sourceChangeListener);
        doMapping();
    }

    /**
     * Applies an already replayed event directly to the local source. Undo and redo throw
     * UnsupportedOperationException if invoked.
     */
    private class PerformLocalEventOperation extends DesignModelOperation {

        private final DesignModelEvent event;

        public PerformLocalEventOperation(DesignModelEvent event) {
            this.event = event;
        }

        public void execute(DesignModel.DesignModelAccess access) {
            source.perform(event);
        }

        public void undo(DesignModel.DesignModelAccess access) {
            throw new UnsupportedOperationException();
        }

        public void redo(DesignModel.DesignModelAccess access) {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Holds read access on the remote model while reading the local one, so both roots are read
     * inside nested operations. An empty remote design maps nothing.
     */
    private void doMapping() {
        remoteModel.invoke(new DesignModelReadOperation() {
            public void execute(DesignModel.DesignModelReadAccess remoteAccess) {
                localModel.invoke(new DesignModelReadOperation() {
                    public void execute(DesignModel.DesignModelReadAccess localAccess) {
                        DesignComponent remoteRoot = remoteAccess.getRoot();
                        DesignComponent localRoot = localAccess.getRoot();
                        if (remoteRoot != null) {
                            mapRecursively(remoteRoot, localRoot);
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps a newly added remote subtree onto the local component that the add returned under
     * localId.
     */
    private void doMapping(final DesignComponent remoteRoot,
            final DesignModel.DesignComponentId localId) {
        localModel.invoke(new DesignModelReadOperation() {
            public void execute(DesignModel.DesignModelReadAccess localAccess) {
                DesignComponent localRoot = localAccess.getComponent(localId);
                mapRecursively(remoteRoot, localRoot);
            }
        });
    }

    /**
     * Children are paired strictly by index. The current pair is stored before the child counts
     * are compared. For example, a remote parent with 3 children and a local parent with 2 keeps
     * the parents' pair but throws IllegalArgumentException before any child is mapped.
     */
    private void mapRecursively(DesignComponent remote,
            DesignComponent local) {
        DesignModel.DesignComponentId remoteId = remote.getId();
        DesignModel.DesignComponentId localId = local.getId();
        storeMapping(remoteId, localId);
        if (remote.getChildrenCount() != local.getChildrenCount()) {
            throw new IllegalArgumentException(
                    "Remote doesn't have same structure as local");
        }
        for (int i = 0; i < remote.getChildrenCount(); i++) {
            DesignComponent remoteChild = remote.getChild(i);
            DesignComponent localChild = local.getChild(i);
            mapRecursively(remoteChild, localChild);
        }
    }

    /**
     * The local model is refreshed from the same change, and the mapping is cleared before it is
     * rebuilt, so no pair from before the refresh survives.
     */
    private class SourceChangeListener implements DesignSourceChangeListener {
        public void onSourceChange(DesignSourceChange info) {
            localModel.refresh(info);
            remoteToLocal.clear();
            doMapping();
        }
    }

    /**
     * Replays the remote event on the local model, with remote ids translated through
     * componentMapper. A DesignInvalidChangeException is rethrown as a RuntimeException.
     */
    private class ModelChangeListener implements DesignModelChangeListener {
        public void onModelChanged(DesignModelEvent remoteEvent) {
            try {
                DesignModelEvent localEvent = remoteEvent.replay(localModel,
                        componentMapper);
                localModel.invoke(new PerformLocalEventOperation(localEvent));
                // Components added by the replay get their ids mapped too; the remote model is
                // read through the event, as it is still locked by the operation.
                final DesignComponent remoteRoot = remoteEvent.getReadAccess().getRoot();
                // The mapping is emptied here and filled again by walking both roots inside the
                // local read operation.
                remoteToLocal.clear();
                localModel.invoke(new DesignModelReadOperation() {
                    public void execute(DesignModel.DesignModelReadAccess localAccess) {
                        if (remoteRoot != null) {
                            mapRecursively(remoteRoot, localAccess.getRoot());
                        }
                    }
                });
            } catch (DesignInvalidChangeException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Translates ids while an event is replayed. Components the replay adds locally are created
     * from the remote component's class name and HTML snippet, and their subtrees are then mapped.
     */
    private class ComponentIdMapper implements DesignComponentIdMapper {

        @Override
        public DesignModel.DesignComponentId getMappedId(
                DesignModel.DesignComponentId id) {
            return remoteToLocal.get(id);
        }

        @Override
        public DesignModel.DesignComponentId getInverseMappedId(
                DesignModel.DesignComponentId localId) {
            // A linear scan over all pairs that compares local ids by reference. It returns null
            // when no pair matches.
            for (Map.Entry<DesignModel.DesignComponentId, DesignModel.DesignComponentId> entry : remoteToLocal
                    .entrySet()) {
                if (entry.getValue() == localId) {
                    return entry.getKey();
                }
            }
            return null;
        }

        public void setMappedRoot(DesignComponent remoteRoot)
                throws DesignInvalidChangeException {
            String className = remoteRoot.getClassName();
            String snippet = remoteRoot.toHTML();
            // Added with no parent at index -1, making it the local root.
            DesignModel.DesignComponentId localRootId = Add
                    .invoke(localModel, className, snippet, null, -1);
            doMapping(remoteRoot, localRootId);
        }

        public void createAndAddMappedComponent(DesignComponent modelComponent,
                DesignModel.DesignComponentId parentId, int at)
                        throws DesignInvalidChangeException {
            String className = modelComponent.getClassName();
            String snippet = modelComponent.toHTML();
            // The remote parent id is translated to its local id, and the component is inserted at
            // the same index as in the remote tree.
            DesignModel.DesignComponentId localRootId = Add.invoke(localModel,
                    className, snippet, getMappedId(parentId), at);
            doMapping(modelComponent, localRootId);
        }

        public void removeMappedId(DesignModel.DesignComponentId id) {
            remoteToLocal.remove(id);
        }

        public void wrapMappedComponent(DesignModel.DesignComponentId id,
                DesignComponent wrapperComponent)
                        throws DesignInvalidChangeException {
            DesignModel.DesignComponentId localWrapperId = Wrap
                    .invoke(localModel, id, wrapperComponent.getClassName());
            // Only the wrapper's own pair is recorded here.
            remoteToLocal.put(wrapperComponent.getId(), localWrapperId);
        }

    }

    /**
     * After this call the mapping is empty, so getMappedId and getInverseMappedId return null.
     */
    public void detachFromModel() {
        remoteModel.removeChangeListener(modelChangeListener);
        remoteModel.removeDesignSourceChangeListener(sourceChangeListener);

        remoteModel = null;
        localModel = null;
        remoteToLocal.clear();
    }

    public DesignModel.DesignComponentId getInverseMappedId(
            DesignModel.DesignComponentId id) {
        return componentMapper.getInverseMappedId(id);
    }

    public DesignModel.DesignComponentId getMappedId(
            DesignModel.DesignComponentId id) {
        return componentMapper.getMappedId(id);
    }

    /**
     * Returns the local id previously mapped to remoteId, or null if it had none.
     */
    private DesignModel.DesignComponentId storeMapping(
            DesignModel.DesignComponentId remoteId,
            DesignModel.DesignComponentId localId) {
        return remoteToLocal.put(remoteId, localId);
    }

}
