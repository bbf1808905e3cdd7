/*
 * Subclasses receive progress through notifyProgress; isFinished reads a private flag that starts
 * false.
 */
package com.mob.tools.stream;

public abstract class ProgressCallback {

	private boolean isFinished;

	public boolean isFinished(){
		return isFinished;
	}

	protected abstract void notifyProgress(int percent, long total,
			long sent);

}
