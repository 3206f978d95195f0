/* Stand-in for the maker's modding API: a relationship, and what it is with. */
package com.fs.starfarer.api.characters;

public interface RelationshipAPI {

	public static enum RelationshipTargetType {
		PLAYER
	}

	public static class RelationshipTarget {
		private RelationshipTargetType type;

		public RelationshipTarget(RelationshipTargetType type) {
			this.type = type;
		}
	}

	float getRel();
}
