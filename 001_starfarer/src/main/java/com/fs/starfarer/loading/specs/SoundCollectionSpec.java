/*
 * Keeps a list of sound variants plus named groups, each group being a subset of that list with
 * pitch and volume multipliers. In the JSON form, the sounds array is parsed first. Every other
 * top-level key then names a group, with HullSize names handled first, and all groups share one
 * map. pickSound narrows the list by the category group, then by the hull-size group. It picks one
 * survivor uniformly at random and returns a new SoundSpec whose pitch and volume are multiplied
 * by both groups' factors.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundCollectionSpec {
    private Map<String, SoundGroup> groupsBySize = new HashMap<String, SoundGroup>();
    private List<SoundSpec> sounds = new ArrayList<SoundSpec>();
    
    public SoundCollectionSpec(JSONObject json) throws JSONException {
        // Must run first: parseGroup resolves group indices against the sounds list this fills.
        this(json.getJSONArray("sounds"));
        List<String> allOtherSettings = new ArrayList<String>(Arrays.asList(JSONObject.getNames(json)));
        allOtherSettings.remove("sounds");
        for (HullSize size : HullSize.values()) {
            String sizeString = size.name();
            // Drops each hull size name so the second loop does not parse it again.
            allOtherSettings.remove(sizeString);
            if (json.has(sizeString)) {
                JSONObject groups = json.getJSONObject(sizeString);
                groupsBySize.put(sizeString, parseGroup(groups));
            }
        }
        
        // Every remaining key must hold a JSON object, or getJSONObject throws JSONException.
        for (String group : allOtherSettings) {
            if (json.has(group)) {
                JSONObject groups = json.getJSONObject(group);
                groupsBySize.put(group, parseGroup(groups));
            }
        }
    }
    
    private SoundGroup parseGroup(JSONObject group) throws JSONException {
        SoundGroup result = new SoundGroup();
        result.pitch = (float) group.getDouble("pitch");
        result.volume = (float) group.getDouble("volume");
        // Group entries are zero-based indices into sounds; an index outside the list throws
        // IndexOutOfBoundsException.
        JSONArray list = group.optJSONArray("sounds");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                int index = list.getInt(i);
                result.members.add(sounds.get(index));
            }
        } else {
            // With no sounds array, the group holds the collection's own list, so sounds added
            // later through addSound also join this group.
            result.members = sounds;
        }
        return result;
    }
    
    public SoundCollectionSpec(JSONArray json) throws JSONException {
        for (int i = 0; i < json.length(); i++) {
            JSONObject soundJson = json.getJSONObject(i);
            SoundSpec spec = new SoundSpec(soundJson);
            sounds.add(spec);
        }
    }
    public SoundCollectionSpec() {
        
    }
    public SoundCollectionSpec(SoundSpec spec) {
        sounds.add(spec);
    }
    public void addSound(SoundSpec spec) {
        sounds.add(spec);
    }
    
    public SoundSpec pickRandomSound() {
        if (sounds.isEmpty()) return null;
        
        // Math.random is in [0, 1), so the index runs from 0 to size - 1; with 3 sounds and 0.7,
        // 2.1 truncates to 2.
        int index = (int) (sounds.size() * Math.random());
        return sounds.get(index);
    }
    
    public SoundSpec pickSoundFor(SoundSource source, HullSize size) {
        return pickSound(source.getCategory(), size);
    }
    
    public SoundSpec pickSound(String category, HullSize size) {
        if (sounds.isEmpty()) return null;
        
        // This path returns a stored instance, whereas the filtered path below returns a fresh
        // copy.
        if (category == null && size == null) return pickRandomSound();

        // A copy, so retainAll never shrinks the collection's own list.
        List<SoundSpec> possible = new ArrayList<SoundSpec>(sounds);
        
        float copyPitch = 1f;
        float copyVolume = 1f;
        if (category != null) {
            SoundGroup group = groupsBySize.get(category);
            if (group != null) {
                // SoundSpec does not override equals, so this keeps the same instances that
                // parseGroup placed in the group. An unknown category filters nothing and leaves
                // both factors at 1.
                possible.retainAll(group.members);
                copyPitch *= group.pitch;
                copyVolume *= group.volume;
            }
        }
        if (size != null && size.name() != null) {
            SoundGroup group = groupsBySize.get(size.name());
            if (group != null) {
                possible.retainAll(group.members);
                copyPitch *= group.pitch;
                copyVolume *= group.volume;
            }
        }
        
        // The category and size groups can have no member in common.
        if (possible.isEmpty()) return null;
        
        SoundSpec forCopy = possible.get((int) (possible.size() * Math.random()));
        
        // A category pitch of 1.2, a size pitch of 0.5 and a sound pitch of 1.0 give 1.2 * 0.5 *
        // 1.0 = 0.6.
        float finalPitch = copyPitch * forCopy.getPitch();
        float finalVolume = copyVolume * forCopy.getVolume();
        SoundSpec copy = new SoundSpec(forCopy.getFileName(), finalPitch, finalVolume);
        return copy;
    }
    
    public List<SoundSpec> getSounds() {
        return sounds;
    }
    
    private class SoundGroup {
        private List<SoundSpec> members = new ArrayList<SoundSpec>();
        float pitch;
        float volume;
    }
}
