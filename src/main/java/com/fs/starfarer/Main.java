package com.fs.starfarer;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;

import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.launcher.LauncherPanel;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.prototype.PrototypeBattle;
import com.fs.starfarer.prototype.gltest.DisplayHarness;
import com.fs.starfarer.prototype.gltest.VertexArrayTest;

/**
 * The program's start: the launcher window, then, once its launch button is clicked, the game
 * window and its frame loop.
 */
public class Main {

	/** Where LauncherPanel draws the launch button image, and that image's size. */
	public static final Rectangle LAUNCH_BUTTON = new Rectangle(190, 216, 260, 60);

	public static void main(String[] args) throws Exception {
		// No argument means the campaign. A mode none of the branches knows still opens the game
		// window, which then only clears each frame.
		String mode = args.length > 0 ? args[0] : "campaign";
		// These two modes skip the launcher and the data loading.
		if (mode.equals("displayharness")) {
			DisplayHarness.runDemo(args);
			return;
		}
		if (mode.equals("vertexarray")) {
			VertexArrayTest.launch(args);
			return;
		}
		// The main thread waits here until a click on the launch button counts the latch down.
		CountDownLatch launched = new CountDownLatch(1);
		openLauncher(launched);
		launched.await();
		runGame(mode, -1);
		// exit ends the JVM even while Swing threads are still alive.
		System.exit(0);
	}

	public static JFrame openLauncher(final CountDownLatch launched) throws Exception {
		final JFrame frame = new JFrame("Launcher");
		// invokeAndWait builds the window on the event thread and returns only once it is shown.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				LauncherPanel panel = new LauncherPanel(frame);
				panel.setButtonVisible(true);
				panel.setPreferredSize(new Dimension(640, 400));
				panel.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						// In panel coordinates, since the listener sits on the panel; clicks
						// elsewhere do nothing.
						if (!LAUNCH_BUTTON.contains(e.getPoint())) return;
						frame.dispose();
						launched.countDown();
					}
				});
				// Closing the launcher ends the program, so the latch is never counted down and
				// the game never starts.
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setResizable(false);
				frame.add(panel);
				frame.pack();
				frame.setVisible(true);
			}
		});
		return frame;
	}

	/**
	 * Loads the data, opens the game window on the campaign, a battle or the prototype, and runs
	 * frames until it is closed, or for maxFrames frames when that is not negative.
	 */
	public static void runGame(String mode, int maxFrames) throws Exception {
		ResourceLoaderState.loadAll();
		Display.setDisplayMode(new DisplayMode(1024, 768));
		Display.setTitle("Starfarer");
		// the campaign's entities lay their shadows down in the destination alpha
		Display.create(new PixelFormat().withAlphaBits(8));
		try {
			// At most one of the three is non-null, picked by mode.
			PrototypeBattle prototype = mode.equals("prototype") ? new PrototypeBattle() : null;
			CampaignEngine campaign = mode.equals("campaign") ? CampaignStart.create() : null;
			CombatEngine combat = mode.equals("combat") ? CombatEngine.createBattle(
					Arrays.asList("wolf_Strike", "wolf_Strike", "condor_Support"),
					Arrays.asList("wolf_Strike", "wolf_Strike", "wolf_Strike")) : null;
			// A negative maxFrames runs until the window is closed.
			for (int frame = 0; maxFrames < 0 || frame < maxFrames; frame++) {
				if (Display.isCloseRequested()) break;
				GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
				if (prototype != null) {
					// A fixed step of 1/60 per frame; game time keeps pace with real time only
					// while frames hold the 60 per second that sync caps them to.
					prototype.advance(1f / 60f);
					prototype.render();
				}
				if (campaign != null) CampaignStart.advanceAndRender(campaign, 1f / 60f, 1024, 768);
				if (combat != null) {
					combat.advance(1f / 60f);
					combat.renderFrame(1024, 768);
				}
				Display.update();
				Display.sync(60);
			}
		} finally {
			// The display is destroyed even when building an engine or a frame throws.
			Display.destroy();
		}
	}
}
