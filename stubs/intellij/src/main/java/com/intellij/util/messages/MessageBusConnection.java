// Stand-in for the IntelliJ Platform: one subscriber's connection to a message bus.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBusConnection implements Disposable {
    private final MessageBus bus;
    private final Map<Topic<?>, List<Object>> subscriptions = new ConcurrentHashMap<>();

    MessageBusConnection(MessageBus bus) {
        this.bus = bus;
    }

    public <L> void subscribe(Topic<L> topic, L handler) {
        subscriptions.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
    }

    void addHandlers(Topic<?> topic, List<Object> handlers) {
        List<Object> subscribed = subscriptions.get(topic);
        if (subscribed != null) {
            handlers.addAll(subscribed);
        }
    }

    public void disconnect() {
        subscriptions.clear();
        bus.removeConnection(this);
    }

    @Override
    public void dispose() {
        disconnect();
    }
}
