/*
 * On Windows only, adds an invisible composite to a parent and uses the moment SWT turns its
 * layout deferral off to run the display's queued asyncExec runnables. All instances share three
 * things: a static list of weak references, one fake Display whose synchronizer is briefly swapped
 * to run the real queue, and one PreEvent listener. That listener counts events and blocks
 * flushing while a focused control's menu is visible. A flush happens only in the first live
 * composite of the list, and only when no PreEvent arrived since the previous check.
 */
package com.vaadin.designer.eclipse.editors;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Synchronizer;

/**
 * This workaround injects a pure java {@link Display} as a proxy synchronizer object between
 * the display's {@link Synchronizer} and the UI-thread, flushing the asynchronous queue when
 * layout deferral ends.
 *
 * Note that it is applied on Windows ONLY.
 */
/*package*/ class FakeComposite extends Composite {
    private static final String WIN = "win";
    /**
     * Weak references let composites be collected. cleanUp prunes collected or disposed entries at
     * most once per interval.
     */
    private static final List<WeakReference<FakeComposite>> COMPOSITES = new LinkedList<WeakReference<FakeComposite>>();
    /**
     * Its overrides of create, init and checkDevice do nothing, so constructing it does not create
     * a native display.
     */
    private static final FakeDisplay FAKE_DISPLAY = new FakeDisplay();

    private FakeComposite(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout());
        // A deferred layout request makes SWT later call setLayoutDeferred(false) on this
        // composite, which is the hook used below; setLayoutDeferred requests it again each time.
        layout(null, SWT.DEFER);
        // init runs before this composite joins COMPOSITES, so the PreEvent listener is attached
        // only while the list is empty.
        PreEventListener.getInstance().init(getDisplay());
    }

    /**
     * Inject fake composite with fake asynchronous dispatcher.
     *
     * @param parent
     *            the parent component
     */
    /*package*/ static void injectAsyncDispatcher(Composite parent) {
        String os = Platform.getOS();
        // Locale.ENGLISH keeps the lowercasing independent of the default locale.
        if (os != null && os.toLowerCase(Locale.ENGLISH).contains(WIN)) {
            COMPOSITES.add(new WeakReference<FakeComposite>(new FakeComposite(parent)));
        }
    }

    @Override
    public void setLayoutDeferred(boolean defer) {
        if (!defer) { // only acts when deferral is turned off
            final PreEventListener listener = PreEventListener.getInstance();

            // Reads the count before resetting it, so each check covers only the events since the
            // previous call.
            boolean queueIsEmpty = listener.isEventsQueueEmpty(getDisplay());
            listener.resetEventsCount();
            try {
                if (queueIsEmpty && isFirst() && listener.canFlush()) {
                    flushAsyncQueue();
                }
            } finally {
                // Requests the next deferred layout, keeping the hook alive until the composite is
                // disposed.
                if (!isDisposed()) {
                    layout(null, SWT.DEFER);
                }
            }
        }
    }

    private void flushAsyncQueue() {
        FAKE_DISPLAY.flushAsyncQueue(getDisplay().getSynchronizer());
    }

    /**
     * Only the head of the list may flush, so several composites do not each flush. A collected
     * head is removed and false is returned; the new head is checked on a later call.
     */
    private boolean isFirst() {
        if (COMPOSITES.isEmpty()) {
            return false;
        } else {
            FakeComposite composite = COMPOSITES.get(0).get();
            if (composite == null) {
                COMPOSITES.remove(0);
            }
            return equals(composite);
        }
    }

    private static class FakeDisplay extends Display {
        private static final Synchronizer FAKE_SYNCHRONIZER = new Synchronizer(Display.getDefault());

        private FakeDisplay() {
            setSynchronizer(FAKE_SYNCHRONIZER);
        }

        @Override
        protected void checkDevice() {
            // do nothing
        }

        @Override
        protected void create(DeviceData data) {
            // do nothing
        }

        @Override
        protected void init() {
            // do nothing
        }

        /**
         * Replacing a display's synchronizer makes SWT run the async messages queued in the
         * replaced one. Installing the real synchronizer and then swapping it out again therefore
         * runs the real queue, and the fake display keeps its own synchronizer afterwards.
         */
        void flushAsyncQueue(Synchronizer synchronizer) {
            setSynchronizer(synchronizer);
            setSynchronizer(FAKE_SYNCHRONIZER);
        }
    }

    private static class PreEventListener implements Listener {
        private static final long CLEAN_UP_INTERVAL = 10 * 60 * 1000L; // 10 minutes
        private static final PreEventListener INSTANCE = new PreEventListener();
        private int myEventsCount;
        private long myLastCleanUpTime;
        /**
         * TRUE allows flushing. FALSE is set while a focused control's menu is visible. null marks
         * the first event after the menu closed, and the event after that restores TRUE.
         */
        private Boolean canFlush = true;

        static PreEventListener getInstance() {
            return INSTANCE;
        }

        @Override
        public void handleEvent(Event event) {
            if (event.type == SWT.PreEvent) {
                myEventsCount++;
            }

            final Control focused = event.display.getFocusControl();
            Menu menu = null;
            if (focused != null) {
                menu = focused.getMenu();
                if (menu != null && menu.isVisible()) {
                    canFlush = false;
                }
            }
            if (canFlush == null) {
                canFlush = true;
            } else if (!canFlush) {
                if (focused != null && menu != null && menu.isVisible()) {
                    // keep flag
                } else {
                    canFlush = null;
                }
            }
        }

        void init(Display display) {
            // cleanUp may detach the listener when the list is empty; it is attached again just
            // below in that case.
            cleanUp(display);
            if (COMPOSITES.isEmpty()) {
                display.addListener(SWT.PreEvent, this);
            }
        }

        boolean isEventsQueueEmpty(Display display) {
            boolean isEmtpy = myEventsCount == 0;
            if (isEmtpy) {
                cleanUp(display);
            }
            return isEmtpy;
        }

        boolean canFlush() {
            return Boolean.TRUE.equals(canFlush);
        }

        void resetEventsCount() {
            myEventsCount = 0;
        }

        private void cleanUp(Display display) {
            long currentTime = System.currentTimeMillis();
            // myLastCleanUpTime starts at 0, so the first call always prunes.
            if (myLastCleanUpTime + CLEAN_UP_INTERVAL < currentTime) {
                myLastCleanUpTime = currentTime;

                Iterator<WeakReference<FakeComposite>> iterator = COMPOSITES.iterator();
                while (iterator.hasNext()) {
                    WeakReference<FakeComposite> ref = iterator.next();
                    FakeComposite composite = ref.get();
                    if (composite == null || composite.isDisposed()) {
                        iterator.remove();
                    }
                }
            }

            if (COMPOSITES.isEmpty()) {
                display.removeListener(SWT.PreEvent, this);
            }
        }
    }
}
