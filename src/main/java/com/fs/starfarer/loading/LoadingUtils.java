package com.fs.starfarer.loading;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the game's files. A path such as "graphics/ui/launcher_bg.jpg" or
 * "data/campaign/rules.csv" is resolved against the data folder, "assets" in the working folder
 * unless the system property "com.fs.starfarer.assets" names another.
 */
public class LoadingUtils {

	public static File getFile(String path) {
		// The property is read on every call, so a change applies to the next path resolved.
		return new File(System.getProperty("com.fs.starfarer.assets", "assets"), path);
	}

	public static InputStream openStream(String path) throws IOException {
		return new FileInputStream(getFile(path));
	}

	public static String readTextFile(String path) throws IOException {
		try (InputStream in = openStream(path)) {
			// The whole file is read at once and decoded as UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static JSONObject loadJSON(String path) throws IOException, JSONException {
		return new JSONObject(readTextFile(path));
	}

	/**
	 * Reads a CSV file with a header row into an array of objects, one per row, keyed by column
	 * name; every value is the cell's text, untrimmed. Quoted cells may hold commas, doubled quotes
	 * and line breaks. Blank lines are skipped; with skipEmptyKeys, so is a row whose key columns
	 * are all empty.
	 */
	public static JSONArray loadCSV(List<String> keyColumns, String path, boolean skipEmptyKeys) throws IOException, JSONException {
		List<List<String>> rows = parseCSV(readTextFile(path));
		JSONArray result = new JSONArray();
		// An empty file gives an empty result, with no check of the key columns.
		if (rows.isEmpty()) return result;
		List<String> header = rows.get(0);
		for (String key : keyColumns) {
			// Only the key columns must be in the header; other columns may be missing.
			if (!header.contains(key)) throw new JSONException("Column [" + key + "] not found in " + path);
		}
		for (int i = 1; i < rows.size(); i++) {
			List<String> cells = rows.get(i);
			// parseCSV yields a blank line as one empty cell.
			if (cells.size() == 1 && cells.get(0).trim().isEmpty()) continue;
			JSONObject row = new JSONObject();
			for (int c = 0; c < header.size(); c++) {
				// Short rows are padded with "", so every header column is present; cells past the
				// header are dropped. A repeated column name keeps the later cell.
				row.put(header.get(c), c < cells.size() ? cells.get(c) : "");
			}
			if (skipEmptyKeys) {
				boolean empty = true;
				for (String key : keyColumns) {
					// Safe because every header column was put above.
					if (!row.getString(key).trim().isEmpty()) empty = false;
				}
				if (empty) continue;
			}
			result.put(row);
		}
		return result;
	}

	private static List<List<String>> parseCSV(String text) {
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> row = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c == '"') {
					// A doubled quote inside quotes is one literal quote: "a ""b"", c" gives a
					// "b", c.
					if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
						cell.append('"');
						i++;
					} else {
						// Closing the quote does not end the cell; text after it is added to the
						// same cell.
						quoted = false;
					}
				} else {
					cell.append(c);
				}
			} else if (c == '"') {
				// A quote starts quoting anywhere in a cell, and the text around it is kept:
				// ab"c,d" gives one cell abc,d.
				quoted = true;
			} else if (c == ',') {
				row.add(cell.toString());
				cell.setLength(0);
			} else if (c == '\n' || c == '\r') {
				// CRLF counts as one line break; a lone CR also ends a row.
				if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
				row.add(cell.toString());
				cell.setLength(0);
				rows.add(row);
				row = new ArrayList<String>();
			} else {
				cell.append(c);
			}
		}
		// Adds a last row that has no closing line break; a trailing break adds no empty row. An
		// unclosed quote puts the rest of the text in the last cell.
		if (cell.length() > 0 || !row.isEmpty()) {
			row.add(cell.toString());
			rows.add(row);
		}
		return rows;
	}

	/** A colour written as [r, g, b] or [r, g, b, a], 0 to 255. */
	public static Color getColor(JSONObject json, String key) throws JSONException {
		JSONArray array = json.getJSONArray(key);
		// Alpha defaults to 255; a value outside 0 to 255 makes Color throw
		// IllegalArgumentException.
		return new Color(array.getInt(0), array.getInt(1), array.getInt(2), array.length() > 3 ? array.getInt(3) : 255);
	}
}
