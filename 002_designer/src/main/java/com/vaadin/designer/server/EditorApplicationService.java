package com.vaadin.designer.server;

import com.vaadin.server.DeploymentConfiguration;
import com.vaadin.server.ServiceException;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.util.CurrentInstance;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Service used for serving the design editor and handling the builtin Application instances
 */
class EditorApplicationService extends VaadinServletService {

    private static final long serialVersionUID = -1L;

    private final transient ThreadLocal<Set<VaadinSession>> myHandledSessions;

    public EditorApplicationService(VaadinServlet servlet,
            DeploymentConfiguration deploymentConfiguration)
            throws ServiceException {
        super(servlet, deploymentConfiguration);
        init();

        myHandledSessions = new ThreadLocal<Set<VaadinSession>>();
    }

    /*
     * Ensure that both RequestEnd for the viewport session and for the external
     * UI sessions are handled.
     */
    @Override
    public void requestEnd(VaadinRequest request, VaadinResponse response,
            VaadinSession session) {
        // A non-null set means an outer requestEnd on this thread is already running; sessions it
        // has handled are skipped so the nested calls below don't recurse.
        Set<VaadinSession> sessionsSet = myHandledSessions.get();
        if (sessionsSet != null && sessionsSet.contains(session)) {
            // Nothing to do. This request has been handled already
            return;
        }
        // Only the outermost call on a thread creates the set, and only that call clears it again.
        boolean isFirstRequest = sessionsSet == null;

        super.requestEnd(request, response, session);
        if (session != null) {
            Collection<VaadinSession> sessions = ExternalUISessionAccessor
                    .getInstance().getSessions();
            // With no external sessions nothing is fanned out and no thread-local set is created.
            if (sessions.isEmpty()) {
                return;
            }
            if (sessionsSet == null) {
                sessionsSet = new HashSet<VaadinSession>();
                myHandledSessions.set(sessionsSet);
            }
            sessionsSet.add(session);
            // Ends the request for every other live external session too, each through its own
            // service; the thread-local set keeps those nested calls from fanning out again.
            for (VaadinSession vaadinSession : sessions) {
                if (!session.equals(vaadinSession)) {
                    // The nested service expects its own session as the current instance while
                    // ending the request.
                    CurrentInstance.setCurrent(vaadinSession);
                    vaadinSession.getService().requestEnd(request, response,
                            vaadinSession);
                }
            }
        }
        // Clearing the set lets the next request on this pooled thread start the fan-out afresh.
        if (isFirstRequest) {
            // finished first request, new requests will be handled normally
            myHandledSessions.set(null);
        }
    }
}
