/* Stand-in for the maker's modding API: a kind of contact (a person's tag), with its display
 * name and sort order, read from data/campaign/contact_tag_data.csv. */
package com.fs.starfarer.api.loading;

import org.json.JSONObject;

public class ContactTagSpec {
	private String id;
	private String name;
	private float sort;

	public ContactTagSpec(JSONObject row) {
		id = row.getString("id");
		name = row.getString("name");
		sort = Float.parseFloat(row.getString("sort").trim());
	}

	public String getName() {
		return name;
	}

	public float getSort() {
		return sort;
	}
}
