/*
 * Implements the designer's paper: an absolutely positioned, shadowed element with a resize
 * handle, whose wrapper and container hold the designed components. One instance is kept
 * statically, created by createInstance and read through getInstance, so other client classes can
 * reach its event bus and resizer width. Loading registers the resizer, page-wide input handlers
 * for selection clicks, Delete, cut, copy and paste, and a selection listener, then centers the
 * paper after layout; unloading removes them. Size changes and selections are passed to the server
 * through the RPC handler and announced on the event bus.
 */
package com.vaadin.designer.client.ui.components.root;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.google.web.bindery.event.shared.HandlerRegistrations;
import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.VCustomComponent;
import com.vaadin.designer.client.events.PaperResizeEvent;
import com.vaadin.designer.client.events.SelectionChangedEvent;

public class VPaper extends VCustomComponent {
	public static final int MARGIN = 25;

	protected static final int MOVE_TRESHOLD = 3;
	/**
	 * Replaced by each createInstance call; getInstance returns null before the first call.
	 */
	private static VPaper instance;
	/**
	 * Contains components on the paper
	 */
	Element container = DOM.createDiv();

	/**
	 * Sits between paper border and container
	 */
	Element wrapper = DOM.createDiv();
	private HandlerRegistration browserEventsHandlerRegistration;
	private ApplicationConnection connection;
	private EventBus eventBus;
	private Resizer paperResizer;

	private PaperServerRpc rpcHandler;

	private HandlerRegistration selectedComponentStateHandlerRegistration;

	private HandlerRegistration selectionHandlerRegistration;
	private SingleSelectionModel<ComponentConnector> selectionModel;

	/**
	 * Read by the selection listener when it runs, to decide whether a change is sent to the
	 * server.
	 */
	private boolean sendSelectionToServer = true; 
	
	private VPaper(final EventBus eventBus) {
		this.eventBus = eventBus;

		selectionModel = new SingleSelectionModel<ComponentConnector>();

		Style paperStyle = getElement().getStyle();
		paperStyle.setPosition(Style.Position.ABSOLUTE);
		paperStyle.setProperty("boxShadow", "2px 2px 5px #888888");

		wrapper.addClassName("paper-wrapper");
		Style wrapperStyle = wrapper.getStyle();
		wrapperStyle.setPosition(Style.Position.RELATIVE);
		wrapperStyle.setWidth(100, Style.Unit.PCT);
		wrapperStyle.setHeight(100, Style.Unit.PCT);
		getElement().appendChild(wrapper);

		container.addClassName("paper-child-container");
		Style containerStyle = container.getStyle();
		containerStyle.setWidth(100, Style.Unit.PCT);
		containerStyle.setHeight(100, Style.Unit.PCT);
		wrapper.appendChild(container);

		// The resizer works on the paper element itself, and these callbacks call rpcHandler
		// directly, so it must be set before any resize.
		paperResizer = new Resizer(getElement()) {

			@Override
			protected String getClassNamePrefix() {
				return "paper";
			}

			@Override
			protected void onResize() {
				/*
				 * The width and height have only changed visually. Update the
				 * server side that the size has changed.
				 */
				rpcHandler.heightChanged(VPaper.this.getOffsetHeight());
				rpcHandler.widthChanged(VPaper.this.getOffsetWidth());
				eventBus.fireEvent(new PaperResizeEvent());
			}

			@Override
			protected void onResizeEnd() {
				rpcHandler.resized();
			}
		};
	}

	public static VPaper getInstance() {
		return instance;
	}

	static VPaper createInstance(EventBus eventBus) {
		instance = new VPaper(eventBus);
		return instance;
	}

	/**
	 * Adds a {@link SelectedComponentStateChangeHandler} to the current
	 * selection
	 */
	public HandlerRegistration addSelectedComponentStateChangeHandler(
			SelectedComponentStateChangeHandler handler) {
		return addHandler(handler, SelectedComponentStateChangeEvent.TYPE);
	}

	/**
	 * Fits the paper into visible screen area. The paper will be as big as
	 * possible while still showing what's beyond it.
	 *
	 * @param horizontally
	 *            fit horizontally if true
	 * @param vertically
	 *            fit vertically if true
	 */
	public void fitToScreen(boolean horizontally, boolean vertically) {

		// Nothing is resized, sent or repositioned when neither axis is requested.
		if (!horizontally && !vertically) {
			return;
		}

		Element viewport = getParent().getScrollableElement();

		// Example: a 1200 x 800 viewport with a 17 px scrollbar gives offset 15 + 17 + 50 = 82, so
		// the paper becomes 1118 x 718.
		int offset = VEditorViewport.RULER_SIZE + Util.getNativeScrollbarSize()
				+ VPaper.MARGIN * 2;

		int newWidth = viewport.getOffsetWidth() - offset;
		int newHeight = viewport.getOffsetHeight() - offset;

		if (horizontally) {
			setWidth(newWidth + "px");
		}

		if (vertically) {
			setHeight(newHeight + "px");
		}

		// An unfitted axis is sent with its actual size, since the server stores the paper size
		// only after both have come in.
		rpcHandler.widthChanged(horizontally ? newWidth : getOffsetWidth());
		rpcHandler.heightChanged(vertically ? newHeight : getOffsetHeight());
		rpcHandler.resized();

		// Recentering runs after the new size is set, so the resize event reports the final size
		// and position.
		adjustPaperPosition();
		eventBus.fireEvent(new PaperResizeEvent());
	}

	public com.google.gwt.user.client.Element getContainerElement() {
        return DOM.asOld(container);
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	@Override
	public VEditorViewport getParent() {
		return (VEditorViewport) super.getParent();
	}

	public SingleSelectionModel<ComponentConnector> getSelectionModel() {
		return selectionModel;
	}

	public boolean isSendSelectionToServer() {
		return sendSelectionToServer;
	}

	public void selectComponent(ComponentConnector selected) {
		selectComponent(selected, true);
	}
	/**
	 * Stores the send flag, moves the state listener from the old selection to the new one, then
	 * selects. State changes of the selected component are re-fired on this widget as
	 * SelectedComponentStateChangeEvent, which reaches handlers added through
	 * addSelectedComponentStateChangeHandler. A null selection leaves no state listener.
	 */
	public void selectComponent(ComponentConnector selected, boolean sendToServer) {
		sendSelectionToServer = sendToServer; 
		if (selectedComponentStateHandlerRegistration != null) {
			selectedComponentStateHandlerRegistration.removeHandler();
		}
		getSelectionModel().setSelected(selected, true);

		if (selected != null) {
			selectedComponentStateHandlerRegistration = selected
					.addStateChangeHandler(new StateChangeEvent.StateChangeHandler() {

						@Override
						public void onStateChanged(StateChangeEvent event) {
							fireEvent(new SelectedComponentStateChangeEvent(
									event));
						}
					});
		}
	}

	public void setApplicationConnection(ApplicationConnection connection) {
		this.connection = connection;
	}

	public void setRpcHandler(PaperServerRpc rpcHandler) {
		this.rpcHandler = rpcHandler;

	}

	@Override
	protected void onLoad() {
		super.onLoad();

		paperResizer.register();
		// PaperSelectionHandler is given the rpcHandler and connection held at this moment, so
		// both setters must run before the paper loads.
		browserEventsHandlerRegistration = addBrowserEventsHandler();
		initSelectionHandler();

		/*
		 * Adjust paper position to the center, onload is called too early for
		 * the layout to be calculated to the point of us yet being able to
		 * center this
		 */
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			@Override
			public void execute() {
				// After a while of deferring we might not be attached anymore
				if (!isAttached()) {
					return;
				}
				adjustPaperPosition();

			}
		});

	}

	@Override
	protected void onUnload() {
		paperResizer.unregister();
		// These registrations exist only after onLoad has run.
		selectionHandlerRegistration.removeHandler();
		browserEventsHandlerRegistration.removeHandler();
		super.onUnload();
	}

	int getResizerWidth() {
		return paperResizer.getResizerWidth();
	}

	/**
	 * Centers the paper in the viewport's container, less one scrollbar width. Example: container
	 * 5000 x 5000, paper 1118 x 718, scrollbar 17 gives left = (5000 - 1118 - 17) / 2 = 1932 and
	 * top = (5000 - 718 - 17) / 2 = 2132.
	 */
	private void adjustPaperPosition() {
		Element emptySpace = getParent().getContainerElement();
		int left = (emptySpace.getOffsetWidth() - getOffsetWidth() - Util
				.getNativeScrollbarSize()) / 2;
		int top = (emptySpace.getOffsetHeight() - getOffsetHeight() - Util
				.getNativeScrollbarSize()) / 2;

		getElement().getStyle().setLeft(left, Style.Unit.PX);
		getElement().getStyle().setTop(top, Style.Unit.PX);
	}

	/**
	 * A reference to the element dropped on the paper.
	 */
	Element getRootElement() {
		return container.getFirstChildElement();
	}

	/**
	 * Preview handlers see events from the whole page, not just the paper, so Delete pressed
	 * anywhere while the paper is loaded asks the server to delete the selection; cut, copy and
	 * paste are likewise heard on the window. The five registrations are combined, so onUnload
	 * removes them in one call.
	 */
	private HandlerRegistration addBrowserEventsHandler() {

		HandlerRegistration clickHandlerRegistration = Event
				.addNativePreviewHandler(new PaperSelectionHandler(this,
						rpcHandler, connection));
		HandlerRegistration keyboardHandlerRegistration = Event
				.addNativePreviewHandler(new Event.NativePreviewHandler() {
					@Override
					public void onPreviewNativeEvent(
							Event.NativePreviewEvent event) {
						NativeEvent nativeEvent = event.getNativeEvent();
						if (event.getTypeInt() == Event.ONKEYDOWN) {
							if (nativeEvent.getKeyCode() == KeyCodes.KEY_DELETE) {
								rpcHandler.deleteSelectedComponent();
							}
						}
					}
				});

		HandlerRegistration cutHandlerRegistration = addWindowEventHandler(
				"cut", new WindowEventHandler() {

					@Override
					public void onNativeEvent(NativeEvent event) {
						rpcHandler.cutSelectedComponent();
					}
				});

		HandlerRegistration copyHandlerRegistration = addWindowEventHandler(
				"copy", new WindowEventHandler() {

					@Override
					public void onNativeEvent(NativeEvent event) {
						rpcHandler.copySelectedComponent();
					}
				});

		HandlerRegistration pasteHandlerRegistration = addWindowEventHandler(
				"paste", new WindowEventHandler() {

					@Override
					public void onNativeEvent(NativeEvent event) {
						rpcHandler.pasteFromClipboard();
					}
				});

		return HandlerRegistrations.compose(clickHandlerRegistration,
				keyboardHandlerRegistration, cutHandlerRegistration,
				copyHandlerRegistration, pasteHandlerRegistration);
	}

	/**
	 * Listens in the bubbling phase; removeEventListener needs the same function object, so the
	 * removal closure keeps fn.
	 */
	private static native HandlerRegistration addWindowEventHandler(
			String eventName, WindowEventHandler handler) /*-{
		var fn = function (e) {
			handler.@com.vaadin.designer.client.ui.components.root.VPaper$WindowEventHandler::onNativeEvent(Lcom/google/gwt/dom/client/NativeEvent;)(e);
		};
		$wnd.addEventListener(eventName, fn, false);

		// The registration removes the listener by calling this function
		var removeFn = function () {
			$wnd.removeEventListener(eventName, fn, false);
		};
		return @com.vaadin.designer.client.ui.components.root.VPaper$WindowEventHandlerRegistration::new(Ljava/lang/Object;)(removeFn);
	}-*/;

	/**
	 * Each change is announced on the bus with the selected component, which may be null, and is
	 * also sent to the server unless the last selectComponent call passed false.
	 */
	private void initSelectionHandler() {
		selectionHandlerRegistration = getSelectionModel()
				.addSelectionChangeHandler(
						new SelectionChangeEvent.Handler() {
							@Override
							public void onSelectionChange(
									SelectionChangeEvent event) {
								eventBus.fireEvent(new SelectionChangedEvent(
										getSelectionModel()
												.getSelectedObject()));

								if (isSendSelectionToServer()) {
									rpcHandler.select(getSelectionModel()
											.getSelectedObject());
								}

							}
						});
	}

	private interface WindowEventHandler {
		void onNativeEvent(NativeEvent event);
	}

	/**
	 * Holds the JavaScript removal closure as an opaque Object; calling removeHandler again only
	 * repeats removeEventListener, which does nothing once the listener is gone.
	 */
	private static class WindowEventHandlerRegistration implements
			HandlerRegistration {
		private final Object removeFunction;

		WindowEventHandlerRegistration(Object removeFunction) {
			this.removeFunction = removeFunction;
		}

		@Override
		public void removeHandler() {
			callFunction(removeFunction);
		}

		private native void callFunction(Object fn) /*-{
			fn();
		}-*/;
	}
}
