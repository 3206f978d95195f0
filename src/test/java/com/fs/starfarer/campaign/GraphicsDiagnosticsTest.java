/*
 * Runs the graphics diagnostics against the live GL context, with a campaign state that records
 * each message in place of a real one. The vendor flags and memoryReported are static and shared
 * between calls. The test therefore sets them before each printDiagnostics, then sets nvidia back
 * to null and memoryReported back to false for later code.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

public class GraphicsDiagnosticsTest {

	/**
	 * Both overloads keep the text and drop the colour, so only the message strings are compared.
	 */
	private static class RecordingState extends CampaignState {
		List<String> messages = new ArrayList<String>();
		public void addMessage(String message) {
			messages.add(message);
		}
		public void addMessage(String message, Color color) {
			messages.add(message);
		}
	}

	@BeforeClass
	public static void openWindow() throws Exception {
		LocationTestSupport.openWindow();
	}

	@AfterClass
	public static void closeWindow() {
		Display.destroy();
	}

	@Test
	public void reportsTheDeviceOfTheGLContextAndItsMemory() {
		// With nvidia null, the outcome follows the real renderer, as the expected message built
		// from GL_RENDERER shows.
		GraphicsDiagnostics.nvidia = null;
		RecordingState state = new RecordingState();
		// Mesa's software renderer is none of NVIDIA, AMD or Intel
		GraphicsDiagnostics.printDiagnostics(state, true);
		assertFalse(GraphicsDiagnostics.isKnownVendor());
		assertEquals(1, state.messages.size());
		assertEquals("检测到未识别的图形设备：" + GL11.glGetString(GL11.GL_RENDERER), state.messages.get(0));

		// an NVIDIA device that once reported memory and now reports none is low on it
		GraphicsDiagnostics.nvidia = true;
		GraphicsDiagnostics.amd = false;
		GraphicsDiagnostics.intel = false;
		GraphicsDiagnostics.memoryReported = true;
		state = new RecordingState();
		GraphicsDiagnostics.printDiagnostics(state, false);
		assertTrue(state.messages.get(0).startsWith("警告：显存过低"));
		// The low-memory warning comes first and exactly one more message follows it.
		assertEquals(2, state.messages.size());
		GraphicsDiagnostics.nvidia = null;
		GraphicsDiagnostics.memoryReported = false;
	}
}
