/* Stand-in for the maker's modding API: the id and data of a special cargo item. */
package com.fs.starfarer.api.campaign;

public class SpecialItemData {

	private String id;
	private String data;

	public SpecialItemData(String id, String data) {
		this.id = id;
		this.data = data;
	}

	public String getId() {
		return id;
	}

	public String getData() {
		return data;
	}

	/** Equal id and data make equal items, so their stacks merge. */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SpecialItemData)) return false;
		SpecialItemData other = (SpecialItemData) obj;
		return java.util.Objects.equals(id, other.id) && java.util.Objects.equals(data, other.data);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(id, data);
	}
}
