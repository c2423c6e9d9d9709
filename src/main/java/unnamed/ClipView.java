/*
 * Wraps one View as a menu entry. On layout it takes the wrapped view's size, and it paints the
 * view through a temporarily narrowed bounds rectangle. On choose() it reports the selection to
 * its owner's owner and may open a follow-up screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClipView extends View
{

// -------------------------- FIELDS ---------------------------------------------------------------------------------------------

        public Actor            owner;

        /**
         * Must be set before layout or paint, which use it directly; MenuItems assigns Labels
         * here.
         */
        public View		wrapped;
        public boolean          dirty = false;
        public boolean          visible = true;                 // A hidden item is skipped by its MenuList

        public boolean          selectable = false;             // If true, choose() notifies the owning screen
        public Actor nextScreen = null;

        // Temporary objects used for clipped painting
        public Rect             savedRect;
        /**
         * Reused on every paint, so while painting, wrapped.bounds points at this shared object.
         */
        public Rect             clipRect = new Rect (0, 0, 0, 0);


// -------------------------- METHODS --------------------------------------------------------------------------------------------

        public ClipView (boolean selectable)
        {
                this.selectable = selectable;
        }


        public ClipView (Actor nextScreen)
        {
                this.nextScreen = nextScreen;
                selectable = true;
        }


        public final void layout()
        {
                wrapped.layout();

                // Only the size is copied; the position stays under the parent's control.
                bounds.width = wrapped.bounds.width;
                bounds.height = wrapped.bounds.height;
        }

        public final void paint (Graphics g)
        {
                // Save original dims
                savedRect = wrapped.bounds;

                // Fit clip rect to intersection of new/old dims
                clipRect.x = (short) (bounds.x + wrapped.bounds.x);
                clipRect.y = (short) (bounds.y + wrapped.bounds.y);
                // The width stops at this view's right edge: bounds x 10 width 50, wrapped x 5
                // width 100 gives clipRect.x 15 and width min(115, 60) - 15 = 45.
                clipRect.width = (short) ((clipRect.x + wrapped.bounds.width < bounds.x + bounds.width ? clipRect.x + wrapped.bounds.width : bounds.x + bounds.width) - clipRect.x);
                clipRect.height = (short) ((clipRect.y + wrapped.bounds.height < bounds.y + bounds.height ? clipRect.y + wrapped.bounds.height : bounds.y + bounds.height) - clipRect.y);

                wrapped.bounds = clipRect;
                wrapped.paint (g);

                // The original Rect object is put back after painting, so the wrapped view's own
                // bounds survive.
                wrapped.bounds = savedRect;
        }

        public final void choose()
        {

                if (selectable)
                {
                        // owner must be set and its owner must be the screen manager; handleEvent
                        // runs before openScreen, so the handler can fill the next screen before
                        // it opens.
                        owner.owner.handleEvent (owner, this);
                        if (nextScreen != null) owner.owner.openScreen (nextScreen);
                }

        }

}
