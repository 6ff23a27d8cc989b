import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: starts the game, windowed at the top-left of the display or full screen, and
 * reads its view back off the screen.
 */
final class GameScreen
{
	static final Robot robot;

	static
	{
		try
		{
			robot = new Robot();
		}
		catch (AWTException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Runs RaycastGame.main with the given arguments and waits for the first HUD with the given health, -1 for any. */
	static RaycastGame start(int health, String... args) throws Exception
	{
		Thread game = new Thread(() ->
		{
			try
			{
				RaycastGame.main(args);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		});
		game.setDaemon(true);
		game.start();
		waitForHud(health, 0);
		for (Frame frame : Frame.getFrames())
			if (frame instanceof RaycastGame) return (RaycastGame) frame;
		throw new AssertionError("no game window");
	}

	/** The pixels of rows y to y + height - 1 of the window, read off the screen. */
	static int[] rows(int y, int height)
	{
		return robot.createScreenCapture(new Rectangle(0, y, 320, height)).getRGB(0, 0, 320, height, null, 0, 320);
	}

	/** The HUD strip, rows 220 to 239, drawn as the game draws it. */
	static int[] hud(int health, int score)
	{
		BufferedImage buffer = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics bg = buffer.getGraphics();
		bg.setFont(new Font("Sans-Serif", Font.BOLD, 20));
		bg.setColor(new Color(0x4A4138));
		bg.fillRect(0, 220, 320, 20);
		bg.setColor(new Color(0xDAD4C6));
		bg.drawString("Health: " + health + "    Score: " + score, 8, 238);
		return buffer.getRGB(0, 220, 320, 20, null, 0, 320);
	}

	/** Waits up to 20 s until the HUD reads the score with the given health or, with health -1, any health. */
	static void waitForHud(int health, int score) throws InterruptedException
	{
		List<int[]> expected = new ArrayList<>();
		for (int h = 100; h >= 0; h -= 10)
			if (health < 0 || h == health) expected.add(hud(h, score));
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50))
		{
			int[] shown = rows(220, 20);
			for (int[] hud : expected)
				if (Arrays.equals(shown, hud)) return;
		}
		fail("the HUD never read " + (health < 0 ? "" : "Health: " + health + "    ") + "Score: " + score);
	}

	/** The floor rows nearest the player: the bottom rows of the view, which a sprite only reaches just before it hits. */
	static int[] floor()
	{
		return rows(210, 10);
	}

	/**
	 * The floor rows once they have stayed the same for 200 ms with nothing pressed. Enemies are
	 * random: one passing close by, or a hit, seen in the HUD or in the blue flash, changes these
	 * rows, so the wait starts again.
	 */
	static int[] stillFloor() throws InterruptedException
	{
		for (int tries = 0; tries < 20; tries++)
		{
			int[] hud = rows(220, 20);
			int[] floor = floor();
			Thread.sleep(200);
			int[] later = floor();
			Thread.sleep(50);
			if (Arrays.equals(hud, rows(220, 20)) && !enemyShows(floor) && !enemyShows(later))
			{
				assertArrayEquals(floor, later, "the floor changed with nothing pressed");
				return later;
			}
			Thread.sleep(500);
		}
		throw new AssertionError("the enemies never left the player alone");
	}

	/**
	 * Whether an enemy shows in the floor rows: the floor is never black nor bluer than red, while
	 * the enemy sprites and the hurt flash, 0x0080FF, are.
	 */
	private static boolean enemyShows(int[] floor)
	{
		for (int pixel : floor)
			if ((pixel & 0xFFFFFF) == 0 || (pixel & 0xFF) > (pixel >> 16 & 0xFF)) return true;
		return false;
	}

	/** Holds a key long enough for the game, which polls the keys once a frame, to see it. */
	static void hold(int keyCode, int millis)
	{
		robot.keyPress(keyCode);
		robot.delay(millis);
		robot.keyRelease(keyCode);
	}
}
