/*
 * Starts the windowed game, holds W once the floor rows have settled, and expects those floor rows
 * to change.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.KeyEvent;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MoveTest
{
	@Test
	void holdingWMovesThePlayerOverTheFloor() throws Exception
	{
		GameScreen.start(-1, "window");
		int[] still = GameScreen.stillFloor();
		GameScreen.hold(KeyEvent.VK_W, 150);
		// Gives the game a few frames to redraw after the key is released.
		Thread.sleep(100);
		assertFalse(Arrays.equals(still, GameScreen.floor()), "holding W did not move the player");
	}
}
