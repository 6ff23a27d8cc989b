/*
 * Starts the game windowed with full health and checks that the view rows above the HUD hold some
 * non-black pixel.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StartTest
{
	@Test
	void windowedStartDrawsTheViewAndTheHud() throws Exception
	{
		GameScreen.start(100, "window"); // returns once the HUD reads "Health: 100    Score: 0"
		assertTrue(Arrays.stream(GameScreen.rows(0, 220)).anyMatch(p -> (p & 0xFFFFFF) != 0), "the view is all black");
	}
}
