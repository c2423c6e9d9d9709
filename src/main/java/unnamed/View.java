package unnamed;

import javax.microedition.lcdui.Graphics;

/** Something on screen with bounds (the whole screen until it is laid out): measured, laid out and painted by its owner. */
public abstract class View
{
	public Rect bounds = new Rect(0, 0, GameBase.screenWidth, GameBase.screenHeight);

	/** Places the view's content in its bounds. */
	public void layout()
	{
	}

	/** Sets the view's size from its content. */
	public void measure()
	{
		layout();
	}

	public abstract void paint(Graphics g);
}
