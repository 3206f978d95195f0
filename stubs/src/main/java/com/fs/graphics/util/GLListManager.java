/* Stand-in for the maker's drawing library: GL display lists handed out as tokens. A token's
   list is recorded once between beginList and endList and replayed by callList until it is
   invalidated. */
package com.fs.graphics.util;

import org.lwjgl.opengl.GL11;

public class GLListManager {

	/** While set, lists are drawn directly and not recorded or replayed. */
	public static boolean suspend = false;

	public static class GLListToken {
		private int id;
		private boolean valid = true;

		private GLListToken(int id) {
			this.id = id;
		}
	}

	/** Starts recording a new list; the drawing is also done while it is recorded. */
	public static GLListToken beginList() {
		if (suspend) return null;
		GLListToken token = new GLListToken(GL11.glGenLists(1));
		GL11.glNewList(token.id, GL11.GL_COMPILE_AND_EXECUTE);
		return token;
	}

	public static void endList() {
		if (suspend) return;
		GL11.glEndList();
	}

	/** Replays the token's list and returns true; false if there is none to replay. */
	public static boolean callList(GLListToken token) {
		if (suspend || token == null || !token.valid) return false;
		GL11.glCallList(token.id);
		return true;
	}

	public static void invalidateList(GLListToken token) {
		if (token == null || !token.valid) return;
		token.valid = false;
		GL11.glDeleteLists(token.id, 1);
	}
}
