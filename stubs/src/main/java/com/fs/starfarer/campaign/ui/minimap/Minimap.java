/* Plain stand-in for the campaign minimap: its settings and the delegate told of star clicks. */
package com.fs.starfarer.campaign.ui.minimap;

import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.ui.UIPanel;

public class Minimap extends UIPanel {

	public static class MinimapConfig {
		public float starBaseSize = 10f;
		public float starSizeScale = 20f;
		public boolean showStarTooltips = true;
		public boolean starsClickable = true;
	}

	public static interface MinimapDelegate {
		void starClicked(CampaignPlanet star);
	}

	private MinimapConfig config;
	private MinimapDelegate delegate;

	public Minimap(MinimapConfig config, MinimapDelegate delegate) {
		this.config = config;
		this.delegate = delegate;
	}

	public MinimapConfig getConfig() {
		return config;
	}

	public MinimapDelegate getDelegate() {
		return delegate;
	}
}
