// A vertical list of menu items (ClipViews) in rows over its bounds: up/down move the focus, fire or the left soft key chooses the focused item.
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuList extends Actor
{
        private Vector          items = new Vector();
        /**
         * -1 means nothing is focused, as before the first update() or when no item can take
         * focus.
         */
        public int              focusIndex = -1;        // The focused item; items that are hidden or notify nobody (titles) take no focus

        public final void add (ClipView item)
        {
                items.addElement (item);
                item.owner = this;
        }

        // Sizes each item from its label, then places the items
        public final void refreshLabels()
        {
                // Hidden items are sized too, so they are ready if shown again.
                for (int i = 0; i < items.size(); i++)
                {
                        ((ClipView) items.elementAt (i)).layout();
                }
                relayout();
        }

        // Places the shown items one per row, the rows splitting the bounds evenly, each item centred in its row
        public final void relayout()
        {
                int             count = 0;
                int             row = 0;
                ClipView        item;

                for (int i = 0; i < items.size(); i++)
                {
                        if (((ClipView) items.elementAt (i)).visible) count++;
                }

                for (int i = 0; i < items.size(); i++)
                {
                        item = (ClipView) items.elementAt (i);
                        if (!item.visible) continue;
                        item.bounds.x = (short) (bounds.x + (bounds.width - item.bounds.width) / 2);
                        // Row centres sit at odd multiples of height/(2*count). For example, y 0,
                        // height 120 and 3 items give centres 20, 60, 100. Multiplying first keeps
                        // integer precision. With no visible items this line is never reached, so
                        // count is never zero here.
                        item.bounds.y = (short) (bounds.y + bounds.height * (row * 2 + 1) / (count * 2) - item.bounds.height / 2);
                        row++;
                }

                update();
        }

        // Keeps the focus on an item that can take it (items may have been hidden or the index set from outside)
        public final void update()
        {
                if ((focusIndex < 0) || (focusIndex >= items.size()) || !canFocus (focusIndex))
                {
                        // An index past the end is reset to -1, so moveFocus(1) starts its search
                        // at item 0.
                        if (focusIndex >= items.size()) focusIndex = -1;
                        // If no item can take focus, moveFocus leaves focusIndex unchanged.
                        moveFocus (1);
                }
        }

        public final void layout()
        {
                refreshLabels();
        }

        public final void onEnter()
        {
                refreshLabels();
        }

        public final boolean handleKey (int keyState, int digit)
        {
                // Revalidate first, so keys act on a focus that can take it even if items were
                // hidden since the last call.
                update();

                // The bits are tested in this order, so when several are set only the first
                // matching one acts.
                if ((keyState & 1) != 0)
                {
                        moveFocus (-1);
                        return true;
                }
                if ((keyState & 8) != 0)
                {
                        moveFocus (1);
                        return true;
                }
                // The range check covers focusIndex staying -1 when nothing can take focus.
                if (((keyState & 0x210) != 0) && (focusIndex >= 0) && (focusIndex < items.size()))
                {
                        ((ClipView) items.elementAt (focusIndex)).choose();
                        return true;
                }
                return false;
        }

        public final void paint (Graphics g)
        {
                ClipView        item;

                for (int i = 0; i < items.size(); i++)
                {
                        item = (ClipView) items.elementAt (i);
                        if (!item.visible) continue;
                        if (i == focusIndex)
                        {
                                paintFocused (g, item);
                        }
                        else
                        {
                                item.paint (g);
                        }
                }
        }


// Internal methods

        private boolean canFocus (int index)
        {
                ClipView        item = (ClipView) items.elementAt (index);
                return item.visible && item.selectable;
        }

        // Moves the focus by 'step' items, wrapping around, to the next item that can take it
        private void moveFocus (int step)
        {
                // With no items the loop never runs, so the modulo never divides by zero.
                int             count = items.size();
                int             index = focusIndex;

                for (int i = 0; i < count; i++)
                {
                        // Adding count keeps the sum non-negative when stepping back. For example,
                        // from 0 with step -1 and 3 items it gives 2.
                        index = (index + step + count) % count;
                        if (canFocus (index))
                        {
                                focusIndex = index;
                                return;
                        }
                }
        }

        // The focused item is drawn as a standard menu item (edge piece and text) when it has a text that fits beside
        // the edge piece, else over a highlight bar
        private void paintFocused (Graphics g, ClipView item)
        {
                if ((GameScreen.instance != null) && (GameScreen.edgeSprite != null) && (GameScreen.iconSprite != null) && (item.wrapped instanceof Label))
                {
                        String          text = ((Label) item.wrapped).text;
                        int             edgeHeight = GameScreen.edgeSprite.frameHeight (0);

                        // Text too wide beside the edge piece falls through to the highlight bar.
                        if (GameScreen.edgeSprite.frameWidth (0) + GameScreen.bodyFont.stringWidth (text) <= GameBase.screenWidth)
                        {
                                GameScreen.instance.drawMenuItem (g, 0, text, item.bounds.y + (item.bounds.height - edgeHeight) / 2, 0, 0);
                                return;
                        }
                }

                // The clip is widened only when flagged, and the flag is cleared so later paints
                // skip the call.
                if (AtlasSheet.clipDirty)
                {
                        g.setClip (0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
                        AtlasSheet.clipDirty = false;
                }
                g.setColor (0x3d5b39);
                g.fillRect (bounds.x, item.bounds.y - 2, bounds.width, item.bounds.height + 4);
                g.setColor (0x1d2806);
                // drawRect covers one pixel more than its width and height, so width-1 and
                // height+3 outline exactly the filled bar, which extends 2 pixels above and below
                // the item.
                g.drawRect (bounds.x, item.bounds.y - 2, bounds.width - 1, item.bounds.height + 3);
                item.paint (g);
        }
}
