/*
 * Wraps a layered rendering plugin as a combat entity that has collision class NONE and takes no
 * damage. Lifecycle, layers, advancing, expiry and rendering are all forwarded to the plugin.
 * Every forwarding method calls the plugin without a null check, so a plugin must be supplied.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.CombatLayeredRenderingPlugin;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entity.CollisionDamage;
import com.fs.starfarer.combat.entity.CollisionEntity;
import com.fs.starfarer.combat.entities.ship.DamageApplyResult;

import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

public class CustomCombatEntity extends BaseEntity implements CombatEntityAPI {
	private CombatLayeredRenderingPlugin plugin;

	public CustomCombatEntity(CombatLayeredRenderingPlugin plugin) {
		this.plugin = plugin;
		setCollisionClass(CollisionClass.NONE);
	}
	
	@Override
	public void cleanup() {
		plugin.cleanup();
	}
	
	@Override
	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return plugin.getActiveLayers();
	}
	
	@Override
	public void init() {
		plugin.init(this);
	}

	@Override
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		// The plugin is not asked to draw when the entity's location is farther from the viewport
		// than the plugin's render radius allows.
		if (!viewport.isNearViewport(getLocation(), plugin.getRenderRadius())) return;
		plugin.render(layer, viewport);
	}

	@Override
	public boolean isExpired() {
		return plugin.isExpired();
	}

	@Override
	public void advance(float amount) {
		plugin.advance(amount);
	}

	public CollisionEntity getSource() {
		return null;
	}

	@Override
	public DamageApplyResult applyDamage(Vector2f location, CollisionDamage damage, boolean thisEmpInduced, float arc, Object hit) {
		return null;
	}

	public CombatLayeredRenderingPlugin getPlugin() {
		return plugin;
	}
}
