package com.fs.starfarer.loading;

/**
 * One spec as an entry of a weighted spec picker.
 */
public class SpecEntry {
}
