/*
 * Builds a scrollable editing surface. An absolutely positioned wrapper with its own scrollbars
 * holds a 5000 by 5000 pixel container, shifted right and down by the ruler size, and the
 * container's first child is taken as the paper. Top and left ruler strips clip their content and
 * are scrolled in step with the wrapper, so their ticks stay lined up with the visible area. Ticks
 * are measured from the paper's offset inside the container, which is why rebuilding waits for
 * layout. Scroll events move the rulers at once but report the position on the paper's event bus
 * only after scrolling pauses, and dragging inside the container scrolls the wrapper the opposite
 * way.
 */
package com.vaadin.designer.client.ui.components.root;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.Timer;
import com.vaadin.client.ui.VCustomComponent;
import com.vaadin.designer.client.events.ScrollMoveEvent;
import com.vaadin.designer.client.ui.ShiftedRectangle;

public class VEditorViewport extends VCustomComponent implements
		ShiftedRectangle {
	/**
	 * Ruler size in pixels.
	 */
	public static final int RULER_SIZE = 15;
	/**
	 * Paper viewport size in pixels.
	 */
	public static final int VIEWPORT_SIZE = 5000;
	/**
	 * Holds the paper; its fixed size sets the wrapper's scrollable range, and its first child
	 * element is what getPaperElement returns.
	 */
	private final Element container = DOM.createDiv();
	/**
	 * Square filling the gap where the two rulers meet; unlike the rulers it is attached in the
	 * constructor.
	 */
	private Element corner = DOM.createDiv();
	private GrabbingResolver grabbingResolver;
	private Element leftRuler = DOM.createDiv();
	private RulerConfiguration rulerConfiguration = new RulerConfiguration();
	private final SaveScrollPositionTimer saveScrollPositionTimer = new SaveScrollPositionTimer();

	/**
	 * Added to the component's element only by the first horizontal build.
	 */
	private Element topRuler = DOM.createDiv();
	private Element wrapper = DOM.createDiv();

	public VEditorViewport() {
		getElement().getStyle().setBackgroundColor("lightgray");

		wrapper.addClassName("viewport-wrapper");
		Style wrapperStyle = wrapper.getStyle();

		wrapperStyle.setWidth(100, Style.Unit.PCT);
		wrapperStyle.setHeight(100, Style.Unit.PCT);

		// The container ends at 5015 pixels, so it overflows any smaller wrapper and the wrapper
		// shows scrollbars.
		wrapperStyle.setOverflow(Style.Overflow.AUTO);
		wrapperStyle.setPosition(Style.Position.ABSOLUTE);
		wrapperStyle.setBottom(0, Style.Unit.PX);
		wrapperStyle.setRight(0, Style.Unit.PX);

		getElement().appendChild(wrapper);

		container.addClassName("viewport-container");

		Style containerStyle = container.getStyle();
		containerStyle.setWidth(VIEWPORT_SIZE, Style.Unit.PX);
		containerStyle.setHeight(VIEWPORT_SIZE, Style.Unit.PX);

		// At scroll 0 the container starts just past the ruler band.
		containerStyle.setLeft(RULER_SIZE, Style.Unit.PX);
		containerStyle.setTop(RULER_SIZE, Style.Unit.PX);

		containerStyle.setPosition(Style.Position.ABSOLUTE);

		wrapper.appendChild(container);

		leftRuler.addClassName("left-ruler");
		Style leftRulerStyle = leftRuler.getStyle();
		leftRulerStyle.setPosition(Style.Position.ABSOLUTE);
		leftRulerStyle.setHeight(100, Style.Unit.PCT);
		leftRulerStyle.setWidth(RULER_SIZE, Style.Unit.PX);
		leftRulerStyle.setTop(RULER_SIZE, Style.Unit.PX);
		// Hidden overflow lets syncRulers scroll this strip from code without giving it a
		// scrollbar of its own; the top ruler works the same way.
		leftRulerStyle.setOverflow(Style.Overflow.HIDDEN);

		topRuler.addClassName("top-ruler");
		Style topRulerStyle = topRuler.getStyle();
		topRulerStyle.setPosition(Style.Position.ABSOLUTE);
		topRulerStyle.setWidth(100, Style.Unit.PCT);
		topRulerStyle.setHeight(RULER_SIZE, Style.Unit.PX);
		topRulerStyle.setLeft(RULER_SIZE, Style.Unit.PX);
		topRulerStyle.setOverflow(Style.Overflow.HIDDEN);

		Style cornerStyle = corner.getStyle();
		cornerStyle.setPosition(Style.Position.ABSOLUTE);
		cornerStyle.setWidth(RULER_SIZE, Style.Unit.PX);
		cornerStyle.setHeight(RULER_SIZE, Style.Unit.PX);
		cornerStyle.setBackgroundColor("white");

		getElement().appendChild(corner);

		// The pointer delta is subtracted from the scroll offsets, so the content follows the
		// pointer: a drag 30 px right and 10 px down from scroll (2000, 2000) scrolls to (1970,
		// 1990).
		grabbingResolver = new GrabbingResolver(container) {
			// Move the viewport under cursor!
			@Override
			protected void onGrabMove(int deltaX, int deltaY) {

				scrollTo(wrapper.getScrollLeft() - deltaX,
						wrapper.getScrollTop() - deltaY);
			}
		};

	}

	public com.google.gwt.user.client.Element getContainerElement() {
        return DOM.asOld(container);
	}

	@Override
	public Element getContentElement() {
		return getScrollableElement();
	}

	@Override
	public int getLeftShift() {

		// Only the inline display set by setRulersVisible is checked; when it is cleared the shift
		// is the ruler's rendered width, and the top shift below follows the same rule.
		if (leftRuler.getStyle().getDisplay()
				.equals(Style.Display.NONE.getCssName())) {
			return 0;
		}

		else return leftRuler.getOffsetWidth();

	}

	public Element getPaperElement() {
		// Null until the container has a child element, and the ruler builders and scrollToCenter
		// read its offsets.
		return container.getFirstChildElement();
	}

	public Element getScrollableElement() {
		return wrapper;
	}

	@Override
	public int getTopShift() {

		if (topRuler.getStyle().getDisplay()
				.equals(Style.Display.NONE.getCssName())) {

			return 0;
		}
		else return topRuler.getOffsetHeight();

	}

	public void rebuildRulers() {
		// Deferring lets the browser lay out the paper first, so the offsets read as ruler zero
		// points are current.
		Scheduler.get().scheduleDeferred(new Command() {

			@Override
			public void execute() {
				// After a while of deferring we might not be attached anymore

				if (!isAttached()) {
					return;
				}

				buildHorizontalRulers();
				buildVerticalRulers();
				syncRulers();
			}
		});
	}

	/**
	 * Toggles all three ruler parts together; clearing the inline display lets the stylesheet
	 * value apply again.
	 */
	public void setRulersVisible(boolean visible) {
		if (visible) {
			topRuler.getStyle().clearDisplay();
			leftRuler.getStyle().clearDisplay();
			corner.getStyle().clearDisplay();
		} else {
			topRuler.getStyle().setDisplay(Style.Display.NONE);
			leftRuler.getStyle().setDisplay(Style.Display.NONE);
			corner.getStyle().setDisplay(Style.Display.NONE);
		}
	}

	@Override
	protected void onAttach() {
		super.onAttach();
		grabbingResolver.register();
	}

	@Override
	protected void onDetach() {
		// A later attach registers grabbing again, but the scroll listener comes back only through
		// initScrollPositionAndHandler.
		removeScrollHandler();
		grabbingResolver.unregister();
		Event.setEventListener(container, null);
		super.onDetach();
	}

	void initScrollPositionAndHandler(int scrollLeft, int scrollTop) {
		// Remove the scroll listener to prevent triggering event
		removeScrollHandler();

		// Both coordinates must be nonzero to be restored: (0, 400) or (0, 0) falls back to
		// centering.
		if ((scrollLeft != 0) && (scrollTop != 0)) {
			scrollTo(scrollLeft, scrollTop);
		} else {
			scrollToCenter();
		}

		setScrollHandler();
	}

	/**
	 * Browsers clamp these to the scrollable range, so negative or oversized values land on the
	 * nearest edge.
	 */
	void scrollTo(int left, int top) {
		wrapper.setScrollLeft(left);
		wrapper.setScrollTop(top);

	}

	/**
	 * Starts from the scroll that centers the container in the wrapper, then, on each axis where
	 * half the paper's excess plus the resizer width is positive, moves back by that excess, the
	 * resizer width and one ruler width. Example: container 5000, wrapper 1000, resizer 10 gives
	 * left = (5000 - 1000 + 15) / 2 = 2007; a paper 800 wide gives deltaWidth -100, and -90 is not
	 * positive, so left stays 2007; a paper 1400 wide gives deltaWidth 200 and left = 2007 - 200 -
	 * 10 - 15 = 1782.
	 */
	void scrollToCenter() {
		int left, top, deltaWidth, deltaHeight;
		left = (container.getOffsetWidth() - wrapper.getOffsetWidth()
				+ RULER_SIZE)
				/ 2;
		top = (container.getOffsetHeight() - wrapper.getOffsetHeight()
				+ RULER_SIZE)
				/ 2;

		int extraOffset = VPaper.getInstance().getResizerWidth();

		deltaHeight = (getPaperElement().getOffsetHeight() - wrapper
				.getOffsetHeight()) / 2;

		if (deltaHeight + extraOffset > 0) {
			top = top - deltaHeight - extraOffset - RULER_SIZE;
		}

		deltaWidth = (getPaperElement().getOffsetWidth() - wrapper.getOffsetWidth()) / 2;

		if (deltaWidth + extraOffset > 0) {
			left = left - deltaWidth - extraOffset - RULER_SIZE;
		}

		scrollTo(left, top);

	}

	/**
	 * For vertical rulers each character goes on its own line, so -150 becomes
	 * -<br/>1<br/>5<br/>0; labels are placed one pixel past their tick position.
	 */
	private void addLabel(Element ruler, int i, int position, boolean vertical) {
		DivElement label = Document.get().createDivElement();
		label.setClassName("rulerLabel");

		StringBuilder s = new StringBuilder(i + "");

		if (vertical) {
			char[] charArray = s.toString().toCharArray();
			s = new StringBuilder(Character.toString(charArray[0]));
			for (int j = 1; j < charArray.length; j++) {
				s.append("<br/>");
				s.append(charArray[j]);
			}
		}

		label.setInnerHTML(s.toString());

		if (vertical) {
			label.getStyle().setPropertyPx("top", position + 1);
		} else {
			label.getStyle().setPropertyPx("left", position + 1);
		}
		ruler.appendChild(label);
	}

	/**
	 * Replaces the top ruler's content with one 5000 px strip, where tick i sits at i + zeroOffset
	 * so i = 0 lines up with the paper's left edge. With zeroOffset 2100 and a small unit of 5,
	 * the negative pass runs from -5 down to -2100 (at 0 px) and the positive pass from 0 up to
	 * 5000 (at 7100 px); ticks beyond 5000 px are clipped by the strip.
	 */
	private void buildHorizontalRulers() {
		// Clear top ruler
		topRuler.setInnerHTML("");
		Element ruler = DOM.createDiv();
		ruler.setClassName("topRuler");

		Style rulerStyle = ruler.getStyle();
		rulerStyle.setWidth(VIEWPORT_SIZE, Style.Unit.PX);
		rulerStyle.setBackgroundColor("#ffffff");
		rulerStyle.setPosition(Style.Position.ABSOLUTE);
		rulerStyle.setOverflow(Style.Overflow.HIDDEN);
		rulerStyle.setTop(0, Style.Unit.PX);
		rulerStyle.setHeight(RULER_SIZE, Style.Unit.PX);
		topRuler.appendChild(ruler);

		/*
		 * 0 px offset is the paper element's offsetLeft. This is needed because
		 * paper is centered once it's loaded.
		 */
		int zeroOffset = getZeroLeft();

		// From 0 to VIEWPORT_SIZE with rulerConfiguration.horizontalSmallUnit
		for (int i = 0; i <= VIEWPORT_SIZE; i += rulerConfiguration
				.getHorizontalSmallUnit()) {
			Element meter = DOM.createDiv();
			Element meter2 = DOM.createDiv();

			// The largest unit that divides i wins; with units of 5, 10 and 50, for example, 100
			// gets a large tick and a label, 30 a medium tick and 35 a small one.
			if (i % rulerConfiguration.getHorizontalLargeUnit() == 0) {
				meter.setClassName("meter50px");
				meter2.setClassName("meter50px");
				addLabel(ruler, i, i + zeroOffset, false);
			} else if (i % rulerConfiguration.getHorizontalMediumUnit() == 0) {
				meter.setClassName("meter10px");
				meter2.setClassName("meter10px");
			} else {
				meter.setClassName("meter5px");
				meter2.setClassName("meter5px");
			}

			meter.getStyle().setPropertyPx("left", i + zeroOffset);
			meter2.getStyle().setPropertyPx("left", i + zeroOffset);
			ruler.appendChild(meter);

		}

		/*
		 * Negative side
		 */
		for (int i = -rulerConfiguration.getHorizontalSmallUnit(); i >= -zeroOffset; i -= rulerConfiguration
				.getHorizontalSmallUnit()) {
			Element meter = DOM.createDiv();
			Element meter2 = DOM.createDiv();

			// Java's % keeps the sign of i but still gives 0 for a multiple, so -100 is classed
			// like 100.
			if (i % rulerConfiguration.getHorizontalLargeUnit() == 0) {
				meter.setClassName("meter50px");
				meter2.setClassName("meter50px");
				addLabel(ruler, i, i + zeroOffset, false);
			} else if (i % rulerConfiguration.getHorizontalMediumUnit() == 0) {
				meter.setClassName("meter10px");
				meter2.setClassName("meter10px");
			} else {
				meter.setClassName("meter5px");
				meter2.setClassName("meter5px");
			}

			meter.getStyle().setPropertyPx("left", i + zeroOffset);
			meter2.getStyle().setPropertyPx("left", i + zeroOffset);
			ruler.appendChild(meter);

		}

		if (topRuler.getParentElement() == null) {
			getElement().appendChild(topRuler);
		}
	}

	/**
	 * Mirrors the horizontal build using the vertical units and the paper's offsetTop, but the
	 * positive pass stops at VIEWPORT_SIZE - zeroOffset: with zeroOffset 2100 the last value is
	 * 2900, placed at 5000 px.
	 */
	private void buildVerticalRulers() {
		// Clear left ruler
		leftRuler.setInnerHTML("");

		Element ruler = DOM.createDiv();
		ruler.setClassName("leftRuler");

		Style rulerStyle = ruler.getStyle();
		rulerStyle.setHeight(VIEWPORT_SIZE, Style.Unit.PX);
		rulerStyle.setBackgroundColor("#ffffff");
		rulerStyle.setPosition(Style.Position.ABSOLUTE);
		rulerStyle.setOverflow(Style.Overflow.HIDDEN);
		rulerStyle.setWidth(RULER_SIZE, Style.Unit.PX);
		leftRuler.appendChild(ruler);

		/*
		 * 0 px offset is the paper element's offsetTop. This is needed because
		 * paper is centered once it's loaded.
		 */
		int zeroOffset = getZeroTop();

		// From 0 to VIEWPORT_SIZE - zeroOffset with rulerConfiguration.verticalSmallUnit
		for (int i = 0; i <= VIEWPORT_SIZE - zeroOffset; i += rulerConfiguration
				.getVerticalSmallUnit()) {
			Element meter = DOM.createDiv();
			Element meter2 = DOM.createDiv();

			if (i % rulerConfiguration.getVerticalLargeUnit() == 0) {
				meter.setClassName("meter50px");
				meter2.setClassName("meter50px");
				addLabel(ruler, i, i + zeroOffset, true);
			} else if (i % rulerConfiguration.getVerticalMediumUnit() == 0) {
				meter.setClassName("meter10px");
				meter2.setClassName("meter10px");
			} else {
				meter.setClassName("meter5px");
				meter2.setClassName("meter5px");
			}

			meter.getStyle().setPropertyPx("top", i + zeroOffset);
			meter2.getStyle().setPropertyPx("top", i + zeroOffset);
			ruler.appendChild(meter);

		}

		/*
		 * Negative side
		 */
		for (int i = -rulerConfiguration.getVerticalSmallUnit(); i >= -zeroOffset; i -= rulerConfiguration
				.getVerticalSmallUnit()) {
			Element meter = DOM.createDiv();
			Element meter2 = DOM.createDiv();

			if (i % rulerConfiguration.getVerticalLargeUnit() == 0) {
				meter.setClassName("meter50px");
				meter2.setClassName("meter50px");
				addLabel(ruler, i, i + zeroOffset, true);
			} else if (i % rulerConfiguration.getVerticalMediumUnit() == 0) {
				meter.setClassName("meter10px");
				meter2.setClassName("meter10px");
			} else {
				meter.setClassName("meter5px");
				meter2.setClassName("meter5px");
			}

			meter.getStyle().setPropertyPx("top", i + zeroOffset);
			meter2.getStyle().setPropertyPx("top", i + zeroOffset);
			ruler.appendChild(meter);

		}

		if (leftRuler.getParentElement() == null) {
			getElement().appendChild(leftRuler);
		}
	}

	private void fireScrollEvent(int left, int top) {
		/*
		 * saveScrollPositionTimer constantly delays sending positions until the
		 * scroll moves stop for timer.delay_ms.
		 */
		saveScrollPositionTimer.setScrollPosition(left, top);
	}

	private int getZeroLeft() {
		return getPaperElement().getOffsetLeft();
	}

	private int getZeroTop() {
		return getPaperElement().getOffsetTop();
	}

	private void removeScrollHandler() {
		Event.setEventListener(wrapper, null);
	}

	/**
	 * Sinking ONSCROLL makes the wrapper deliver scroll events to this listener.
	 */
	private void setScrollHandler() {
		Event.sinkEvents(wrapper, Event.ONSCROLL);
		Event.setEventListener(wrapper, new EventListener() {

			@Override
			public void onBrowserEvent(Event event) {

				if (Event.ONSCROLL == event.getTypeInt()) {

					syncRulers();

					fireScrollEvent(wrapper.getScrollLeft(),
							wrapper.getScrollTop());
				}
			}
		});
	}

	private void syncRulers() {
		topRuler.setScrollLeft(wrapper.getScrollLeft());
		leftRuler.setScrollTop(wrapper.getScrollTop());
	}

	/**
	 * Debounces scroll reports: each setScrollPosition stores the latest position and restarts the
	 * 200 ms countdown, because scheduling a GWT Timer cancels any pending run. Scrolls at 0, 100
	 * and 250 ms therefore fire one ScrollMoveEvent at about 450 ms, carrying the last position.
	 */
	private static class SaveScrollPositionTimer extends Timer {

		private static final int DELAY_MS = 200;
		private int left;
		private int top;

		@Override
		public void run() {
			VPaper.getInstance().getEventBus().fireEvent(new ScrollMoveEvent(
					left, top));
		}

		public void setScrollPosition(int left, int top) {
			this.left = left;
			this.top = top;
			schedule(DELAY_MS);
		}

	}
}
