/*
 * Pairs a name with a WeightedRandomPicker of spec entries. pickExcluding repeats the pick until
 * it gets an entry other than the one given.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.loading.SpecEntry;

public class WeightedSpecPicker {
    private String name;
    private WeightedRandomPicker<SpecEntry> picker = new WeightedRandomPicker<SpecEntry>();
    
    public WeightedSpecPicker(String name) {
        this.name = name;
    }
    
    public SpecEntry pick() {
        return picker.pick();
    }
    
    public SpecEntry pickExcluding(SpecEntry exclude) {
        // With zero or one item the exclusion cannot be met, so the plain pick is returned and may
        // be the excluded entry.
        if (picker.getItems().size() <= 1) return picker.pick();
                
        SpecEntry spec = null;
        do {
            spec = picker.pick();
        } while (spec != null && spec == exclude);
        return spec;
    }
    
    public void add(SpecEntry item) {
        picker.add(item);
    }
    

    public String getName() {
        return name;
    }

    public WeightedRandomPicker<SpecEntry> getPicker() {
        return picker;
    }
    
    
    
}
