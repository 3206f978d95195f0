/* Plain stand-in for the engine's on-screen notices: a floating message is named by id and
   placed at a point in the world; this stand-in writes it to the log. */
package com.fs.starfarer.feedback;

import org.apache.log4j.Logger;
import org.lwjgl.util.vector.Vector2f;

public class Notifications {
	private static final Logger log = Logger.getLogger(Notifications.class);

	public static void showFloatingMessage(String id, float duration, float alphaMult, Vector2f loc, Vector2f vel) {
		log.info("Floating message [" + id + "] at " + loc);
	}
}
