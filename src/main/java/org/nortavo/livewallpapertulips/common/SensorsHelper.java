/*
 * Tracks device orientation from the rotation vector sensor. The constructor finds the default
 * display and picks a sensor, and start registers this object as listener. Each event rebuilds a
 * 4x4 rotation matrix, remaps it to the current screen rotation and derives three angles from it.
 * Readers poll getRotationMatrix and getRotX/Y/Z, and stop ends delivery.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class SensorsHelper implements SensorEventListener {
	private SensorManager mSensorManager;

	// Rotation data
	private final float[] mTempMatrix = new float[16];
	/**
	 * Overwritten in place on every sensor event, so the array handed out by getRotationMatrix
	 * changes under the caller.
	 */
	private final float[] mRotationMatrix = new float[16];

	private Sensor mRotationVectorSensor;
	
	// Last rotation components
	private float rotX, rotY, rotZ;
	
	private Display display;
	private Context mContext;

	// Force use ROTATION_VECTOR (not GAME_ROTATION_VECTOR)
	private boolean bForceUsualGyro = false;

	public SensorsHelper(Context context)
	{
		this(context, false);
	}
	
	public SensorsHelper(Context context, boolean forceUsualGyro)
	{
		super();
		bForceUsualGyro = forceUsualGyro;
		
		mContext = context;
		// Find the display the window was placed on.
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	    display = wm.getDefaultDisplay();

	    init();
	}

	public void init() {
		// Find the sensor manager.		
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		
		// The game rotation vector is looked up only on API 18 and later, and only when not forced
		// off; if the device lacks it, the plain rotation vector is used.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
				!bForceUsualGyro)
		{
	  // Use the GAME_ROTATION_VECTOR.		
			mRotationVectorSensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
			
			if (mRotationVectorSensor == null)
				mRotationVectorSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			
		}
		else
		{
			mRotationVectorSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		}

	}
	public float[] getRotationMatrix() {
		return this.mRotationMatrix;
	}

	public void start() {
		// The rate argument is a sampling period in microseconds; 15000 gives roughly 66 events
		// per second.
		mSensorManager.registerListener(this, mRotationVectorSensor,
				15000);

	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR
				|| event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
			// Calculate the angle that the display has been rotated.
			// Depending on this angle, modify the axes of the rotation
			// matrix.

			// Default device placement in portrait
			int worldAxisForDeviceAxisX = SensorManager.AXIS_X;
			int worldAxisForDeviceAxisY = SensorManager.AXIS_Y;

			// Define world axises for different display rotations
			switch (display.getOrientation()) { 
			// Each case swaps or negates the device axes so that screen x and y follow the rotated
			// display; portrait keeps AXIS_X and AXIS_Y.
			case Surface.ROTATION_90:
				worldAxisForDeviceAxisX = SensorManager.AXIS_Y;
				worldAxisForDeviceAxisY = SensorManager.AXIS_MINUS_X;
				break;

			case Surface.ROTATION_180:
				worldAxisForDeviceAxisX = SensorManager.AXIS_MINUS_X;
				worldAxisForDeviceAxisY = SensorManager.AXIS_MINUS_Y;
				break;

			case Surface.ROTATION_270:
				worldAxisForDeviceAxisX = SensorManager.AXIS_MINUS_Y;
				worldAxisForDeviceAxisY = SensorManager.AXIS_X;
				break;
			}

			// The remapped matrix feeds the angles below, all in radians: rotX comes from entries
			// 9 and 10, rotY from entry 8 and rotZ from entries 4 and 0.
			SensorManager.getRotationMatrixFromVector(mTempMatrix,
					event.values);

			// Init new matrix. Convert rotation matrix to new world
			// coordinates
			SensorManager.remapCoordinateSystem(mTempMatrix,
					worldAxisForDeviceAxisX, worldAxisForDeviceAxisY,
					mRotationMatrix);
			
			// Update rotations
			rotX = (float) Math.atan2(mRotationMatrix[9], mRotationMatrix[10]);
			rotY = (float) Math.asin(-mRotationMatrix[8]);
			rotZ = (float) Math.atan2(mRotationMatrix[4], mRotationMatrix[0]);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public float getRotX() {
		return rotX;
	}

	public float getRotY() {
		return rotY;
	}

	public float getRotZ() {
		return rotZ;
	}
	
}
