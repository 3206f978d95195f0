/*
 * Describes a campaign event type read from JSON, with the id passed in separately. pluginScript
 * and eventScript are required keys, and image is optional. createEventPlugin makes a new instance
 * of the eventScript class through ScriptStore, then initialises it with the spec's id and the
 * given target. createMissionPlugin always returns null.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.campaign.CampaignMissionPlugin;
import com.fs.starfarer.api.campaign.events.CampaignEventPlugin;
import com.fs.starfarer.api.campaign.events.CampaignEventTarget;
import com.fs.starfarer.loading.scripts.ScriptStore;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignEventSpec {
    private String id;
    private String pluginScript;
    private String eventScript;
    private String image;
    
    public CampaignEventSpec(String id, JSONObject json) throws JSONException {
        this.id = id;
        
        pluginScript = json.getString("pluginScript");
        eventScript = json.getString("eventScript");
        // An absent image key leaves the field null instead of throwing.
        image = json.optString("image", null);
    }

    public CampaignMissionPlugin createMissionPlugin(Object target) {
        return null;
    }
    
    public CampaignEventPlugin createEventPlugin(CampaignEventTarget target) {
        Object o = ScriptStore.newInstance(eventScript);
        // Any result that is not a CampaignEventPlugin, including null, falls through to a null
        // return.
        if (o instanceof CampaignEventPlugin) {
            CampaignEventPlugin p = (CampaignEventPlugin) o;
            // init runs before the plugin is returned, so callers always receive it already bound
            // to this id and target.
            p.init(id, target);
            return p;
        }
        return null;
    }
    
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getPluginScript() {
        return pluginScript;
    }
    public void setPluginScript(String pluginScript) {
        this.pluginScript = pluginScript;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getEventScript() {
        return eventScript;
    }
    public void setEventScript(String eventScript) {
        this.eventScript = eventScript;
    }
    
}
