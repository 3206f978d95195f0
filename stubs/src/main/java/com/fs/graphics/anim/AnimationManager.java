/* Stand-in for the maker's drawing library: advances its animations each frame and drops those
   that are done. */
package com.fs.graphics.anim;

import java.util.ArrayList;
import java.util.List;

public class AnimationManager {
	private static AnimationManager instance;

	private List<BaseAnimation> animations = new ArrayList<BaseAnimation>();

	public static AnimationManager getInstance() {
		if (instance == null) instance = new AnimationManager();
		return instance;
	}

	public void addAnimation(BaseAnimation animation) {
		animations.add(animation);
	}

	public void advanceAll(float amount) {
		// animations added while advancing start next frame
		for (BaseAnimation animation : new ArrayList<BaseAnimation>(animations)) {
			animation.advance(amount);
			if (animation.isDone()) animations.remove(animation);
		}
	}
}
