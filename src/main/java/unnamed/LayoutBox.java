/*
 * Arranges child views in rows inside its own bounds, wrapping like text and then shifting items
 * to honour alignFlags. Callers fill it with addItem, addText or the sprite helpers and can mark
 * forced row starts with addBreak. They then call layoutItems (or layout or relayout), which
 * measures every item, sets each item's x and y relative to the box, records the content extent in
 * contentBounds and sets laidOut. paint draws only after a completed layout and offsets items by
 * scrollX and scrollY, while scroll moves scrollY within the content extent.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LayoutBox extends Actor {
    /**
     * Child views in flow and paint order; layoutItems rewrites each one's bounds.x and bounds.y
     * relative to this box.
     */
    public Vector items;
    /**
     * Integer item indices that must start a new row; isBreakAt scans the whole list on every
     * call.
     */
    public Vector breakIndices = new Vector();
    /**
     * Bit set read by layoutItems and addText: 1 centres each row, 4 spreads row items with 0x10
     * choosing the rule, 2 centres all rows vertically, 8 shifts rows vertically with 32 choosing
     * the rule, 64 gives each label the whole text width, and 128 wraps at screen width then
     * shrinks to the widest row.
     */
    public int alignFlags = 0;
    /**
     * When not -1, every row advances by this height and items are centred in it; -1 makes each
     * row as tall as its tallest item.
     */
    public int fixedRowHeight = -1;
    /**
     * Set when addText ends a word on a newline, so the next word added, even by a later addText
     * call, starts a new row.
     */
    public boolean newLinePending = false;
    /**
     * Extent of the last layout: y is the vertical centring offset, never negative, and height is
     * the total of all rows; scroll takes its limits from both.
     */
    public Rect contentBounds = new Rect(0, 0, 0, 0);
    public int scrollX = 0;
    public int scrollY = 0;
    /**
     * Gate for paint: clearItems, addText and the start of layoutItems set it false, and it stays
     * false until layoutItems completes.
     */
    public boolean laidOut = true;
    public int scrollOffset = 0;
    public Rect savedBounds;
    public Rect clipBounds = new Rect(0, 0, 0, 0);

    public LayoutBox() {
        this.items = new Vector();
    }

    public final void addItem(View item) {
        this.items.addElement(item);
    }

    public final void addImageItem(AtlasSheet sheet, int frame) {
        if (sheet != null) {
            this.addItem(new Sprite(sheet, frame));
        }

    }

    public final void addFramedImageItem(AtlasSheet sheet, int frame) {
        if (sheet != null) {
            this.addItem(new FramedSprite(sheet, frame));
        }

    }

    /**
     * Clearing newLinePending stops a newline left over from earlier text from breaking the new
     * content.
     */
    public final void clearItems() {
        this.newLinePending = false;
        this.items.removeAllElements();
        this.breakIndices.removeAllElements();
        this.laidOut = false;
    }

    public final void relayout() {
        this.layoutItems();
    }

    // As a View, a box lays out its items
    public final void layout() {
        this.layoutItems();
    }

    public final void reset() {
        this.clearItems();
    }

    /**
     * The index is the position in items of a new row's first item; a break at 0 records an empty
     * first row, which both layout passes count in the same way.
     */
    public final void addBreak(int index) {
        this.breakIndices.addElement(new Integer(index));
    }

    public final boolean isBreakAt(int index) {
        for (int i = 0; i < this.breakIndices.size(); ++i) {
            Integer breakIndex;
            if ((breakIndex = (Integer) this.breakIndices.elementAt(i)).intValue() == index) {
                return true;
            }
        }

        return false;
    }

    public final void layoutItems() {
        this.laidOut = false;
        this.scrollY = this.scrollX = 0;
        this.scrollOffset = 0;
        int count = this.items.size();

        // Every item is measured first, so wrapping uses current widths and heights.
        for (int index = 0; index < count; ++index) {
            View item = (View) this.items.elementAt(index);
            item.measure();
        }

        // Flow the items left to right, wrapping into rows
        int rowX = 0;
        int rowY = 0;
        int rowCount = 0;
        Vector rowWidths = new Vector();
        Vector rowCounts = new Vector();
        int maxRowWidth = 0;
        // With flag 128, wrapping uses the full screen width; the box shrinks to its widest row
        // once all rows are known.
        if ((this.alignFlags & 128) != 0) {
            this.bounds.width = (short) GameBase.screenWidth;
        }

        short rowHeight = 0;
        for (int index = 0; index < count; ++index) {
            Rect itemBounds = ((View) this.items.elementAt(index)).bounds;
            // A row wraps when it already holds an item and this one would overflow the box, or
            // when a break is marked here; e.g. width 100 and items 40, 40 and 30 wide put the
            // first two at x 0 and 40 and wrap the third to x 0 of the next row.
            if (rowCount > 0 && rowX + itemBounds.width > this.bounds.width || this.isBreakAt(index)) {
                rowY += this.fixedRowHeight == -1 ? rowHeight : this.fixedRowHeight;
                maxRowWidth = maxRowWidth > rowX ? maxRowWidth : rowX;
                rowWidths.addElement(new Integer(rowX));
                rowCounts.addElement(new Integer(rowCount));
                rowX = 0;
                rowCount = 0;
                rowHeight = 0;
            }

            rowHeight = rowHeight > itemBounds.height ? rowHeight : itemBounds.height;
            itemBounds.x = (short) rowX;
            itemBounds.y = (short) rowY;
            rowX += itemBounds.width;
            ++rowCount;
        }

        int contentHeight = rowY + (this.fixedRowHeight == -1 ? rowHeight : this.fixedRowHeight);
        int widest = maxRowWidth > rowX ? maxRowWidth : rowX;
        rowWidths.addElement(new Integer(rowX));
        rowCounts.addElement(new Integer(rowCount));
        if ((this.alignFlags & 128) != 0) {
            this.bounds.width = (short) widest;
        }

        if (this.alignFlags != 0) {
            // Shift each item according to the alignment flags of its row
            int row = 0;
            int totalRows = rowWidths.size();
            // The pass starts on row 0's recorded width and count. An item whose y differs from
            // the current row's, or that is marked as a break, moves it to the next recorded row,
            // which matches where the first pass began rows.
            int itemsInRow = (Integer) rowCounts.elementAt(0);
            int rowWidth = (Integer) rowWidths.elementAt(0);
            int column = 0;
            short currentRowY = 0;
            short rowMaxHeight = 0;

            for (int index = 0; index < count; ++index) {
                Rect itemBounds = ((View) this.items.elementAt(index)).bounds;
                if (currentRowY != itemBounds.y || this.isBreakAt(index)) {
                    currentRowY = itemBounds.y;
                    column = 0;
                    ++row;
                    rowWidth = (Integer) rowWidths.elementAt(row);
                    itemsInRow = (Integer) rowCounts.elementAt(row);
                    rowMaxHeight = 0;
                }

                // This is a running maximum, so each item is centred against the tallest item up
                // to and including itself in its row.
                rowMaxHeight = rowMaxHeight > itemBounds.height ? rowMaxHeight : itemBounds.height;
                if ((this.alignFlags & 1) != 0) {
                    // E.g. box width 100 and a row 80 wide shift every item in that row right by
                    // 10.
                    itemBounds.x += (this.bounds.width - rowWidth) / 2;
                } else if ((this.alignFlags & 4) != 0) {
                    if ((this.alignFlags & 0x10) != 0) {
                        if (itemsInRow > 1) {
                            // The spare width becomes equal gaps, so the last item ends at the
                            // right edge; e.g. spare 20 with two items shifts them by 0 and 20.
                            itemBounds.x += (this.bounds.width - rowWidth) * column / (itemsInRow - 1);
                        } else {
                            itemBounds.x += (this.bounds.width - rowWidth) / 2;
                        }
                    } else {
                        // E.g. spare 20 with two items shifts them by 20×1/4 = 5 and 20×2/4 = 10.
                        itemBounds.x += (this.bounds.width - rowWidth) * (column + 1) / (itemsInRow + 2);
                    }
                }

                if ((this.alignFlags & 2) != 0) {
                    int offset;
                    if ((offset = (this.bounds.height - contentHeight) / 2) > 0) {
                        itemBounds.y += offset;
                    }
                } else if ((this.alignFlags & 8) != 0) {
                    if ((this.alignFlags & 32) != 0) {
                        if (totalRows > 1) {
                            // Rows spread from no shift for row 0 to the full spare height for the
                            // last row; with one row nothing moves.
                            itemBounds.y += (this.bounds.height - contentHeight) * row / (totalRows - 1);
                        }
                    } else {
                        // Unlike flag 2, this shift is not clamped, so content taller than the box
                        // moves up.
                        itemBounds.y += (this.bounds.height - contentHeight) / 2;
                    }
                }

                if (this.fixedRowHeight != -1 && this.fixedRowHeight > itemBounds.height) {
                    // Subtraction binds tighter than >>, so this adds half the difference and
                    // centres the item in the fixed row height.
                    itemBounds.y += this.fixedRowHeight - itemBounds.height >> 1;
                }

                if (this.fixedRowHeight == -1 && rowMaxHeight > itemBounds.height) {
                    itemBounds.y += rowMaxHeight - itemBounds.height >> 1;
                }

                ++column;
            }
        }

        this.contentBounds.x = 0;
        this.contentBounds.y = (short) (
                (this.alignFlags & 2) != 0 ? (this.bounds.height - contentHeight) / 2 : 0
        );
        this.contentBounds.y = 0 > this.contentBounds.y ? 0 : this.contentBounds.y;
        this.contentBounds.width = this.bounds.width;
        this.contentBounds.height = (short) contentHeight;
        this.laidOut = true;
    }

    // Splits the text into one label per word; a newline forces a row break before the next word
    public final void addText(Font font, String text) {
        this.laidOut = false;
        int end = 0;
        short textWidth = 0;
        if ((this.alignFlags & 64) != 0) {
            textWidth = font.textWidth(text);
        }

        // Each word keeps its trailing space or newline; e.g. "ab cd\nef" gives labels "ab ",
        // "cd\n" and "ef", with a break before "ef". Empty text adds nothing.
        while (end < text.length()) {
            if (this.newLinePending) {
                this.addBreak(this.items.size());
                this.newLinePending = false;
            }

            int start = end;
            int afterSpace = text.indexOf(32, start) + 1;
            int afterNewline = text.indexOf(10, start) + 1;
            // The earlier separator ends the word; indexOf gives -1 when a separator is absent,
            // and the +1 turns that into 0.
            if (afterSpace > 0 && (afterSpace < afterNewline || afterNewline == 0)) {
                end = afterSpace;
            } else if (afterNewline > 0) {
                end = afterNewline;
                this.newLinePending = true;
            } else {
                end = text.length();
            }

            String word = text.substring(start, end);
            this.addItem(new Label(font, word, textWidth));
        }

    }

    public final void paint(Graphics graphics) {
        if (this.laidOut) {
            GameBase.pushClip(this.bounds);

            for (int index = 0; index < this.items.size(); ++index) {
                View item;
                // After the scroll offsets are added, items lying wholly outside the box's width
                // and height are skipped.
                if (!((item = (View) this.items.elementAt(index)).bounds.x + item.bounds.width + this.scrollX <= 0)
                        && item.bounds.x + this.scrollX < 0 + this.bounds.width
                        && item.bounds.y + item.bounds.height + this.scrollY > 0
                        && item.bounds.y + this.scrollY < 0 + this.bounds.height) {
                    if (!this.laidOut) {
                        break;
                    }

                    // Paint the item with its bounds clipped to the box, then restore them
                    this.savedBounds = item.bounds;
                    // clipBounds is the item's screen rectangle with its right and bottom edges
                    // trimmed to the box; e.g. box x 10 width 100 and item x 80 width 40 give clip
                    // x 90 and width min(130, 110) - 90 = 20.
                    this.clipBounds.x = (short) (this.bounds.x + item.bounds.x + this.scrollX);
                    this.clipBounds.y = (short) (this.bounds.y + item.bounds.y + this.scrollY);
                    this.clipBounds.width = (short) ((this.clipBounds.x + item.bounds.width < this.bounds.x + this.bounds.width ? this.clipBounds.x + item.bounds.width : this.bounds.x + this.bounds.width) - this.clipBounds.x);
                    this.clipBounds.height = (short) ((this.clipBounds.y + item.bounds.height < this.bounds.y + this.bounds.height ? this.clipBounds.y + item.bounds.height : this.bounds.y + this.bounds.height) - this.clipBounds.y);
                    item.bounds = this.clipBounds;
                    item.paint(graphics);
                    // Restoring is needed because clipBounds is shared and is overwritten by the
                    // next item.
                    item.bounds = this.savedBounds;
                }
            }

            GameBase.popClip();
        }

    }

    public final boolean onKey(int keyFlags, int keyCode) {
        // Reports key flags with bit 1 or 8 as consumed without acting on them, and returns false
        // for any other key.
        return (keyFlags & 9) != 0;
    }

    // The scroll offset is kept in 16.16 fixed point
    public final boolean scroll(int delta) {
        int previousOffset = this.scrollOffset;
        // The upper limit undoes the vertical centring offset. The lower limit brings the
        // content's bottom to the box's bottom, or is 0 when everything fits.
        int maxOffset = -this.contentBounds.y;
        int overflow = this.contentBounds.height - this.bounds.height;
        int minOffset = -(0 > overflow ? 0 : overflow);
        // The sum is clamped to the limits converted to 16.16; e.g. content 300, box 200 and
        // contentBounds.y 0 allow -100<<16 up to 0.
        this.scrollOffset = this.scrollOffset + delta < (minOffset < 0 ? -(-minOffset << 16) : minOffset << 16) ? (minOffset < 0 ? -(-minOffset << 16) : minOffset << 16) : (this.scrollOffset + delta > (maxOffset < 0 ? -(-maxOffset << 16) : maxOffset << 16) ? (maxOffset < 0 ? -(-maxOffset << 16) : maxOffset << 16) : this.scrollOffset + delta);
        // The whole-pixel part is taken toward zero; e.g. an offset of -32768, half a pixel, gives
        // scrollY 0.
        this.scrollY = this.scrollOffset < 0 ? -(-this.scrollOffset >> 16) : this.scrollOffset >> 16;
        // A call with delta 0 always reports true; otherwise the result is true only when clamping
        // left room to move.
        return previousOffset != this.scrollOffset || delta == 0;
    }
}
