package com.fs.starfarer.campaign.econ.contract.iter;

/**
 * Work spread over frames: each advance does the next batch until the task is done.
 */
public abstract class MultiFrameTask {

	/**
	 * The amount is not used. Each call does at most one batch, and nothing at all once the task
	 * is done.
	 */
	public void advance(float amount) {
		if (!isDone()) doNextBatch();
	}

	public abstract void doNextBatch();

	public abstract boolean isDone();

	public abstract String getLoggingIdentifier();
}
