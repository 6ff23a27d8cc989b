import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

class ShootTest
{
	@Test
	void clickFiresAShotThatNeverTakesTheScoreBelowZero() throws Exception
	{
		RaycastGame game = GameScreen.start(-1, "window");
		MouseEvent press = new MouseEvent(game, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 160, 110, 1, false, MouseEvent.BUTTON1);
		game.processEvent(press);
		waitForShot();
		// The game holds the next shot back for 125 ms, so the press can be seen before the loop takes it
		game.processEvent(press);
		assertTrue(RaycastGame.mouseButtonHeld, "the press did not set mouseButtonHeld");
		waitForShot();
		Thread.sleep(100);
		GameScreen.waitForHud(-1, 0);
	}

	/** The game loop clears mouseButtonHeld when it fires, with no release sent. */
	private static void waitForShot() throws InterruptedException
	{
		for (int wait = 0; wait < 5000; wait++)
		{
			if (!RaycastGame.mouseButtonHeld) return;
			Thread.sleep(1);
		}
		fail("the game loop never fired the shot");
	}
}
