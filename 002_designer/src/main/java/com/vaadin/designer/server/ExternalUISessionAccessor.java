package com.vaadin.designer.server;

import com.vaadin.server.VaadinSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Static stored class used to support External applications. Needed in case
 * external UIs also exist and we need to notify those sessions that requestEnd
 * event has occurred.
 */
public final class ExternalUISessionAccessor {

    private static final ExternalUISessionAccessor INSTANCE = new ExternalUISessionAccessor();
    /**
     * Copy-on-write keeps iteration in getSessions free of concurrent modification errors while
     * sessions are added or removed from other threads.
     */
    private Set<SessionReference> mySessions = new CopyOnWriteArraySet<SessionReference>();

    private ExternalUISessionAccessor() {
    }

    public static ExternalUISessionAccessor getInstance() {
        return INSTANCE;
    }

    /**
     * @param session
     *            new session for which we need to manually call
     *            {@code requestEnd}
     */
    public void addSession(VaadinSession session) {
        // Weak references keep an external session from being held in memory just because it is
        // listed here.
        mySessions.add(new SessionReference(session));
    }

    public void removeSession(VaadinSession session) {
        // Removal works by equality, which SessionReference bases on the referenced session rather
        // than on the reference object.
        mySessions.remove(new SessionReference(session));
    }

    /**
     * Returns a new list each call, holding only sessions not yet garbage collected.
     */
    Collection<VaadinSession> getSessions() {
        List<VaadinSession> sessions = new ArrayList<VaadinSession>(
                mySessions.size());
        for (SessionReference session : mySessions) {
            VaadinSession vaadinSession = session.get();
            if (vaadinSession != null) {
                // Don't add empty session abstract references
                // They might appear if the weakreferencable VaadinSession
                // has been garbage collected
                sessions.add(vaadinSession);
            }
        }
        return sessions;
    }

    private static class SessionReference extends WeakReference<VaadinSession> {

        public SessionReference(VaadinSession referent) {
            super(referent);
        }

        @Override
        public int hashCode() {
            VaadinSession session = get();
            if (session == null) {
                return 0;
            }
            return session.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj instanceof SessionReference) {
                SessionReference ref = (SessionReference) obj;
                // Two cleared references compare equal, since both referents are null.
                return Objects.equals(get(), ref.get());
            }
            return false;
        }

    }

}
