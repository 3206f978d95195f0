/*
 * Keeps the "starSystemLocations" object from a JSON file and turns its id-to-[x, y] entries into
 * Vector2f points. loadLocations must be called before getLocation. An unknown id gives null; an
 * entry that isn't a numeric array throws a RuntimeException wrapping the JSONException.
 */
package com.fs.starfarer.loading;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

public class StarSystemLocations {

    private static JSONObject locations;

    public static void loadLocations(String path) throws IOException, JSONException {

        JSONObject json = LoadingUtils.loadJSON(path);
        locations = json.getJSONObject("starSystemLocations");

    }

    public static Vector2f getLocation(String id) {
        if (!locations.has(id)) {
            return null;
        }

        try {
            JSONArray locArray = locations.getJSONArray(id);
            // Only the first two elements are read: [100, -50] gives Vector2f(100, -50).
            return new Vector2f((float)locArray.getDouble(0), (float)locArray.getDouble(1));
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

}
