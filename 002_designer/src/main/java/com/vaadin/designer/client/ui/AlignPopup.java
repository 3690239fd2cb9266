/*
 * Three-by-three overlay grid for picking one of nine alignments. Each cell is styled from imgext.
 * Clicking a cell fires a value change carrying the matching entry of alignments and closes the
 * popup. showRelatively centres the popup over a target element.
 */
package com.vaadin.designer.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;
import com.vaadin.client.ui.VOverlay;
import com.vaadin.shared.ui.AlignmentInfo;

class AlignPopup
        extends VOverlay implements HasValueChangeHandlers<AlignmentInfo> {

    /**
     * Row-major order, top to bottom and then left to right; it must stay index-aligned with
     * imgext and with the cell index computed in the constructor.
     */
    private final AlignmentInfo[] alignments = 
        new AlignmentInfo[] {
            new AlignmentInfo(AlignmentInfo.TOP, AlignmentInfo.LEFT),
            new AlignmentInfo(AlignmentInfo.TOP, AlignmentInfo.CENTER),
            new AlignmentInfo(AlignmentInfo.TOP, AlignmentInfo.RIGHT),
            new AlignmentInfo(AlignmentInfo.MIDDLE, AlignmentInfo.LEFT),
            new AlignmentInfo(AlignmentInfo.MIDDLE, AlignmentInfo.CENTER),
            new AlignmentInfo(AlignmentInfo.MIDDLE, AlignmentInfo.RIGHT),
            new AlignmentInfo(AlignmentInfo.BOTTOM, AlignmentInfo.LEFT),
            new AlignmentInfo(AlignmentInfo.BOTTOM, AlignmentInfo.CENTER),
            new AlignmentInfo(AlignmentInfo.BOTTOM, AlignmentInfo.RIGHT),
        };

    /**
     * Style suffixes in the same order as alignments, so "mc" is index 4 and pairs with
     * MIDDLE/CENTER.
     */
    private final String[] imgext = new String[] { "nw", "nc", "ne", "mw",
            "mc", "me", "sw", "sc", "se" };

    private Grid main = new Grid(3, 3);

    public AlignPopup() {
        // The popup hides on an outside click and is modal.
        super(true, true);
        setWidget(main);
        addStyleName("v-align-popup");

        main.setCellPadding(0);
        main.setCellSpacing(0);

        for (int row = 0; row < main.getRowCount(); row++) {
            for (int column = 0; column < main.getColumnCount(); column++) {
                // Row-major index into both arrays. For row 1, column 2 it is 1*3+2 = 5, which
                // gives style "v-align-popup-me" and MIDDLE/RIGHT. It is final so the click
                // handler can capture it.
                final int cellIndex = row * main.getColumnCount() + column;
                String className = "v-align-popup-" + imgext[cellIndex];
                HTML cell = new HTML();
                cell.setStyleName(className);
                cell.addClickHandler(new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {
                        // Handlers added through addValueChangeHandler receive the cell's
                        // alignment, and then the popup closes.
                        ValueChangeEvent.fire(AlignPopup.this,
                                alignments[cellIndex]);
                        hide();
                    }
                });
                main.setWidget(row, column, cell);
            }
        }
    }

    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<AlignmentInfo> handler) {
        return addHandler(handler, ValueChangeEvent.getType());
    }

    public void showRelatively(final Element target) {
    	
        setPopupPositionAndShow(new PopupPanel.PositionCallback() {

            @Override
            public void setPosition(int offsetWidth, int offsetHeight) {
                // Puts the popup's centre on the target's centre. For a target at top 100 with
                // height 40 and a popup 60 high, top is 100 + 20 - 30 = 90; left is derived the
                // same way from the widths.
                int top = target.getAbsoluteTop()
                        + target.getOffsetHeight() / 2;
                top -= offsetHeight / 2;
                int left = target.getAbsoluteLeft()
                        + target.getOffsetWidth() / 2;
                left -= offsetWidth / 2;
                setPopupPosition(left, top);
            }
        });
    }
}
