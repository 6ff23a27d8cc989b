/*
 * Runs the game in a child JVM from target/classes, presses Escape once its HUD shows at the
 * top-left of the screen, and expects that process to end with exit code zero within ten seconds.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class QuitTest
{
	@Test
	void escapeQuitsWithExitCodeZero() throws Exception
	{
		// A child JVM, since the game calls System.exit
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process game = new ProcessBuilder(java, "-cp", "target/classes", "RaycastGame", "window").inheritIO().start();
		try
		{
			GameScreen.waitForHud(-1, 0);
			GameScreen.hold(KeyEvent.VK_ESCAPE, 150);
			assertTrue(game.waitFor(10, TimeUnit.SECONDS), "Escape did not end the game");
			assertEquals(0, game.exitValue());
		}
		finally
		{
			// Kills a child that never quit, so no game outlives the test.
			game.destroyForcibly();
		}
	}
}
