/*
 * Arranges child views along one axis, each added with a centre coordinate on that axis, and
 * centres them across the other axis inside a container as large as its largest child on that
 * axis. Children keep positions relative to the container. updateElements lays each child out
 * before repositioning, so layoutAll sees current sizes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LayoutContainer extends Actor
{
    private int layoutFlags;
    /**
     * Parallel to positions: entry j of each belongs to the same child, which addElement keeps by
     * appending to both.
     */
    private Vector elements;
    private Vector positions;

    public LayoutContainer(int layoutFlags)
    {
        this.layoutFlags = layoutFlags;
        elements = new Vector();
        positions = new Vector();
        this.bounds.width = 0;
        this.bounds.height = 0;
    }

    public void updateElements()
    {
        for (int j = 0; j < elements.size(); j++)
        {
            View element = (View)elements.elementAt(j);
            element.layout();
        }

        layoutAll();
    }

    public void onExit() { }

    public final void addElement(View element, int position)
    {
        elements.addElement(element);
        positions.addElement(new Integer(position));
    }

    public void layoutAll()
    {
        int count = elements.size();
        View element;
        int j;

        // Bit 1 places elements along x and centres them vertically; otherwise along y
        if ((layoutFlags & 1) != 0)
        {
            // The cross-axis size restarts from zero so it can also shrink, and the largest child
            // wins. Example: heights 12 and 20 give 20, and a 30-wide child of height 12 at
            // position 50 gets x 35 and y 4, as (20 - 12) >> 1 since subtraction binds before the
            // shift.
            bounds.height = 0;

            for (j = 0; j < count; j++)
                if (((View)(element = (View)elements.elementAt(j))).bounds.height > bounds.height)
                    bounds.height = element.bounds.height;

            for (j = 0; j < count; j++)
            {
                element = (View)elements.elementAt(j);
                int position = ((Integer)positions.elementAt(j)).intValue();
                element.bounds.x = ((short)(position - (element.bounds.width >> 1)));
                element.bounds.y = ((short)(bounds.height - element.bounds.height >> 1));
            }
        }
        else
        {
            bounds.width = 0;

            for (j = 0; j < count; j++)
                if (((View)(element = (View)elements.elementAt(j))).bounds.width > bounds.width)
                    bounds.width = element.bounds.width;

            for (j = 0; j < count; j++)
            {
                element = (View)elements.elementAt(j);
                int position = ((Integer)positions.elementAt(j)).intValue();
                element.bounds.y = ((short)(position - (element.bounds.height >> 1)));
                element.bounds.x = ((short)(bounds.width - element.bounds.width >> 1));
            }
        }
    }

    public void paint(Graphics g)
    {
        int count = elements.size();

        for (int i = 0; i < count; i++)
        {
            View element;
            (element = (View)elements.elementAt(i)).bounds.x += bounds.x;
            element.bounds.y += bounds.y;
            element.paint(g);
            element.bounds.x -= bounds.x;
            element.bounds.y -= bounds.y;
        }
    }

    public boolean handleKey(int keyState, int digit)
    {
        // Returning false leaves every key unhandled by this container.
        return false;
    }
}
