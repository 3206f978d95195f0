package com.fs.starfarer.prototype;

/**
 * What the prototype's layered renderer hands its renderables while drawing; the scene hands none.
 */
public interface Entity {
}
