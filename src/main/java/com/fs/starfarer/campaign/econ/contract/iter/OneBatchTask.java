/*
 * Runs doWork in the first batch and then reports done, so later advances do nothing; it logs
 * under its class's simple name.
 */
package com.fs.starfarer.campaign.econ.contract.iter;

/**
 * A task whose work fits in one batch.
 */
public abstract class OneBatchTask extends MultiFrameTask {

	private boolean done = false;

	protected abstract void doWork();

	@Override
	public void doNextBatch() {
		doWork();
		done = true;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public String getLoggingIdentifier() {
		return getClass().getSimpleName();
	}
}
