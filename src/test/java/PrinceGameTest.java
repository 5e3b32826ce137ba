import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class PrinceGameTest {

	/**
	 * Starts PrinceTiledLayer as the host does and waits for the screen it shows.
	 */
	static Displayable start() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "PrinceTiledLayer"});
		PrinceTiledLayer midlet = (PrinceTiledLayer) MIDletBridge.getCurrentMIDlet();
		for (int i = 0; i < 100 && midlet.getDisplay().getCurrent() == null; i++) {
			Thread.sleep(50);
		}
		return midlet.getDisplay().getCurrent();
	}

	@Test
	public void startShowsTheGame() throws Exception {
		assertTrue(start() instanceof PrinceGameCanvas);
	}
}
