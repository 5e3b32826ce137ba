import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.TiledLayer;

//The game screen: it builds the level and the prince, and its loop reads the keys, moves the
//prince and draws both.

public class PrinceGameCanvas extends GameCanvas implements Runnable {

	private static final int CELL = 16;
	/**
	 * One screen of 11 x 11 cells, with tile numbers as PrinceSprite's probes read them: 2 and 1
	 * are walls, 3 is floor.
	 */
	private static final int[][] MAP = {
		{2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2},
		{2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2},
		{2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2},
		{2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2},
		{2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2},
		{2, 3, 3, 3, 0, 0, 0, 0, 0, 0, 2},
		{2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2},
		{2, 0, 0, 0, 0, 0, 0, 3, 3, 3, 2},
		{2, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2},
		{2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2},
		{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}};

	private PrinceTiledLayer midlet;
	private TiledLayer level;
	PrinceSprite prince;
	private volatile boolean running;

	public PrinceGameCanvas(PrinceTiledLayer midlet) throws Exception {
		super(true);
		this.midlet = midlet;
		level = new TiledLayer(MAP[0].length, MAP.length, Image.createImage("/tiles.png"), CELL, CELL);
		for (int row = 0; row < MAP.length; row++) {
			for (int col = 0; col < MAP[row].length; col++) {
				level.setCell(col, row, MAP[row][col]);
			}
		}
		// Frames are 16 x 24, so he stands on the platform of row 5 at y 80 - 24.
		prince = new PrinceSprite(Image.createImage("/prince.png"), 16, 24);
		prince.setPosition(16, 56);
	}

	public void start() {
		running = true;
		new Thread(this).start();
	}

	public void run() {
		Graphics g = getGraphics();
		while (running) {
			update(getKeyStates());
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			level.paint(g);
			prince.paint(g);
			flushGraphics();
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
			}
		}
	}

	private void update(int keys) {
	}

	public void autoSave() {
	}
}
