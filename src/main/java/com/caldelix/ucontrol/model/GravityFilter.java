/*
 * Smooths three-axis sensor samples with a first-order low-pass filter: each new sample is blended
 * into the stored values by a constant fixed at construction, and the stored array itself is
 * handed back to callers.
 */
package com.caldelix.ucontrol.model;

/**
 * A single stage low-pass filter.
 */
public class GravityFilter {

	public static final int INDEX_X = 0;
	public static final int INDEX_Y = 1;
	public static final int INDEX_Z = 2;

	private static final float DEFAULT_CUTOFF_FREQUENCY = 5f;

	private float[] mValues;
	private float mFilterConstant;

	public GravityFilter(float sensorPeriodSeconds) {
		this(sensorPeriodSeconds, DEFAULT_CUTOFF_FREQUENCY);
	}

	public GravityFilter(float sensorPeriodSeconds, float cutoffFrequency) {
		float dt = sensorPeriodSeconds;
		float RC = 1.0f / cutoffFrequency;
		// For a 0.02 s period and the 5 Hz default, RC is 0.2 and the constant is 0.02/0.22, about
		// 0.09.
		mFilterConstant = dt / (dt + RC);
		mValues = new float[3];
	}

	public void addSamples(float xSample, float ySample, float zSample) {
		float alpha = mFilterConstant;
		mValues[INDEX_X] = alpha * xSample + (1 - alpha) * mValues[INDEX_X];
		mValues[INDEX_Y] = alpha * ySample + (1 - alpha) * mValues[INDEX_Y];
		mValues[INDEX_Z] = alpha * zSample + (1 - alpha) * mValues[INDEX_Z];
	}

	public float[] filterSamples(float xSample, float ySample, float zSample) {
		addSamples(xSample, ySample, zSample);
		return mValues;
	}

	public float[] getValues() {
		return mValues;
	}
}
