/*
 * A single-window first-person shooter drawn in software with AWT. main builds a 256x256 tile map
 * and procedural 64x64 textures, then runs an endless frame loop: it reads input, moves the player
 * and the entities with wall collision, draws walls, floor, ceiling and sprites into an int pixel
 * array, and shows that array with a HUD strip. processEvent writes the static input fields, and
 * the loop polls them once per frame. drawTexturedQuad draws every wall face and sprite and shares
 * columnDepth and pixelDepth with the loop, so both buffers must be reset at the start of each
 * frame and walls must be drawn before the floor and ceiling, which read columnDepth.
 */
import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.util.Arrays;
import java.util.Random;

import javax.swing.JFrame;

public class RaycastGame extends JFrame
{
	// Rendering buffers
	public static float[] columnDepth = new float[321]; // Nearest opaque depth per screen column; slot 320 tracks the sprite under the crosshair
	/**
	 * Per-pixel depth for the 320x220 render area, tested and written only where a quad texel has
	 * nonzero alpha.
	 */
	public static float[] pixelDepth = new float[220 * 320];
	/**
	 * Indexed by key code; processEvent ignores codes of 256 and above.
	 */
	public static boolean[] keysDown = new boolean[256];
	/**
	 * Horizontal mouse travel summed since start and never reset, so the heading is absolute: 314
	 * pixels to the right gives a heading of about -1.57 radians.
	 */
	public static int mouseDeltaX = 0;
	/**
	 * Created in main before the window is shown, because processEvent uses it on every mouse
	 * move.
	 */
	public static Robot cursorRobot;

	/**
	 * Enabled events arrive here directly, with no listeners; super.processEvent is not called, so
	 * they get no default handling.
	 */
	@Override
	public final void processEvent( AWTEvent event )
	{
		int id = event.getID();

		if (id == KeyEvent.KEY_PRESSED || id == KeyEvent.KEY_RELEASED)
		{
			KeyEvent keyEvent = (KeyEvent) event;
			if (keyEvent.getKeyCode() < keysDown.length) keysDown[keyEvent.getKeyCode()] = id == KeyEvent.KEY_PRESSED;
		}

		// Pick up mouse movement, then put the cursor back in the centre
		if ( id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED )
		{
			// The offset is measured from x 160 because every move puts the cursor back at screen
			// point (160,110); this only reads zero after recentring if the component's origin is
			// at the screen origin.
			mouseDeltaX += ((MouseEvent) event).getX() - 160;
			cursorRobot.mouseMove( 160, 110 );
		}

		// The press stays latched until release or until the game loop fires a shot and clears it.
		if ( id == MouseEvent.MOUSE_PRESSED   ) mouseButtonHeld = true; 
		if ( id == MouseEvent.MOUSE_RELEASED  ) mouseButtonHeld = false; 

	}

	/**
	 * Set by processEvent and read by the game loop; a fired shot also clears it, so one press
	 * gives one shot.
	 */
	public static boolean mouseButtonHeld = false;

	/**
	 * Does one-time setup and then loops forever; the only way out is Escape, which calls
	 * System.exit.
	 */
	public static void main( String args[] ) throws Throwable
	{
	    long lastFrameTime;
	    int frames;

		// Entity state, index 0 is the player
	    int maxEntities = 2000;
		// Parallel arrays indexed by entity id; speeds are in tiles per second, and positions
		// advance by speed*2/fps each frame.
		float[] entityX = new float[maxEntities];
		float[] entityY = new float[maxEntities];
		float[] entityXSpeed = new float[maxEntities];
		float[] entityYSpeed = new float[maxEntities];
		float[] entityHeading = new float[maxEntities];
		// Type of entity
		// 0 = Empty
		// 1 = Passive
		// 2 = Aggressive
		// 3 = Just hit
		int[] entityType = new int[maxEntities];
		// Number of times each entity has been shot
		int[] entityHits = new int[maxEntities];

		// The map, true means open floor
		boolean[] world = new boolean[256 * 256];
		
		// Create our world
		Random r = new Random();
		// The edge rows and columns are never set, so the map is closed by solid tiles. layer =
		// (128 - distance from centre) / 15: at distance 0 it is 8 and the tile is always open; at
		// 68 it is 4 and nextInt(4) > 0 opens 3 tiles in 4; from about 113 out it is 1 or less and
		// the tile stays solid. The layer > 0 check runs first, so nextInt never gets a
		// non-positive bound.
		for (int x = 1; x < 255; x++)
		{
			for (int y = 1; y < 255; y++)
			{
				int nearx = x - 128;
				int neary = y - 128;
				int layer = (int) ((128 - sqrt(nearx * nearx + neary * neary)) / 15);
				if (layer > 7 || layer > 0 && r.nextInt(layer) > 0)
					world[x + y * 256] = true;
			}
		}

		// Setup the graphics engine
		RaycastGame w = new RaycastGame();

		// Without these masks processEvent would not see key or mouse events, because no listeners
		// are registered.
		w.enableEvents( AWTEvent.COMPONENT_EVENT_MASK |
						AWTEvent.CONTAINER_EVENT_MASK |
						AWTEvent.FOCUS_EVENT_MASK |
						AWTEvent.KEY_EVENT_MASK |
						AWTEvent.MOUSE_EVENT_MASK |
						AWTEvent.MOUSE_MOTION_EVENT_MASK |
						AWTEvent.WINDOW_EVENT_MASK |
						AWTEvent.ACTION_EVENT_MASK |
						AWTEvent.ADJUSTMENT_EVENT_MASK );


		// The render target; with setAnimated(true), each newPixels() call copies the current
		// contents into screenImage.
		int[] pixels = new int[320 * 220];
		MemoryImageSource miSource = new MemoryImageSource(320, 220, pixels,	0, 320);

		miSource.setAnimated(true);

		// Image backed by the pixel buffer
		Image screenImage = w.createImage(miSource);

		w.setUndecorated(true);

		// Pre-init a handle to move mouse around with
		cursorRobot = new Robot();

		// With no arguments the game goes full screen and asks for a 320x240 mode. With any
		// argument it opens a 320x260 window instead.
		if (args.length == 0)
		{
			GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
			device.setFullScreenWindow(w);
			try
			{
				device.setDisplayMode(new DisplayMode(320, 240, 16, 60));
			}
			catch (IllegalArgumentException | UnsupportedOperationException e)
			{
				// The display offers no such mode: stay full screen in its own mode
			}
		}
		else
		{
	    	w.setSize( 320, 260);
			w.setVisible(true);
		}
		// Fetched once and reused for every frame.
		Graphics g = w.getGraphics();

		
		// Slots used: 0 and 1 for light and dark bricks, 5, 6 and 7 for sprites (indexed as 4 +
		// entity type), 10 for floor and 11 for ceiling.
		int[][] textures = new int[16][64 * 64]; // One 64x64 texture per slot
		
		// Cached textures
		for (int x = 0; x < 64; x++)
		{
			for (int y = 0; y < 64; y++)
			{
				int rr = r.nextInt(256);
				int rd = r.nextInt(256);
				int cc = 190 - ((x + y * 2) / 32 * 32 - (x - y * 2 - 128) % 32 * 2 - x - y) + rr / 8;
				// The random darkening can be stronger on lower rows, since nextInt's bound grows
				// with y, and black specks (rr < y/4) also become more frequent toward the bottom.
				int rrd = 255 - r.nextInt(y * 4 + 1) * rd / 256;
				if (rr < y / 4) rrd = 0;

				// Bricks
				textures[0][x + y * 64] = 255 << 24 | (cc * rrd / 256 << 8 | cc * rrd / 256) | cc << 16;
				// The dark brick is about 70% (180/256) of the light one; drawing faces alternate
				// between the two so neighbouring sides differ.
				cc *= 180;
				cc /= 256;
				textures[1][x + y * 64] = 255 << 24 | (cc * rrd / 256 << 8 | cc * rrd / 256) | cc << 16;

				// Floor and ceiling base
				int x1 = x - 32;
				int y1 = y - 32;
				// Manhattan distance from the texture centre, from 0 to 64.
				int b3 = (x1 > 0 ? x1 : -x1) + (y1 > 0 ? y1 : -y1);
				int cx = (b3 / 4 + rd / 16 & 255) + 128;

				// Seam pixels (every 8th column, and rows staggered by 24 per 8-column band) are
				// darkened by 16; other pixels darken by their position inside the plank.
				if (!((x & 7) < 1 || ((y + (x / 8 * 24)) & 63) < 1 )) cx -= ((y + (x / 8 * 24)) & 63) / 2; 
				else cx -= 16;

				// Ceiling
				int rrr = 255 - rr / 16;
				
				textures[11][x + y * 64] = 255 << 24 | cx * rrr / 256 << 16 | cx * rrr / 256 << 8 | cx;

				// Floor
				rrr = 255 - rr * rd / 256 * rd / 256;
				if (rr < 64) rrr = 0;
				textures[10][x + y * 64] = 255 << 24 | cx << 16 | cx * rrr / 256 << 8 | cx * rrr / 256;

				// Flame entity
				b3 = x1 * x1 + y1 * y1;
				int fx = x1 + 8;
				int fy = y1 + 8;
				cx = 255 - (int) (Math.sqrt(fx * fx + fy * fy) * 7);
				if (cx < 0) cx = 0;

				int baseY = y - 62;
				int flr = x1 * x1 + baseY * baseY * 32;
				// A flat patch near the bottom centre is made opaque black; it acts as a base.
				if (flr < 128)
				{
					b3 = 0;
					cx = 0;
				}
				// This alpha is also used for slots 6 and 7, so all three sprite textures share
				// the same silhouette.
				int alpha = (b3 < 256 ? 255 : 0) << 24;
				textures[4 + 1][x + y * 64] = alpha | cx * 128 / 256 << 16 | cx * 128 / 256 << 8 | cx;

				// Blob entity
				b3 = (x1 * x1 + y1 * y1 * 6) > 256 ?  0 : 255;
				flr = x1 * x1 + y1 * y1;

				if (flr < 48 && b3 ==255)
				{
					cx = 0;
				}
				textures[4 + 2][x + y * 64] = alpha | cx * (b3 / 2 + 128) / 256 <<16 | cx * (b3 / 2 +128)/ 256 << 8 | cx;

				// Hit flash
				textures[4 + 3][x + y * 64] = alpha | 255 << 16 | 255 << 8 | 255;

			}
		}

		w.setCursor( CROSSHAIR_CURSOR );

		// Setup our player in the world
		entityX[0] = 128.5F;
		entityY[0] = 128.5F;
		
		long now = 0;
		lastFrameTime = System.currentTimeMillis();
		frames = 0;
		
		BufferedImage buffer;
		Graphics bg = (buffer = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)).getGraphics();
		bg.setFont(new Font("Sans-Serif", Font.BOLD, 20));

		// Game state
		int health = 100;
		int score = 0;
		// The starting value is huge, so the first frames move almost nothing until a real rate is
		// measured after 100 ms.
		float fps = 1000000;
		long lastShotTime = 0;

		// Flash strength: set to 1 on contact and reduced by 2/fps per frame, so it fades in about
		// half a second.
		float dmg = 0;
		
		while (true)
		{
			// Reset depth buffers
			Arrays.fill(columnDepth, 16);
			Arrays.fill(pixelDepth, 16);
			if (keysDown[KeyEvent.VK_ESCAPE])
			{
				System.exit(0);
			}

			// Mouse turns the player
			if (health > 0) entityHeading[0] = -mouseDeltaX / 200f;
			// Movement and every projection use these values; they are taken from the negated
			// heading.
			float sinA = (float) sin(-entityHeading[0]);
			float cosA = (float) cos(-entityHeading[0]);
			if (health > 0)
			{
				if (fps > 0) dmg -= 2f / fps;

				if (dmg < 0) dmg = 0;

				// Apply deceleration
				entityXSpeed[0] *= 0.8f;
				entityYSpeed[0] *= 0.8f;
				// Apply acceleration
				if (keysDown[KeyEvent.VK_W])
				{
					entityXSpeed[0] += cosA / 4;
					entityYSpeed[0] += sinA / 4;
				}
				if (keysDown[KeyEvent.VK_S])
				{
					entityXSpeed[0] -= cosA / 4;
					entityYSpeed[0] -= sinA / 4;
				}
				if (keysDown[KeyEvent.VK_A])
				{
					entityXSpeed[0] += sinA / 4;
					entityYSpeed[0] -= cosA / 4;
				}
				if (keysDown[KeyEvent.VK_D])
				{
					entityXSpeed[0] -= sinA / 4;
					entityYSpeed[0] += cosA / 4;
				}

				// Slot 0 skips AI but goes through the same collision code. Nothing moves once
				// health drops to 0.
				for (int i = 0; i < maxEntities; i++)
				{
					if (i > 0) // Non-player entities
					{
						if (entityType[i] == 2) // Aggressive
						{
							// Direction to the player
							float xo = (entityX[0] - entityX[i]);
							// This uses the reversed Y sign. Movement goes along (cos(-h),
							// sin(-h)), so h = atan2(yo, xo) points toward the player.
							float yo = (entityY[i] - entityY[0]);

							// Damping
							entityXSpeed[i] *= 0.95f;
							entityYSpeed[i] *= 0.95f;

							// Head for the player when close, otherwise wander
							float want = (xo * xo + yo * yo < 40 ? (float) atan2(yo, xo) : (float) (r.nextFloat() * PI * 2));

							float delta = want - entityHeading[i];
							// Wrap into -PI..PI
							while (delta >= PI) delta -= 2 * PI;
							while (delta < -PI) delta += 2 * PI;

							// Add random wobble
							delta += r.nextGaussian() * 2;

							// Gaussian wobble with a deviation of 2 radians, then a gain of 0.8,
							// makes the chase erratic.
							entityHeading[i] += delta * 0.8f;
							while (entityHeading[i] >= PI)
								entityHeading[i] -= 2 * Math.PI;
							while (entityHeading[i] < -PI)
								entityHeading[i] += 2 * Math.PI;

							// Move along the heading
							entityXSpeed[i] += Math.cos(-entityHeading[i]) / 4;
							entityYSpeed[i] += Math.sin(-entityHeading[i]) / 4;
						}
						else if (entityType[i] == 3) 	// Target hit
						{
							// A hit entity shows the flash texture until 80 ms after the latest
							// shot, which is global, so any later shot extends every flash. Then
							// it becomes aggressive, even if it was passive, or after 5 hits it is
							// removed for 10 points.
							if (now - lastShotTime > 80)
							{
								if (entityHits[i] < 5)
								{
									entityType[i] = 2;
								}
								else
								{
									entityType[i] = 0;
									score += 10;
								}
							}
						}
					}

					// Collision Detection
					
					// Try to collide with walls

					// First work out how far we need to move this sprite this frame
					float xa =  (entityXSpeed[i] * 2/ fps) ;
					float ya =  (entityYSpeed[i] * 2 / fps ) ;

					// Limit the step per frame

					if (xa > 0.9) xa = 0.9f;
					if (ya > 0.9) ya = 0.9f;
					if (xa < -0.9) xa = -0.9f;
					if (ya < -0.9) ya = -0.9f;

					// Position in quarter-tile units, used to test the surrounding tiles
					int xTile = (int) ((entityX[i] - 0.5F + xa) * 4);
					int yTile = (int) ((entityY[i] - 0.5F) * 4);

					// Step for the current axis
					float step = xa;

					// First go along the X then the Y axis.
					for (int axis = 0; axis < 2; axis++)
					{
						for (int dx = -1; dx <= 1; dx++)  // neighbouring offsets
						{
							for (int dy = -1; dy <= 1; dy++)
							{
								// The mask stays in the array for negative sums as well.
								boolean notSolid = world[(xTile + dx) / 4 + (yTile + dy) / 4 * 256 & 0xFFFF];
								if (!notSolid)
								{
									step = 0; //sticks to wall
									if (axis == 0) entityXSpeed[i] = 0;
									else entityYSpeed[i] = 0;
								}
							}
						}

						// Actually increment the position along this axis.
						if (axis == 0)
							entityX[i] += step;
						else
							entityY[i] += step;

						// Y is tested from the X-updated position, so blocking one axis still
						// allows sliding along the wall.
						xTile = (int) ((entityX[i] - 0.5F) * 4);
						yTile = (int) ((entityY[i] - 0.5F + ya) * 4);
						step = ya;
					}
				}
			}

			int xTileMap = (int) (entityX[0] - 0.5F);
			int yTileMap = (int) (entityY[0] - 0.5F);

			// This offset turns the tile offsets xp and yp into player-relative coordinates for
			// drawing.
			float xMap = -(entityX[0] - xTileMap) + 1;
			float yMap = -(entityY[0] - yTileMap) + 1;

			// Clear screen
			Arrays.fill(pixels, -0x1000000);

			// Draw the walls around the player, nearest first

			for (int yo = 0; yo <= 32; yo++)
			{
				// Maps 0,1,2,3,4... to 0,1,-1,2,-2..., so a 33x33 window is scanned from the
				// player outward. Near faces fill columnDepth first, and farther faces then fail
				// the depth test.
				int yp = (yo + 1) / 2 * ((yo % 2) * 2 - 1);
				for (int xo = 0; xo <= 32; xo++)
				{
					int xp = (xo + 1) / 2 * ((xo % 2) * 2 - 1);
					boolean tile = world[xTileMap + xp + (yTileMap + yp) * 256 & 0xFFFF];
					if (!tile)
					{
						// The first face runs from (0.5,0.5) to (-0.5,0.5); three 90 degree
						// rotations give the other three sides.
						float _x0 = 0.5F, _x1 = -0.5F;
						float _y0 = 0.5F, _y1 = 0.5F;

						// Draw the four faces of this block
						for (int rot = 0; rot < 4; rot++)
						{
							drawTexturedQuad(pixels, textures[rot % 2], xp + _x0 + xMap, yp + _y0 + yMap, xp + _x1 + xMap, yp + _y1 + yMap, sinA, cosA);

							// Rotate both corners by 90 degrees
							float xT = _y1;
							_y1 = _x1;
							_x1 = -xT;

							xT = _y0;
							_y0 = _x0;
							_x0 = -xT;
						}
					}

				}
			}

			// Floor and ceiling, darkening with distance
			for (int yy = 111; yy < 220; yy++)
			{
				int line = yy * 320;
				// Each floor row yy is mirrored to row 219-yy for the ceiling.
				int lineV = (220 - yy - 1) * 320;

				// Distance of the floor at this row, 80/(yy-110): row 111 gives 80, row 219 about
				// 0.73. Rows nearer the horizon than 116 shade to black.
				float yp2 = 1 / ((yy - (220 / 2)) * 2F / 160);

				int shadea = (int) ((255 - yp2 * 255 / 16));
				if (shadea < 0) shadea = 0;

				// Texture coordinates (64 texels per tile) at the left screen edge for this
				// distance; xc2 and yc2 step them across 320 columns, spanning 2*yp2 in total.
				float xc = (entityX[0] + cosA * yp2 + sinA * yp2) * 64;
				float yc = (entityY[0] + sinA * yp2 - cosA * yp2) * 64;
				
				float xc2 = -sinA * yp2 * 2F * 64 / 320;
				float yc2 = cosA * yp2 * 2F * 64 / 320;

				for (int xx = 0; xx < 320; xx++)
				{
					float z = columnDepth[xx];
					// Floor and ceiling are drawn only where they are nearer than the wall in this
					// column.
					if (yp2 <= z)
					{
						int color = textures[10][(int) xc & 63 | ((int) yc & 63) << 6];
						pixels[line] = 0xFF << 24 | ((color >>16) & 255) * shadea / 255 << 16 | (((color >>8) & 255) * shadea / 255) << 8 | ((color & 255) * shadea / 255);

						color = textures[11][(int) xc & 63 | ((int) yc & 63) << 6];

						pixels[lineV] = 0xFF << 24 | ((color >>16) & 255) * shadea / 255 << 16 | (((color >>8) & 255) * shadea / 255) << 8 | ((color & 255) * shadea / 255);
					}

					line++;
					lineV++;

					xc += xc2;
					yc += yc2;
				}
			}

			// Depth of the nearest sprite under the crosshair
			columnDepth[320] = 16;
			int hitEntity = -1;

			// Sprites
			for (int i = 1; i < maxEntities; i++)
			{
				// An empty slot gets one random spawn try per frame on an open tile more than 16
				// tiles away, as type 1 or type 2.
				if (entityType[i] == 0)
				{
					int x = r.nextInt(252) + 2;
					int y = r.nextInt(252) + 2;
					if (world[x + y * 256])
					{
						float nx = x - entityX[0];
						float ny = y - entityY[0];
						if (nx * nx + ny * ny > 256)
						{
							entityX[i] = x;
							entityY[i] = y;
							entityHits[i] = 0;
							entityType[i] = 1 + r.nextInt(2);
						}
					}
				}
				else
				{
					float xo = entityX[i] - entityX[0];
					float yo = entityY[i] - entityY[0];

					// The sprite is a 1-tile-wide quad facing the camera. A true result means it
					// became the nearest sprite in the centre so far, so the last true value is
					// the nearest one.
					boolean hit = drawTexturedQuad(pixels,
							textures[4 + entityType[i]], xo - sinA * 0.5F, yo + cosA * 0.5F,
							xo + sinA * 0.5F, yo - cosA * 0.5F, sinA, cosA);
					if (hit) hitEntity = i;
					// Contact radius is about 0.63 tiles: the entity is removed, health drops by
					// 10, and the player is knocked back at speed 8.
					if (xo * xo + yo * yo < 0.40F)
					{
						double dd = (sqrt(xo * xo + yo * yo));
						entityType[i] = 0;
						health -= 10;
						entityXSpeed[0] -= xo / dd * 8;
						entityYSpeed[0] -= yo / dd * 8;

						dmg = 1;
					}
				}
			}

			// Screen flash when hurt
			if (dmg > 0)
			{
				// Bars of dmg*dmg*150 rows at the top and bottom: at dmg 1 they cover the screen,
				// at 0.5 about 37 rows each.
				Arrays.fill(pixels, 0, 320 * (int) (dmg * dmg * 150), 0xFF << 24 | 0x0080FF);
				Arrays.fill(pixels, 320 * (int) (220 - dmg * dmg * 150), 220 * 320, 0xFF << 24 | 0x0080FF);
			}

			// Shooting
			if (mouseButtonHeld && now - lastShotTime > 125)
			{
				if (health > 0)
				{
					mouseButtonHeld = false;
					lastShotTime = now;
					entityXSpeed[0] -= cosA / 4;
					entityYSpeed[0] -= sinA / 4;

					if (hitEntity >= 0 && entityType[hitEntity] != 0)
					{
						entityType[hitEntity] = 3;
						entityXSpeed[hitEntity] += (r.nextFloat() - 0.5F) * 2;
						entityYSpeed[hitEntity] += (r.nextFloat() - 0.5F) * 2;
						entityHits[hitEntity]++;
					}

					if (score > 0) score--;
				}
			}

			// HUD at the bottom of the screen
			miSource.newPixels();
			// The frame and the HUD are composed in the off-screen buffer and then drawn to the
			// window in one call.
			bg.drawImage(screenImage, 0, 0, null);

			bg.setColor( new Color(0x4A4138));
			bg.fillRect(0, 220, 320, 20);
			bg.setColor(new Color(0xDAD4C6));
			
			bg.drawString("Health: " + health + "    Score: " + score, 8, 238);
			g.drawImage(buffer, 0, 0, null);

			frames++;
			now = System.currentTimeMillis();

			// Update the frame rate every 100 ms
			long time = now - lastFrameTime;
			// Integer rate over windows longer than 100 ms: for example, 7 frames in 110 ms gives
			// 63.
			if (time > 100)
			{
				lastFrameTime = now;
				fps = frames * 1000 / time;
				frames = 0;
			}

		}
	}

	/**
	 * Projects a vertical textured quad between two points (relative to the player)
	 * onto the screen. Returns true when it becomes the nearest sprite in the centre column.
	 */
	private static boolean drawTexturedQuad(int[] pixels, int[] spritePixels,
			float xo_, float yo_, float xo2_, float yo2_, float sinA, float cosA)
	{
		// Rotate both ends into view space
		float xo2 = -(sinA * (xo_) - cosA * (yo_));
		float yo2 = (cosA * (xo_) + sinA * (yo_));
		float xo3 = -(sinA * (xo2_) - cosA * (yo2_));
		float yo3 = (cosA * (xo2_) + sinA * (yo2_));
		// Both ends are behind the near plane at depth 0.01, so nothing is visible.
		if (yo3 < 0.01F && yo2 < 0.01F)
			return false;

		// Clip edges
		float u0 = 0, u1 = 64;
		// An end behind the near plane is moved along the segment to depth 0.01, and its texture
		// coordinate u moves by the same fraction.
		if (yo3 < 0.01F)
		{
			xo3 = xo2 + (xo3 - xo2) * (0.01F - yo2) / (yo3 - yo2);
			u0 = u1 + (u0 - u1) * (0.01F - yo2) / (yo3 - yo2);
			yo3 = 0.01F;
		}
		if (yo2 < 0.01F)
		{
			xo2 = xo3 + (xo2 - xo3) * (0.01F - yo3) / (yo2 - yo3);
			u1 = u0 + (u1 - u0) * (0.01F - yo3) / (yo2 - yo3);
			yo2 = 0.01F;
		}

		// Scales!
		int xp0 = (int) (xo3 / yo3 * 160 + 160);
		int xp1 = (int) (xo2 / yo2 * 160 + 160);
		int w0 = (int) (1 / yo3 * 160);
		int w1 = (int) (1 / yo2 * 160);
		int xStart = xp0;
		int xd = xp1 - xStart;

		// 1/depth and u/depth vary linearly across the screen, so they are interpolated per column
		// and divided back, which keeps textures perspective-correct.
		float ul0 = 1 / yo3;
		float ul1 = 1 / yo2;
		float ur0 = u0 * ul0;
		float ur1 = u1 * ul1;

		int x0 = 0;
		int x1 = xd;
		// When xd is zero or negative, meaning a face seen from behind, x1 never exceeds x0, so
		// the loop draws nothing.
		if (xp0 < 0)
			x0 = 0 - xp0; // Clipped?
		if (xp1 > 320)
			x1 += 320 - xp1; // Clipped?

		boolean hitSprite = false;
		for (int x = x0; x < x1; x++)
		{
			// Halfway across a quad with ends at depths 1 and 3, invDepth is (1 + 1/3)/2 = 2/3, so
			// depth is 1.5.
			float invDepth = ul0 + (ul1 - ul0) * x / xd;
			float depth = 1 / invDepth;
			if (depth < columnDepth[x + xStart])
			{
				// Column 160 is the crosshair column.
				if (x + xStart == 160 && depth < columnDepth[320])
				{
					columnDepth[320] = depth;
					hitSprite = true;
				}

				int shade = (int) (255 - (255 * depth) / 16);
				if (shade < 0)
					shade = 0;

				float uPerDepth = ur0 + (ur1 - ur0) * x / xd;
				float u = uPerDepth * depth;

				// Column height
				int yd = w0 + x * (w1 - w0) / xd + 3;
				int y0 = (220 / 2 - (yd + 1) / 2);
				int _y0 = 0;
				int _y1 = yd;
				if (y0 < 0)
					_y0 = 0 - y0;
				if (y0 + yd > 220)
					_y1 += 220 - (y0 + yd);

				// columnDepth is raised only when every drawn texel is opaque. Walls therefore
				// hide the floor and later quads, while sprites with transparent texels do not.
				boolean opaque = true;
				int screenOffs = x + xStart + (y0 + _y0) * 320;

				for (int y = _y0; y < _y1; y++)
				{
					// Row v = y*64/yd stretches the 64 texel rows over the column height.
					int sc = spritePixels[(int) u & 63 | ((y << 6) / yd & 63) << 6];
					if ((sc >> 24 & 255) > 0)
					{
						if (depth < pixelDepth[screenOffs])
						{

							pixelDepth[screenOffs] = depth;

							pixels[screenOffs] = 255 << 24 | ((sc >> 16) & 255) * shade / 255 << 16 | (((sc >> 8) & 255) * shade / 255) << 8 | ((sc & 255) * shade / 255);
						}
					}
					else
					{
						opaque = false;
					}

					screenOffs += 320;
				}

				if (opaque)
					columnDepth[x + xStart] = depth;
			}
		}
		return hitSprite;
	}
}
