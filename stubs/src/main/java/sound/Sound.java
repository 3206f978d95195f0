/* Stand-in for the maker's sound library: a sound of one file. The device is not here, so
   nothing plays. */
package sound;

public class Sound {
	private final String fileName;

	public Sound(String fileName) {
		this.fileName = fileName;
	}

	/** A sound with no file. */
	public Sound() {
		this(null);
	}

	/** Plays a UI sound by id; with no device it plays nothing. */
	public static void playUISound(String id, float pitch, float volume) {
	}
}
