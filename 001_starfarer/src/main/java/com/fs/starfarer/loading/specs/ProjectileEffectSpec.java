/*
 * Reads the optional onHitEffect and onExplosionEffect script names from a projectile's JSON data.
 * Each name found is loaded through ScriptStore as soon as the spec is built. The create methods
 * later ask ScriptStore for an instance of that script and cast it to the plugin type. A name that
 * was never set makes the matching create method return null.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ProximityExplosionEffect;
import com.fs.starfarer.loading.scripts.ScriptStore;

import org.json.JSONObject;

public class ProjectileEffectSpec { //  holds the on-hit and explosion effect scripts of a projectile
    
    private ExplosionType type;
    private JSONObject data;
    private String explosionScript = null;
    private String onHitScript = null;
    
    /**
     * Leaves type, data and both script names null, so both create methods return null until the
     * setters are called.
     */
    public ProjectileEffectSpec() {
        super();
    }
    /**
     * data must not be null: the optString calls below dereference it.
     */
    public ProjectileEffectSpec(ExplosionType type, JSONObject data) {
        super();
        this.type = type;
        this.data = data;
        
        // The null default means a missing key leaves onHitScript unset, which skips the load.
        String onHit = data.optString("onHitEffect", null);
        if (onHit != null) {
            ScriptStore.loadScript(onHit);
            setOnHitScript(onHit);
        }
        
        String onExp = data.optString("onExplosionEffect", null);
        if (onExp != null) {
            ScriptStore.loadScript(onExp);
            setExplosionScript(onExp);
        }
        
        
    }
    public ExplosionType getType() {
        return type;
    }

    public void setType(ExplosionType type) {
        this.type = type;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
    public String getExplosionScript() {
        return explosionScript;
    }
    public void setExplosionScript(String explosionScript) {
        this.explosionScript = explosionScript;
    }
    public String getOnHitScript() {
        return onHitScript;
    }
    public void setOnHitScript(String onHitScript) {
        this.onHitScript = onHitScript;
    }
    
    public OnHitEffectPlugin createOnHitEffect() {
        if (onHitScript == null) return null;
        
        // A script whose instance is not an OnHitEffectPlugin makes this cast throw
        // ClassCastException.
        return (OnHitEffectPlugin) ScriptStore.getScriptInstance(onHitScript);
    }
    
    public ProximityExplosionEffect createExplosionEffect() {
        if (explosionScript == null) return null;
        
        return (ProximityExplosionEffect) ScriptStore.getScriptInstance(explosionScript);
    }
    
    /**
     * Only stored and returned by this class; nothing here branches on the value.
     */
    public enum ExplosionType {
        PROXIMITY_FUSE,
        MIRV,
        CUSTOM,
    }
    
}
