package com.fs.starfarer.loading;

/**
 * How a fleet was put together; a fleet AI keeps the one its fleet was created from.
 */
public class FleetCreationSpec {
}
