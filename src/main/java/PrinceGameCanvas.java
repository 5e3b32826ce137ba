import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

//The game screen: it builds the level and the prince, and its loop reads the keys, moves the
//prince and draws both. Its Exit command saves where the prince is and ends the game.

public class PrinceGameCanvas extends GameCanvas implements Runnable, CommandListener {

	private static final String STORE = "prince";
	private static final int CELL = 16;
	private static final int EXIT = 12;
	/**
	 * One screen of 11 x 11 cells, with tile numbers as PrinceSprite's probes read them: 2 and 1
	 * are walls, 3 is floor, 6 the edge of a ledge, 9 the air at the foot of that ledge and 12
	 * the exit.
	 */
	private static final int[][] MAP = {
		{2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2},
		{2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2},
		{2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2},
		{2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2},
		{2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2},
		{2, 3, 3, 3, 0, 0, 0, 0, 0, 0, 2},
		{2, 0, 0, 0, 0, 0, 0, 0, 0, 12, 2},
		{2, 0, 0, 0, 0, 0, 0, 6, 3, 3, 2},
		{2, 0, 0, 0, 0, 0, 9, 1, 1, 1, 2},
		{2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2},
		{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}};

	private static final int[] STAND = {0};
	private static final int[] RUN = {1, 2, 3, 4};
	private static final int[] RUN_X = {8, 8, 8, 8};
	/**
	 * Played forwards it lifts him 32 px onto a ledge ahead; prevFrame plays it backwards, so the
	 * first and last vectors are 0 to make both ways cover the same ground.
	 */
	private static final int[] CLIMB = {5, 6, 7, 8, 9};
	private static final int[] CLIMB_X = {0, 0, 8, 8, 0};
	private static final int[] CLIMB_Y = {0, -16, -16, 0, 0};
	private static final int[] STILL = {0, 0, 0, 0, 0};

	private PrinceTiledLayer midlet;
	private TiledLayer level;
	PrinceSprite prince;
	private int[] sequence;
	// 1 while he climbs up, -1 while he climbs down.
	private int climb;
	private boolean atExit;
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
		play(STAND, STILL, STILL);
		RecordStore store = RecordStore.openRecordStore(STORE, true);
		if (store.getNumRecords() > 0) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			prince.setPosition(in.readInt(), in.readInt());
			prince.setTransform(in.readInt());
		}
		store.closeRecordStore();
		addCommand(new Command("Exit", Command.EXIT, 1));
		setCommandListener(this);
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

	private void play(int[] fs, int[] vx, int[] vy) {
		if (sequence != fs) {
			prince.setFrameSequence(fs, vx, vy);
			sequence = fs;
		}
	}

	private void update(int keys) {
		// One cell ahead of his middle, to the right or to the left: where the ledge probes look.
		int ahead = (1 - prince.getTransform()) * CELL;
		if (climb > 0) {
			prince.nextFrame();
			if (prince.Last()) {
				climb = 0;
			}
		} else if (climb < 0) {
			prince.prevFrame();
			if (prince.getFrame() == 0) {
				climb = 0;
			}
		} else if (prince.Fall(level)) {
			prince.move(0, 8);
		} else if ((keys & UP_PRESSED) != 0 && prince.canClimb(level, 8, -8, ahead, 0)
				&& !prince.UDcollidesWith(level, ahead / 2, -24)) {
			play(CLIMB, CLIMB_X, CLIMB_Y);
			climb = 1;
		} else if ((keys & DOWN_PRESSED) != 0 && prince.canClimb(level, 8, 40, ahead, 0)) {
			// He turns his back to the edge, and the climb played backwards takes him down it.
			prince.setTransform(PrinceSprite.TRANS_MIRROR - prince.getTransform());
			play(CLIMB, CLIMB_X, CLIMB_Y);
			prince.setFrame(CLIMB.length - 1);
			climb = -1;
		} else if ((keys & (LEFT_PRESSED | RIGHT_PRESSED)) != 0) {
			prince.setTransform((keys & LEFT_PRESSED) != 0 ? PrinceSprite.TRANS_MIRROR : PrinceSprite.TRANS_NONE);
			play(RUN, RUN_X, STILL);
			if (!prince.collidesWith(level, (1 - prince.getTransform()) * RUN_X[prince.getFrame()], 0)) {
				prince.nextFrame();
			}
		} else {
			play(STAND, STILL, STILL);
		}
		boolean exit = level.getCell((prince.getX() + prince.getWidth() / 2) / CELL,
				(prince.getY() + prince.getHeight() / 2) / CELL) == EXIT;
		if (exit && !atExit) {
			midlet.Win();
		}
		atExit = exit;
	}

	public void commandAction(Command c, Displayable d) {
		running = false;
		midlet.exitGame();
	}

	public void autoSave() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(prince.getX());
			out.writeInt(prince.getY());
			out.writeInt(prince.getTransform());
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("error: " + ex);
		}
	}
}
