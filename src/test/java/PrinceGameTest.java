import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import org.junit.Test;
import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class PrinceGameTest {

	/**
	 * Starts PrinceTiledLayer as the host does and waits for the screen it shows.
	 */
	static Displayable start() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "PrinceTiledLayer"});
		PrinceTiledLayer midlet = (PrinceTiledLayer) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> midlet.getDisplay().getCurrent() != null);
		return midlet.getDisplay().getCurrent();
	}

	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	/**
	 * Holds a game key for the game's own loop until done, or for five seconds.
	 */
	static boolean hold(PrinceGameCanvas game, int key, BooleanSupplier done) throws InterruptedException {
		GameCanvasKeyAccess keys = MIDletBridge.getGameCanvasKeyAccess(game);
		keys.recordKeyPressed(game, key);
		try {
			return waitFor(done);
		} finally {
			keys.recordKeyReleased(game, key);
		}
	}

	@Test
	public void startShowsTheGame() throws Exception {
		assertTrue(start() instanceof PrinceGameCanvas);
	}

	@Test
	public void runsBothWaysAndStopsAtTheWall() throws Exception {
		PrinceGameCanvas game = (PrinceGameCanvas) start();
		PrinceSprite prince = game.prince;
		prince.setPosition(16, 120);
		assertTrue(hold(game, Canvas.RIGHT, () -> prince.getX() == 88));
		assertFalse(hold(game, Canvas.RIGHT, () -> prince.getX() > 88));
		assertTrue(hold(game, Canvas.LEFT, () -> prince.getX() < 88));
		assertEquals(PrinceSprite.TRANS_MIRROR, prince.getTransform());
	}

	@Test
	public void climbsUpOntoTheLedge() throws Exception {
		PrinceGameCanvas game = (PrinceGameCanvas) start();
		PrinceSprite prince = game.prince;
		prince.setPosition(88, 120);
		assertTrue(hold(game, Canvas.UP, () -> prince.getX() == 104 && prince.getY() == 88));
	}

	@Test
	public void climbsDownTheEdge() throws Exception {
		PrinceGameCanvas game = (PrinceGameCanvas) start();
		PrinceSprite prince = game.prince;
		prince.setPosition(104, 88);
		prince.setTransform(PrinceSprite.TRANS_MIRROR);
		assertTrue(hold(game, Canvas.DOWN, () -> prince.getX() == 88 && prince.getY() == 120));
	}

	@Test
	public void fallsOffThePlatformUntilHeStands() throws Exception {
		PrinceGameCanvas game = (PrinceGameCanvas) start();
		PrinceSprite prince = game.prince;
		assertTrue(hold(game, Canvas.RIGHT, () -> prince.getY() > 56));
		int x = prince.getX();
		// He runs again only once he stands.
		assertTrue(hold(game, Canvas.RIGHT, () -> prince.getX() > x));
		assertEquals(120, prince.getY());
	}

	@Test
	public void probesReadTheirTileSets() throws Exception {
		start();
		TiledLayer level = new TiledLayer(2, 2, Image.createImage("/tiles.png"), 16, 16);
		PrinceSprite prince = new PrinceSprite(Image.createImage("/prince.png"), 16, 24);
		String left = "", right = "", floor = "", free = "", ledge = "";
		for (int tile = 0; tile <= 16; tile++) {
			level.fillCells(0, 0, 2, 2, 0);
			level.setCell(0, 1, tile);
			left += prince.collidesWith(level, 0, 0) ? tile + " " : "";
			floor += prince.Fail(level) ? "" : tile + " ";
			level.fillCells(0, 0, 2, 2, tile);
			level.setCell(0, 1, 0);
			right += prince.collidesWith(level, 0, 0) ? tile + " " : "";
			free += prince.UDcollidesWith(level, 0, 0) ? "" : tile + " ";
			ledge += prince.CGD(level, 20, 4, 0, 0) ? tile + " " : "";
		}
		assertEquals("1 2 7 16 ", left);
		assertEquals("1 2 16 ", right);
		assertEquals("3 4 5 6 7 8 13 14 15 ", floor);
		assertEquals("0 9 11 12 ", free);
		assertEquals("6 9 ", ledge);
	}

	@Test
	public void framesMoveByTheirVectorsMirroredAndBack() throws Exception {
		start();
		PrinceSprite prince = new PrinceSprite(Image.createImage("/prince.png"), 16, 24);
		prince.setFrameSequence(new int[] {0, 1, 2}, new int[] {1, 2, 4}, new int[] {8, 16, 32});
		prince.nextFrame();
		prince.nextFrame();
		assertTrue(prince.Last());
		prince.nextFrame();
		assertEquals("0 3 24", prince.getFrame() + " " + prince.getX() + " " + prince.getY());
		prince.setTransform(PrinceSprite.TRANS_MIRROR);
		prince.nextFrame();
		assertEquals("1 2 32", prince.getFrame() + " " + prince.getX() + " " + prince.getY());
		// prevFrame takes back the vector of the frame it leaves: frame 1's, not frame 0's.
		prince.prevFrame();
		assertEquals("0 4 16", prince.getFrame() + " " + prince.getX() + " " + prince.getY());
		prince.prevFrame();
		assertEquals("2 4 16", prince.getFrame() + " " + prince.getX() + " " + prince.getY());
	}
}
