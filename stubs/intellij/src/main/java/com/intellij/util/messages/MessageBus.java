// Stand-in for the IntelliJ Platform: a message bus; a publisher calls every subscriber of its topic, on the calling thread.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBus {

    private final MessageBus parent;
    private final List<MessageBus> children = new CopyOnWriteArrayList<>();
    private final List<MessageBusConnection> connections = new CopyOnWriteArrayList<>();

    /**
     * A bus below {@code parent} (null for the application's bus).
     */
    public MessageBus(MessageBus parent) {
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public MessageBusConnection connect() {
        MessageBusConnection connection = new MessageBusConnection(this);
        connections.add(connection);
        return connection;
    }

    /**
     * The connection is disconnected when {@code parentDisposable} is disposed.
     */
    public MessageBusConnection connect(Disposable parentDisposable) {
        MessageBusConnection connection = connect();
        Disposer.register(parentDisposable, connection);
        return connection;
    }

    void removeConnection(MessageBusConnection connection) {
        connections.remove(connection);
    }

    /**
     * Removes this bus from its parent; its subscribers get nothing more.
     */
    public void dispose() {
        if (parent != null) {
            parent.children.remove(this);
        }
        connections.clear();
    }

    @SuppressWarnings("unchecked")
    public <L> L syncPublisher(final Topic<L> topic) {
        Class<L> listenerClass = topic.getListenerClass();
        return (L) Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        for (Object handler : collectHandlers(topic)) {
                            try {
                                method.invoke(handler, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        }
                        return null;
                    }
                });
    }

    private List<Object> collectHandlers(Topic<?> topic) {
        List<Object> handlers = new ArrayList<>();
        addHandlers(topic, handlers);
        switch (topic.getBroadcastDirection()) {
            case TO_CHILDREN:
                addChildHandlers(this, topic, handlers);
                break;
            case TO_PARENT:
                for (MessageBus bus = parent; bus != null; bus = bus.parent) {
                    bus.addHandlers(topic, handlers);
                }
                break;
            default:
                break;
        }
        return handlers;
    }

    private static void addChildHandlers(MessageBus bus, Topic<?> topic, List<Object> handlers) {
        for (MessageBus child : bus.children) {
            child.addHandlers(topic, handlers);
            addChildHandlers(child, topic, handlers);
        }
    }

    private void addHandlers(Topic<?> topic, List<Object> handlers) {
        for (MessageBusConnection connection : connections) {
            connection.addHandlers(topic, handlers);
        }
    }
}
