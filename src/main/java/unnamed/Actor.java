package unnamed;

/** A screen of the menu: it has an owner that hears its events, and takes the keys while it is shown. */
public abstract class Actor extends View
{
	public Handler owner;

	/** Called before the screen is pushed. */
	public void prepare()
	{
		layout();
	}

	public void onEnter()
	{
	}

	public void onExit()
	{
	}

	/** Takes the key state bits of GameBase.keyState and the last digit; true when the key was used. */
	public boolean handleKey(int keyState, int digit)
	{
		return false;
	}
}
