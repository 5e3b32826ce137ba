/*
 * Drives the game in a headless MIDP emulator and checks it by its effects. Each test starts
 * PrinceTiledLayer through start, places the prince, then holds keys with hold while the game's
 * own loop runs, polling with waitFor until the expected position or screen shows. Record stores
 * outlive a restart in the same host, so one test's save becomes the next start's position. The
 * last two tests call PrinceSprite's probes and frame steps directly on small layers of their own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

public class PrinceGameTest {

	/**
	 * Starts PrinceTiledLayer as the host does and waits for the game screen. Starting again
	 * destroys the last MIDlet, whose save the new one resumes from.
	 */
	static PrinceGameCanvas start() throws Exception {
		Headless.main(new String[] {"--appclassloader", "system", "PrinceTiledLayer"});
		Display display = ((PrinceTiledLayer) MIDletBridge.getCurrentMIDlet()).getDisplay();
		// The game screen is shown from another thread, so the display is polled rather than read
		// once.
		waitFor(() -> display.getCurrent() instanceof PrinceGameCanvas);
		return (PrinceGameCanvas) display.getCurrent();
	}

	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 100 times, 50 ms apart, which gives the five seconds hold promises; the
		// last check decides the result even if the condition comes true during the final sleep.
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
			// Released in finally, so a key left down cannot leak into the next test's loop.
			keys.recordKeyReleased(game, key);
		}
	}

	@Test
	public void startShowsTheGame() throws Exception {
		assertNotNull(start());
	}

	@Test
	public void runsBothWaysAndStopsAtTheWall() throws Exception {
		PrinceGameCanvas game = start();
		PrinceSprite prince = game.prince;
		// Standing on the bottom floor, whose tops are at 144 = 120 + 24; at 8 px a frame he needs
		// nine steps to reach 88.
		prince.setPosition(16, 120);
		assertTrue(hold(game, Canvas.RIGHT, () -> prince.getX() == 88));
		// Holding on for the full five seconds without passing 88 shows that the wall stops him
		// there.
		assertFalse(hold(game, Canvas.RIGHT, () -> prince.getX() > 88));
		assertTrue(hold(game, Canvas.LEFT, () -> prince.getX() < 88));
		assertEquals(PrinceSprite.TRANS_MIRROR, prince.getTransform());
	}

	@Test
	public void climbsUpOntoTheLedge() throws Exception {
		PrinceGameCanvas game = start();
		PrinceSprite prince = game.prince;
		prince.setPosition(88, 120);
		prince.setTransform(PrinceSprite.TRANS_NONE);
		// The climb's vectors add up to 0 + 0 + 8 + 8 + 0 = 16 across and 0 - 16 - 16 + 0 + 0 =
		// -32 up, so from 88, 120 he lands at 104, 88.
		assertTrue(hold(game, Canvas.UP, () -> prince.getX() == 104 && prince.getY() == 88));
	}

	@Test
	public void climbsDownTheEdge() throws Exception {
		PrinceGameCanvas game = start();
		PrinceSprite prince = game.prince;
		prince.setPosition(104, 88);
		prince.setTransform(PrinceSprite.TRANS_MIRROR);
		// Facing away from the edge, he is flipped by the down key and the same vectors are taken
		// back, ending where the climb-up test began.
		assertTrue(hold(game, Canvas.DOWN, () -> prince.getX() == 88 && prince.getY() == 120));
	}

	@Test
	public void fallsOffThePlatformUntilHeStands() throws Exception {
		PrinceGameCanvas game = start();
		PrinceSprite prince = game.prince;
		prince.setPosition(16, 56);
		// From the platform of row 5 at y 56 he runs right past its end, at x 64, and starts to
		// drop 8 px a tick.
		assertTrue(hold(game, Canvas.RIGHT, () -> prince.getY() > 56));
		int x = prince.getX();
		// He runs again only once he stands.
		assertTrue(hold(game, Canvas.RIGHT, () -> prince.getX() > x));
		assertEquals(120, prince.getY());
	}

	@Test
	public void reachingTheExitShowsYouWinThenTheGame() throws Exception {
		PrinceGameCanvas game = start();
		Display display = ((PrinceTiledLayer) MIDletBridge.getCurrentMIDlet()).getDisplay();
		// His middle is at 136, 100, in an empty cell; one 8 px step right moves it to 144, which
		// is in the exit's column 9.
		game.prince.setPosition(128, 88);
		assertTrue(hold(game, Canvas.RIGHT, () -> display.getCurrent() instanceof Alert));
		assertEquals("You Win", ((Alert) display.getCurrent()).getString());
		assertTrue(waitFor(() -> display.getCurrent() == game));
		// Off the exit, so that the next start does not win at once.
		game.prince.setPosition(16, 56);
	}

	@Test
	public void exitSavesAndTheNextStartResumes() throws Exception {
		PrinceGameCanvas game = start();
		PrinceTiledLayer midlet = (PrinceTiledLayer) MIDletBridge.getCurrentMIDlet();
		game.prince.setPosition(64, 120);
		game.prince.setTransform(PrinceSprite.TRANS_MIRROR);
		DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// The game screen has a single command, so the first one in the list is Exit.
		Command exit = ((CommandUI) access.getCurrentUI().getCommandsUI().get(0)).getCommand();
		assertEquals(Command.EXIT, exit.getCommandType());
		access.commandAction(exit, game);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof PrinceTiledLayer);
		// Headless keeps record stores in memory, so the game is built again in the same host.
		PrinceSprite prince = new PrinceGameCanvas(midlet).prince;
		// Transform 2 is the value of TRANS_MIRROR.
		assertEquals("64 120 2", prince.getX() + " " + prince.getY() + " " + prince.getTransform());
	}

	@Test
	public void probesReadTheirTileSets() throws Exception {
		start();
		TiledLayer level = new TiledLayer(2, 2, Image.createImage("/tiles.png"), 16, 16);
		PrinceSprite prince = new PrinceSprite(Image.createImage("/prince.png"), 16, 24);
		// Each string collects the tiles 0 to 16 for which a probe fires, first with the tile in
		// the bottom-left cell only, then with the tile everywhere except that cell.
		String left = "", right = "", floor = "", free = "", ledge = "";
		for (int tile = 0; tile <= 16; tile++) {
			level.fillCells(0, 0, 2, 2, 0);
			level.setCell(0, 1, tile);
			left += prince.collidesWith(level, 0, 0) ? tile + " " : "";
			floor += prince.Fall(level) ? "" : tile + " ";
			level.fillCells(0, 0, 2, 2, tile);
			level.setCell(0, 1, 0);
			right += prince.collidesWith(level, 0, 0) ? tile + " " : "";
			free += prince.UDcollidesWith(level, 0, 0) ? "" : tile + " ";
			ledge += prince.canClimb(level, 20, 4, 0, 0) ? tile + " " : "";
		}
		assertEquals("1 2 7 16 ", left);
		assertEquals("1 2 7 16 ", right);
		assertEquals("3 4 5 6 7 8 13 14 15 ", floor);
		assertEquals("0 9 11 12 ", free);
		assertEquals("6 9 ", ledge);
	}

	@Test
	public void framesMoveByTheirVectorsMirroredAndBack() throws Exception {
		start();
		PrinceSprite prince = new PrinceSprite(Image.createImage("/prince.png"), 16, 24);
		Supplier<String> at = () -> prince.getFrame() + " " + prince.getX() + " " + prince.getY();
		prince.setFrameSequence(new int[] {0, 1, 2}, new int[] {1, 2, 4}, new int[] {8, 16, 32});
		prince.nextFrame();
		prince.nextFrame();
		assertTrue(prince.Last());
		prince.nextFrame();
		// Two steps add 1 + 2 and 8 + 16, and the wrap from the last frame back to 0 adds nothing
		// more.
		assertEquals("0 3 24", at.get());
		prince.setTransform(PrinceSprite.TRANS_MIRROR);
		prince.nextFrame();
		// Mirrored, frame 0's vector is applied with x negated: 3 - 1 = 2, 24 + 8 = 32.
		assertEquals("1 2 32", at.get());
		// prevFrame takes back the vector of the frame it leaves: frame 1's, not frame 0's.
		prince.prevFrame();
		assertEquals("0 4 16", at.get());
		prince.prevFrame();
		// Stepping back from frame 0 wraps to the last frame without moving him, matching the
		// forward wrap.
		assertEquals("2 4 16", at.get());
	}
}
