package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.game.GameApp;

import org.junit.Test;

/** The MIDlet's start path, as the host runs it: constructor, launch, initialize, then the main menu. */
public class StartTest
{
	@Test
	public void theMenuBecomesTheCurrentScreenAndTakesKeys() throws Exception
	{
		Host.start();
		assertSame(GameApp.menu, GameBase.currentScreen);
		assertSame(Game.mainMenu, GameScreen.activeScreen);
		final int focus = Game.mainMenu.focusIndex;
		Host.key(-2);
		assertTrue("the down key moves the focus", Game.mainMenu.focusIndex != focus);
	}
}
