package com.ralnonex.Samplers;

/**
 * Minimal contract for starting and stopping a sampler.
 */
public interface ISampler
{
	// Basic controlling methods
	void startSampling();
	void stopSampling();
}
