package com.caldelix.ucontrol.model.gesture;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

/**
 * Moves a pointer from gyroscope rates while a finger is held. The gravity reading rotates the
 * gyro axes so that the movement does not depend on how the device is held.
 */
public class PointerMovementGesture extends MovementGesture {
	
	public static final float DEFAULT_DEAD_ZONE = 1f; 
	private static final float NANOSECONDS_PER_MILLISECOND = 1.0f * 1000000.0f;
	private static final float FLOAT_PI = (float)Math.PI;
	
	// The holding down of the finger remains true from press until release without concerning additional fingers.
	private boolean mFingerDown;
	
	// Rotation matrix used to transform the gyro values with the correct rotation
	private float[] mRotationMatrix = new float[9];
	
	// Determines how strong should the gyro movements be to consider it a movement.
	private float mDeadZone = DEFAULT_DEAD_ZONE;
	
	// Dead Zone counters - The amount of movement after the finger press.
	private boolean mDeadZoneFlag;
	private float mDeadZoneCounterX;
	private float mDeadZoneCounterY;

	// Offset from the previous position.
	private float mOffsetX;
	private float mOffsetY;
	
	// Time tracking: the previous gyro timestamp in nanoseconds, the time in milliseconds, and the
	// milliseconds between the last two gyro readings.
	private long mPreviousTime;
	private float mCurrentTime;
	private float mElapsedMillis;

	// Sensor management
	private SensorManager mSensorManager;
	private Sensor mGyroSensor;
	private Sensor mAccelerometerSensor;
	
	/**
	 * getDefaultSensor returns null when the device lacks that sensor.
	 */
	public PointerMovementGesture(SensorManager sensorManager) {
		mSensorManager = sensorManager;
		mGyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		mAccelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
	}
	
	public float getDeadZone() {
		return mDeadZone;
	}

	public void setDeadZone(float deadZone) {
		mDeadZone = deadZone;
	}
	
	/**
	 * Offsets come only from the gyro listener, so without this call a touch still starts and
	 * stops the movement but sends no offsets.
	 */
	public void startEngine() {
		mSensorManager.registerListener(mGravityListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(mGyroListener, mGyroSensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void stopEngine() {
		mSensorManager.unregisterListener(mGravityListener);
		mSensorManager.unregisterListener(mGyroListener);
	}
	
	/**
	 * Process a touch screen motion event.
	 *
	 * @param event The motion event.
	 * @return True if the event was consumed by the view, false otherwise.
	 */
	@Override
	public boolean processGesture(MotionEvent event) {
		// Only the first finger's down and the last finger's up are handled. Extra fingers do not
		// change the held state.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mFingerDown = true;
			mDeadZoneFlag = true;
			// The counters restart at every press, so they hold the total since touch-down.
			mDeadZoneCounterX = 0;
			mDeadZoneCounterY = 0;
			mOffsetX = 0f;
			mOffsetY = 0f;
			mCurrentTime = event.getEventTime();
			
			if(mDelegate != null) { mDelegate.onMovementStart(mEvent); }
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Offsets are zeroed so the stop event carries no motion.
			mOffsetX = 0f;
			mOffsetY = 0f;
			mFingerDown = false;
			mCurrentTime = event.getEventTime();

			if(mDelegate != null) { mDelegate.onMovementStop(mEvent); }
		}
		
		return false;
	}
	
	/** Gives access to the event value to the inner class. */
	protected MovementGestureEvent mEvent = new MovementGestureEvent() {
		@Override
		public float getTimeSpan() {
			return mCurrentTime;
		}
		
		@Override
		public float getElapsedMillis() {
			return mElapsedMillis;
		}
		
		@Override
		public float getOriginalX() {
			// Sensor movement has no touch origin, so the origin is always zero.
			return 0;
		}
		
		@Override
		public float getOriginalY() {
			return 0;
		}

		@Override
		public float getOffsetX() {
			return mOffsetX;
		}

		@Override
		public float getOffsetY() {
			return mOffsetY;
		}
		
		@Override
		public float getTotalOffsetX() {
			// Totals are the summed gyro offsets since the press, not positions.
			return mDeadZoneCounterX;
		}

		@Override
		public float getTotalOffsetY() {
			return mDeadZoneCounterY;
		}
	};
	
	/** Get the acceleration data in order related to the gravitational acceleration and track the rotation matrix. */
	private SensorEventListener mGravityListener = new SensorEventListener() {
	    @Override
	    public void onSensorChanged(SensorEvent event) {
	    	// Use the sensor data to get the gravitational field acceleration coordinate vector.
	    	float x = event.values[0];
	        float y = event.values[1];
	        float z = event.values[2];
	        
	        float magnitude = 0;
	        if (x*x + y*y + z*z > 0) {
	        	magnitude = (float)Math.sqrt(x*x + y*y + z*z);
	        }

	        // Angle between the gravity vector and the Z axis.
	        float rotationAroundXAxis = 0;
	        // Below 0.05 the vector gives no usable direction, so the angle stays 0 rather than
	        // dividing by a near-zero magnitude.
	        if (magnitude > 0.05f) {
	        	// acos of the normalised z component: 0 when gravity lies along +Z, pi along -Z.
	        	rotationAroundXAxis = (float)Math.acos(event.values[2] / magnitude);
	        }
	        
	        // Get the rotation axis via cross product of g with (0,0,1).
	        float[] rotationAxis = new float[3];

	        // Cross product: g x (0,0,1)
	        rotationAxis[0] = event.values[1];
	        // (gy, -gx, 0) is g x (0,0,1). It lies in the XY plane, so its z term is always zero.
	        rotationAxis[1] = -event.values[0];
	        rotationAxis[2] = 0;

	        // Normalize to 1
	        if (Math.abs(rotationAxis[0]) > 0.05f || Math.abs(rotationAxis[1]) > 0.05f) {
		        float magnitudeXY = (float)Math.sqrt(rotationAxis[0]*rotationAxis[0] + rotationAxis[1]*rotationAxis[1]);
		        rotationAxis[0] /= magnitudeXY;
		        rotationAxis[1] /= magnitudeXY;
	        } else {
	        	rotationAxis[0] = 1.0f;
	        	rotationAxis[1] = 0.0f;
	        	rotationAroundXAxis = (event.values[2] < 0) ? FLOAT_PI : 0;
	        }

	    // Generate the rotation matrix.
	        float fSinRotationAngle = (float)Math.sin(rotationAroundXAxis);
	        float fCosRotationAngle = (float)Math.cos(rotationAroundXAxis);
	        
	        // Rotation matrix about a unit axis, in row-major order. For example, angle 0 gives
	        // cos 1, epsilon 0 and the identity matrix.
	        float fEpsilon = 1.0f - fCosRotationAngle;
	        float[] rotationMatrix = new float[9];
	        rotationMatrix[0] = fEpsilon * rotationAxis[0] * rotationAxis[0] + fCosRotationAngle;
	        rotationMatrix[1] = fEpsilon * rotationAxis[0] * rotationAxis[1] - fSinRotationAngle * rotationAxis[2];
	        rotationMatrix[2] = fEpsilon * rotationAxis[0] * rotationAxis[2] + fSinRotationAngle * rotationAxis[1];
	        rotationMatrix[3] = fEpsilon * rotationAxis[0] * rotationAxis[1] + fSinRotationAngle * rotationAxis[2];
	        rotationMatrix[4] = fEpsilon * rotationAxis[1] * rotationAxis[1] + fCosRotationAngle;
	        rotationMatrix[5] = fEpsilon * rotationAxis[1] * rotationAxis[2] - fSinRotationAngle * rotationAxis[0];
	        rotationMatrix[6] = fEpsilon * rotationAxis[0] * rotationAxis[2] - fSinRotationAngle * rotationAxis[1];
	        rotationMatrix[7] = fEpsilon * rotationAxis[1] * rotationAxis[2] + fSinRotationAngle * rotationAxis[0];
	        rotationMatrix[8] = fEpsilon * rotationAxis[2] * rotationAxis[2] + fCosRotationAngle;
	        
	        // The matrix is replaced as a whole, so readers never see a mix of old and new rows.
	        mRotationMatrix = rotationMatrix;
	    }

	    @Override
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    }
	};
	
	/** Get the gyro values and apply the previous calculated rotation values to get the offset values of the finger. */
	private SensorEventListener mGyroListener = new SensorEventListener() {
	    @Override
	    public void onSensorChanged(SensorEvent event) {
	    	// Readings between presses are dropped, not accumulated; only their time is kept, so the
	    	// first reading of a press counts from the reading before it.
	    	if(!mFingerDown) { mPreviousTime = event.timestamp; return; }
	    	
	    	// Values from the gyro.
	        float x = event.values[0];
	        float y = event.values[1];
	        float z = event.values[2];

	        // Get the gravity-independent Y number.
	        float yNumber = mRotationMatrix[0] * x + mRotationMatrix[1] * y + mRotationMatrix[2] * z;

	        // Get the gravity-independent X number
	        float xNumber = mRotationMatrix[6] * x + mRotationMatrix[7] * y + mRotationMatrix[8] * z;

	        // Both offsets are inverted.
	        mOffsetX = -xNumber;
	        mOffsetY = -yNumber;

	        // Each reading's rate is added unscaled, so the counters grow per sample, not per unit
	        // of time.
	        mDeadZoneCounterX += mOffsetX;
	        mDeadZoneCounterY += mOffsetY;

	        // Accumulate the elapsed time since the previous sensor event.
	        float deltaTime = (event.timestamp - mPreviousTime) / NANOSECONDS_PER_MILLISECOND;
	        mPreviousTime = event.timestamp;
	        mCurrentTime += deltaTime;
	        mElapsedMillis = deltaTime;
	        
	        // See if we are in the Dead Zone mode.
	        if (mDeadZoneFlag) {
	        	// Either axis beyond the dead zone ends it. For example, with the default 1, a
	        	// total of 1.2 on X alone is enough.
	        	if(Math.abs(mDeadZoneCounterX) > mDeadZone || Math.abs(mDeadZoneCounterY) > mDeadZone) {
	        		// This shared flag is cleared again by SingleHandClickerGesture on its next
	        		// first press. Until then, its pending right click is suppressed.
	        		mDeadZoneFlag = false;
	        		// Dead Zone passed - cancel the pending long actions.
	                sLongActionCancelled = true;
	        	}
	        } 
        	else {
        		// We have passed the dead Zone - we will send events with new values.
	        	if(mDelegate != null) {
	        		// The reading that leaves the dead zone is not sent; reporting starts with the
	        		// next one.
	        		mDelegate.onMovementOffset(mEvent);
	        	}
	        }
	    }

	    @Override
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    }
	};
}
