package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.loading.CampaignPingSpec;

import java.awt.Color;

/**
 * Shows one ping on an entity: on its first advance it hands the ping to the engine, which draws
 * it until it has faded, and is then done.
 */
public class PingScript extends BaseScript {

	private SectorEntityToken entity;
	private CampaignPingSpec spec;
	private String type;
	private Color color;
	private boolean done = false;

	/**
	 * When a spec is given it wins over type and colour in advance.
	 */
	public PingScript(SectorEntityToken entity, CampaignPingSpec spec) {
		this.entity = entity;
		this.spec = spec;
	}

	public PingScript(SectorEntityToken entity, String type) {
		this(entity, type, null);
	}

	/**
	 * color may be null; the engine receives it as given.
	 */
	public PingScript(SectorEntityToken entity, String type, Color color) {
		this.entity = entity;
		this.type = type;
		this.color = color;
	}

	public boolean isDone() {
		return done;
	}

	public void advance(float amount) {
		// The ping is added only once, however many frames follow.
		if (done) return;
		if (spec != null) {
			CampaignEngine.getInstance().addPingInternal(entity, spec);
		} else {
			CampaignEngine.getInstance().addPingInternal(entity, type, color);
		}
		// isDone reports true from here on, so the script does nothing more.
		done = true;
	}
}
