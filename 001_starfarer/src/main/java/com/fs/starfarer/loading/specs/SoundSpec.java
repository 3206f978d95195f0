/*
 * Names one sound file with a pitch and volume, taken from arguments or from JSON. In the JSON
 * form, "file" is required and pitch and volume default to 1. createSound builds a Sound for the
 * file only when sound is enabled and the name is non-empty. Otherwise it builds one with the
 * no-argument constructor.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.settings.StarfarerSettings;

import org.json.JSONException;
import org.json.JSONObject;

import sound.Sound;

public class SoundSpec {
    private String fileName;
    private float pitch = 1f;
    private float volume = 1f;
    public SoundSpec(String fileName, float pitch, float volume) {
        this.fileName = fileName;
        this.pitch = pitch;
        this.volume = volume;
    }
    
    public SoundSpec(JSONObject json) throws JSONException {
        // A null object leaves fileName null, so createSound takes the no-argument branch.
        if (json == null) return;
        fileName = json.getString("file");
        if (json.has("pitch"))  pitch = (float) json.getDouble("pitch");
        if (json.has("volume")) volume = (float) json.getDouble("volume");
    }
    
    public Sound createSound() {
        if (StarfarerSettings.isSoundEnabled() && fileName != null && !fileName.equals("")) {
            return new Sound(fileName);
        } else {
            return new Sound();
        }
    }


    public String getFileName() {
        return fileName;
    }

    public String getSoundFile() {
        return fileName;
    }

    public float getPitch() {
        return pitch;
    }

    public float getVolume() {
        return volume;
    }
    
    
}
