/*
 * Opens a 1024x768 window and redraws one white quad through client-side vertex and color arrays
 * until the window is closed or Escape is pressed. setDisplayMode runs before Display.create, and
 * each frame sets an orthographic pixel projection, draws, then restores both matrix stacks.
 */
package com.fs.starfarer.prototype.gltest;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;

public class DisplayHarness {
	public static void runDemo(String[] args) throws LWJGLException {
		setDisplayMode();
		Display.setTitle("Vertex Array Test");

        Display.setFullscreen(false);
        Display.setVSyncEnabled(false);
        
        
        // Requests 32 bits per pixel with no alpha, a 24-bit depth buffer, an 8-bit stencil buffer
        // and no multisampling.
        Display.create(new PixelFormat(32, 0, 24, 8, 0));
            
		Mouse.setGrabbed(false);
		
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		GL11.glDisable(GL11.GL_LIGHTING);

		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
				
		while (true) {
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
			
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			
			GL11.glLoadIdentity();

			GL11.glMatrixMode(GL11.GL_PROJECTION);
			GL11.glPushMatrix();
			GL11.glLoadIdentity();
			// Maps x 0..1024 and y 0..768 onto the window with the origin at the bottom left,
			// matching the requested mode.
			GL11.glOrtho(0.0f, 1024, 0.0f, 768f, -1.0f, 1.0f);
			
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glPushMatrix();
			GL11.glLoadIdentity();

			GL11.glTranslatef(.01f, .01f, 0);

			
			drawColoredQuad();
			
			GL11.glMatrixMode(GL11.GL_PROJECTION);
			GL11.glPopMatrix();
			
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glPopMatrix();
			
			// Exit is checked before Display.update, so the frame drawn in the final pass is never
			// shown.
			if (Display.isCloseRequested() || Keyboard.isKeyDown(Keyboard.KEY_ESCAPE)) return;

			Display.update();
			
			try {
				// A short sleep keeps the loop from spinning at full speed, since vsync is off.
				Thread.sleep(3);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void drawColoredQuad()
	{
		FloatBuffer vertBuf = BufferUtils.createFloatBuffer(4*2);
		FloatBuffer colorBuf = BufferUtils.createFloatBuffer(4*4);
		float[] verts = { 10, 10, 10, 200, 200, 200, 200, 10 };
		float[] colours = { 
				1, 1, 1, 1,
				1, 1, 1, 1,
				1, 1, 1, 1,
				1, 1, 1, 1,
		};
		
		vertBuf.put(verts);
		colorBuf.put(colours);
		
		// Flipping sets the position to 0 and the limit to the written count; GL reads from the
		// buffer's position onward.
		vertBuf.flip();
		colorBuf.flip();
	
		GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
		GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		
		GL11.glColorPointer(4, 0, colorBuf);
		GL11.glVertexPointer(2, 0, vertBuf);
		
		// Four vertices form one quad from (10,10) to (200,200), all white.
		GL11.glDrawArrays(GL11.GL_QUADS, 0, 4);

		GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
		GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
	}
	
	private static boolean setDisplayMode()
	{
		try
		{

			DisplayMode[] modes =
				org.lwjgl.util.Display.getAvailableDisplayModes(
					1024, 768,
					-1, -1, 
					-1, -1,
					60, 60);
			// Lists modes of at least 1024x768 at 60 Hz, then picks one with width 1024, height
			// 768, 60 Hz and the current bit depth. On failure the trace is printed and false is
			// returned, which runDemo ignores, so the current mode stays.
			org.lwjgl.util.Display.setDisplayMode(modes, new String[] { "width=1024", "height=768", "freq=60", "bpp=" + Display.getDisplayMode().getBitsPerPixel()});

			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
}
