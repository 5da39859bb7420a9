/*
 * High-pass filter for accelerometer samples: each addAcceleration call takes the latest raw
 * reading and updates the public x, y and z fields, which keep changes between readings and let a
 * steady offset such as gravity fade out. In adaptive mode, each call also weakens the filter for
 * that one step when the reading's magnitude jumps.
 */
package com.obleno.utils;

import android.hardware.SensorEvent;

public class AccelerometerFilter {
	
	private static final double kAccelerometerMinStep			= 0.02;
	private static final double kAccelerometerNoiseAttenuation	= 3.0;

	public  double x, y, z;
	private double mLastX, mLastY, mLastZ;
	public boolean adaptive = false;
	
	private double mFilterConstant;

	public AccelerometerFilter(double samplesPerSecond, double cutOffFrequency) 
	{
		double dt = 1.0/samplesPerSecond;
		double RC = 1.0/cutOffFrequency;
		// This gives a constant between 0 and 1 for positive inputs. At 60 samples per second with
		// a 5 Hz cutoff, dt ≈ 0.0167 and RC = 0.2, so the constant ≈ 0.923.
		mFilterConstant = RC/(dt + RC);
	}
	
	double Norm(double x, double y, double z)
	{
		return Math.sqrt(x * x + y * y + z * z);
	}
	
	double Clamp(double v, double min, double max)
	{
		if(v > max)
		{
			return max;
		}
		
		else if( v < min)
		{
			return min;
		}			
		else 
		{
			return v;
		}	
			
	}

	public void addAcceleration(SensorEvent accel)
	{
		double alpha = mFilterConstant;
		
		if (this.adaptive)
		{
			// The filtered output's magnitude is compared with the raw reading's. A gap up to 0.02
			// gives d = 0 and the full constant. A gap of 0.04 or more gives d = 1, so alpha is
			// the constant divided by 3.
			double d = Clamp(Math.abs(Norm(x, y, z) - Norm(accel.values[0], accel.values[1], accel.values[2])) / kAccelerometerMinStep - 1.0, 0.0, 1.0);
			alpha = d * mFilterConstant / kAccelerometerNoiseAttenuation + (1.0 - d) * mFilterConstant;
		}
		
		x = alpha * (x + accel.values[0] - mLastX);
		y = alpha * (y + accel.values[1] - mLastY);
		z = alpha * (z + accel.values[2] - mLastZ);
		
		mLastX = accel.values[0];
		mLastY = accel.values[1];
		mLastZ = accel.values[2];
	}
}
