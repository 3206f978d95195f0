/*
 * Reports the graphics device and its video memory to the campaign message log, with a warning
 * when memory is low. isKnownVendor caches three static vendor flags from the GL vendor string.
 * The memory getters choose a driver-specific query from those flags, so the flags must be set
 * first. All values come from the current GL context.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.launcher.ModManager;

import java.awt.Color;
import java.util.Locale;

import org.lwjgl.opengl.ATIMeminfo;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.NVXGpuMemoryInfo;

public class GraphicsDiagnostics {

	protected static Boolean nvidia = null;
	protected static Boolean amd = null;
	protected static Boolean intel = null;
	/**
	 * Set after the first positive memory reading and never cleared, so any later reading of 0
	 * counts as low.
	 */
	protected static boolean memoryReported = false;
	
	public static void printDiagnostics(CampaignState state, boolean verbose) {
		Color bad = Misc.getNegativeHighlightColor();
		
		String renderer = GL11.glGetString(GL11.GL_RENDERER);
		if (!isKnownVendor()) {
			if (verbose) {
				state.addMessage("检测到未识别的图形设备：" + renderer, bad);
			}
			return;
		}
		
		// In short mode the renderer name is cut at the first slash, and trademark and suffix text
		// is removed.
		if (!verbose) {
			renderer = renderer.split("/")[0];
			renderer = renderer.replace(" 系列", "");
			renderer = renderer.replace(" 系列", "");
			renderer = renderer.replace(" (TM)", "");
			renderer = renderer.replace(" (tm)", "");
			renderer = renderer.replace("(TM)", "");
			renderer = renderer.replace("(tm)", "");
			renderer = renderer.replace(" OpenGL 引擎", "");
			renderer = renderer.replace("(R)", "");
			renderer = renderer.replace("(r)", "");
		}
		if (verbose) {
			state.addMessage("设备名称：" + renderer);
		}
		
		// The driver figure is divided by 1024 to get MB, so 307200 gives 300 MB, just at the edge
		// of the below-300 warning.
		float availableMb = getAvailableMemory() / 1024f;
		String availableStr = String.format("%.0f", availableMb);
		if (availableMb > 0) {
			memoryReported = true;
		}
		// Until a positive reading has been seen, lowMem stays false, so a device that only ever
		// reports 0 never triggers the warning.
		boolean lowMem = availableMb < 300 && memoryReported;
		
		if (nvidia) {
			float usedMb = getUsedMemory() / 1024f;
			float maxMb = getMaxMemory() / 1024f;
			String usedStr = String.format("%.0f", usedMb);
			String maxStr = String.format("%.0f", maxMb);
			if (verbose) {
				state.addMessage("显存占用：" + usedStr + "MB");
				state.addMessage("最大显存：" + maxStr + "MB");
			}
		} else if (amd) {
			// no usage figures are reported for AMD devices
		}
		
		// With the intel flag set, the free-memory line and the warning are skipped, and only a
		// console note is printed in verbose mode.
		if (intel) {
			if (verbose) {
				System.out.println("Intel 图形设备无法提供显存信息");
			}
		} else  {
			if (verbose) {
				state.addMessage("显存剩余：" + availableStr + "MB");
			}
			if (lowMem) {
				state.addMessage("警告：显存过低，这可能会导致游戏不稳定且性能低下！", bad);
				if (ModManager.getInstance().isModEnabled("shaderLib")) {
					state.addMessage("如果启用了 MOD, 可通过禁用一些 MOD 来解决问题", bad);
				} else {
					state.addMessage("如果启用了 MOD, 可通过禁用一些 MOD 来解决问题", bad);
				}
			}
		}
		
		if (verbose) {
			printVendorInfo();
		}
	}
	
	public static boolean isKnownVendor() {
		// The flags are computed on the first call and then reused; a null vendor string sets all
		// three to false.
		if (nvidia == null || amd == null || intel == null) {
			String vendor = getVendor();
			if (vendor != null) {
				String vendorLower = vendor.toLowerCase(Locale.ROOT);
				nvidia = vendor.startsWith("NVIDIA") || vendorLower.startsWith("nvidia");
				amd = vendor.startsWith("ATI") || vendorLower.startsWith("ati") ||
					  vendor.startsWith("AMD") || vendorLower.startsWith("amd");
				intel = vendor.startsWith("Intel") || vendorLower.startsWith("intel");
			} else {
				nvidia = false;
				amd = false;
				intel = false;
			}
		}
		return nvidia || amd || intel;
	}
	
	public static String getVendor() {
		return GL11.glGetString(GL11.GL_VENDOR);
	}
	
	public static void printVendorInfo() {
		System.out.println("供应商：" + getVendor());
		System.out.println("驱动程序版本：" + GL11.glGetString(GL11.GL_VERSION));
	}
	
	public static int getMaxMemory() {
		return GL11.glGetInteger(NVXGpuMemoryInfo.GL_GPU_MEMORY_INFO_TOTAL_AVAILABLE_MEMORY_NVX);
	}
	
	public static int getUsedMemory() {
		return GL11.glGetInteger(NVXGpuMemoryInfo.GL_GPU_MEMORY_INFO_DEDICATED_VIDMEM_NVX);
	}
	
	
	/**
	 * Unboxes the cached flags, so isKnownVendor must have run before this. Any vendor without a
	 * matching query gets 0.
	 */
	public static int getAvailableMemory() {
		if (nvidia) {
			return GL11.glGetInteger(NVXGpuMemoryInfo.GL_GPU_MEMORY_INFO_CURRENT_AVAILABLE_VIDMEM_NVX);
		} else if (amd) {
			return GL11.glGetInteger(ATIMeminfo.GL_TEXTURE_FREE_MEMORY_ATI);
		} else {
			return 0;
		}
	}
}
