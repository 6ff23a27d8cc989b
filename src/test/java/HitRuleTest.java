import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rule that picks the sprite under the crosshair; no game runs in this JVM. */
class HitRuleTest
{
	private final int[] pixels = new int[320 * 220];
	private Method draw;

	@BeforeEach
	void findDrawTexturedQuad() throws Exception
	{
		draw = RaycastGame.class.getDeclaredMethod("drawTexturedQuad", int[].class, int[].class, float.class, float.class, float.class, float.class, float.class, float.class);
		draw.setAccessible(true);
	}

	/** Draws a one-tile quad straight ahead at the given depth, across column 160, facing the player at heading 0. */
	private boolean quad(int[] texture, float depth) throws Exception
	{
		return (Boolean) draw.invoke(null, pixels, texture, depth, 0.5F, depth, -0.5F, 0F, 1F);
	}

	private static void resetDepth()
	{
		Arrays.fill(RaycastGame.columnDepth, 16);
		Arrays.fill(RaycastGame.pixelDepth, 16);
	}

	@Test
	void onlyTheNearestQuadAcrossTheCrosshairIsHit() throws Exception
	{
		int[] wall = new int[64 * 64];
		Arrays.fill(wall, 0xFF808080);
		int[] seeThrough = new int[64 * 64];

		resetDepth();
		assertTrue(quad(wall, 4), "a quad in front across the crosshair");
		resetDepth();
		assertFalse(quad(wall, -4), "a quad behind the player");
		resetDepth();
		quad(wall, 2);
		RaycastGame.columnDepth[320] = 16; // as the game does between the walls and the sprites
		assertFalse(quad(wall, 4), "a quad behind a nearer wall");
		resetDepth();
		quad(seeThrough, 2);
		assertFalse(quad(wall, 4), "a quad behind a nearer see-through sprite");
	}
}
