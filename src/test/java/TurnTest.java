/*
 * Moves the mouse sideways once the floor rows settle, and expects the game to turn the view and
 * put the pointer back at the view's centre.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.MouseInfo;
import java.awt.Point;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TurnTest
{
	@Test
	void sidewaysMouseMoveTurnsAndRecentresTheCursor() throws Exception
	{
		GameScreen.start(-1, "window");
		int[] still = GameScreen.stillFloor();
		// This is 60 pixels right of the centre at 160, 110.
		GameScreen.robot.mouseMove(220, 110);
		Thread.sleep(300);
		assertEquals(new Point(160, 110), MouseInfo.getPointerInfo().getLocation());
		assertFalse(Arrays.equals(still, GameScreen.floor()), "the mouse move did not turn the view");
	}
}
