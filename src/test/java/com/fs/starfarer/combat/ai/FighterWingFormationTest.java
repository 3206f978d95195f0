/*
 * Checks the offsets that FighterWingFormation gives each wing member from a centre, a heading,
 * two spacing values and a member index. Member 0 gets the centre object itself back; the other
 * members are placed behind the leader and rotated with the heading.
 */
package com.fs.starfarer.combat.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fs.starfarer.api.loading.FormationType;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class FighterWingFormationTest {

	private static void assertAt(float x, float y, Vector2f v) {
		assertEquals(x, v.x, 0.5f);
		assertEquals(y, v.y, 0.5f);
	}

	@Test
	public void formationsPlaceMembersBehindTheLeader() {
		Vector2f center = new Vector2f(0, 0);
		FighterWingFormation diamond = new FighterWingFormation(FormationType.DIAMOND);
		// Index 0 returns the same centre instance and not a copy, so a caller that changes the
		// result changes the centre.
		assertSame(center, diamond.getFormationOffset(center, 0f, 141f, 141f, 0));
		assertAt(-100, 100, diamond.getFormationOffset(center, 0f, 141f, 141f, 1));
		// At heading 0, behind is -x: diamond member 1 sits at -100, 100 and member 3 at -200, 0.
		assertAt(-200, 0, diamond.getFormationOffset(center, 0f, 141f, 141f, 3));
		// turned with the heading: at 90 degrees "behind" is -y
		assertAt(0, -200, diamond.getFormationOffset(center, 90f, 141f, 141f, 3));

		FighterWingFormation box = new FighterWingFormation(FormationType.BOX);
		assertAt(-100, -200, box.getFormationOffset(center, 0f, 100f, 100f, 5));

		// V: odd members on the +130 arm, even on the -130 arm, leaderCircle out, then circle more
		FighterWingFormation v = new FighterWingFormation(FormationType.V);
		Vector2f m3 = v.getFormationOffset(center, 0f, 50f, 100f, 3);
		assertEquals(150f, m3.length(), 0.5f);
		assertEquals(130f, (float) Math.toDegrees(Math.atan2(m3.y, m3.x)), 0.5f);
	}
}
