// Stand-in for the IntelliJ Platform: a message bus topic, naming the listener interface its messages call.
package com.intellij.util.messages;

public class Topic<L> {

    public enum BroadcastDirection {
        TO_CHILDREN, TO_PARENT
    }

    private final Class<L> listenerClass;
    private final BroadcastDirection broadcastDirection;

    public Topic(String displayName, Class<L> listenerClass) {
        this(displayName, listenerClass, BroadcastDirection.TO_CHILDREN);
    }

    /**
     * Ignores displayName, which the platform's Topic keeps.
     */
    public Topic(String displayName, Class<L> listenerClass, BroadcastDirection broadcastDirection) {
        this.listenerClass = listenerClass;
        this.broadcastDirection = broadcastDirection;
    }

    public Class<L> getListenerClass() {
        return listenerClass;
    }

    public BroadcastDirection getBroadcastDirection() {
        return broadcastDirection;
    }
}
