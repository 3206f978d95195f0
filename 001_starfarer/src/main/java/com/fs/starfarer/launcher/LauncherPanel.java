/*
 * Paints a launcher backdrop image and, once setButtonVisible(true) has been called, a second
 * image at a fixed offset on top of it. Both images are read once in the constructor from resource
 * paths. main is a console-only routine that prints ModManager.VersionInfo objects built from
 * sample version strings.
 */
package com.fs.starfarer.launcher;

import com.fs.starfarer.loading.LoadingUtils;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class LauncherPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JFrame	frame;
	private Image backgroundImage;
	private Image buttonBackgroundImage;
	private boolean buttonVisible = false;
	public void setButtonVisible(boolean visible) {
		buttonVisible = visible;
	}
	
	public LauncherPanel(JFrame frame) {
		this.frame = frame;
		try {
			// If this read throws, the second read is skipped and both images stay null; the
			// exception is only printed, so construction still succeeds.
			backgroundImage = ImageIO.read(LoadingUtils.openStream("graphics/ui/launcher_bg.jpg"));
			buttonBackgroundImage = ImageIO.read(LoadingUtils.openStream("graphics/ui/launch_button_bg.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void doNothing() {}
	
	@Override
	public void paintComponent(Graphics g) {
		Point p = this.getLocationOnScreen();
		p = new Point(-p.x, -p.y);
		
		// The background is drawn first at the panel origin, so the button image drawn afterward
		// appears on top of it.
		g.drawImage(backgroundImage, 0, 0, null);
		// setButtonVisible only sets this flag and does not repaint, so callers must trigger a
		// repaint for the change to show.
		if(buttonVisible) {
			g.drawImage(buttonBackgroundImage, 190, 216, null);
		}
	}
	
	public static void main(String [] args) {
		// Each line prints the string form of one VersionInfo, independent of the panel.
		System.out.println(new ModManager.VersionInfo("0.9.1a-RC8"));
		System.out.println(new ModManager.VersionInfo("0.9.1a"));
		System.out.println(new ModManager.VersionInfo("2.6"));
		System.out.println(new ModManager.VersionInfo("0.26"));
	}
}
