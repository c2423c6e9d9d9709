/*
 * Host.start runs the start path before each test. The first test checks that the main menu is
 * active and that a key moves its focus. The second writes a generated atlas into the test
 * classpath root and checks that ImageAtlas reads every one of its 700 frames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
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

	@Test
	public void anAtlasLongerThanOneReadIsReadToItsLastFrame() throws Exception
	{
		Host.start();
		final StringBuffer atlas = new StringBuffer();
		for (int i = 0; i < 700; i++)
		{
			// Each line is 24 to 26 characters, so 700 lines come to 18090 characters, more than
			// the 16384 checked next.
			atlas.append("menu.png/long_").append(i).append(":0,0,1,1\n");
		}
		assertTrue(atlas.length() > 16384);
		// The file goes in the classpath root so that the resource path "/long.is.anim" finds it.
		final java.io.File file = new java.io.File(new java.io.File(StartTest.class.getResource("/").toURI()), "long.is.anim");
		final java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		out.write(atlas.toString().getBytes("UTF-8"));
		out.close();
		assertEquals(700, new ImageAtlas("/long.is.anim", false, false, false).getSheet("long").count);
		// The generated file is removed from the test output directory.
		file.delete();
	}
}
