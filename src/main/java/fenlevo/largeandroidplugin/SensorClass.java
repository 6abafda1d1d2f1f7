/*
 * Wraps the Android sensor service for callers that name sensors by integer type. The constructor
 * creates one SensorData slot per supported type and looks up the device's default sensor for it,
 * which may be null. ActivateSensor registers a single shared listener, and that listener copies
 * each event into the matching slot's three-value buffer, which the getValue methods read.
 * Orientation is not read from a sensor. It is computed on demand from the latest accelerometer
 * and magnetic field buffers, so both must be activated for it to follow the device.
 */
package fenlevo.largeandroidplugin;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class SensorClass {

	/**
	 * Per-type state: the default Sensor (null if the device has none), the last event's first
	 * three values, and whether any event has arrived yet.
	 */
	private class SensorData
	{
		Sensor sensor;
		float[] values = new float[3];
		boolean gotFirstValue = false;
	}


	//create a hashmap to store all the sensor types
	private HashMap<Integer,SensorData> map = new HashMap<Integer,SensorData>();


	/**
	 * Platform type constants exposed so callers can pass them as the sensor argument; these are
	 * exactly the map's keys, and every lookup below treats any other int as unknown.
	 */
	public static int TYPE_ACCELEROMETER = Sensor.TYPE_ACCELEROMETER;
	public static int TYPE_MAGNETIC_FIELD = Sensor.TYPE_MAGNETIC_FIELD;
	public static int TYPE_ORIENTATION = Sensor.TYPE_ORIENTATION;
	public static int TYPE_GYROSCOPE = Sensor.TYPE_GYROSCOPE;
	public static int TYPE_LIGHT = Sensor.TYPE_LIGHT;
	public static int TYPE_PRESSURE = Sensor.TYPE_PRESSURE;
	public static int TYPE_TEMPERATURE = Sensor.TYPE_TEMPERATURE;
	public static int TYPE_PROXIMITY = Sensor.TYPE_PROXIMITY;
	public static int TYPE_GRAVITY = Sensor.TYPE_GRAVITY;
	public static int TYPE_LINEAR_ACCELERATION = Sensor.TYPE_LINEAR_ACCELERATION;
	public static int TYPE_ROTATION_VECTOR = Sensor.TYPE_ROTATION_VECTOR;
	public static int TYPE_AMBIENT_TEMPERATURE = Sensor.TYPE_AMBIENT_TEMPERATURE;
	public static int TYPE_RELATIVE_HUMIDITY = Sensor.TYPE_RELATIVE_HUMIDITY;
	public static int TYPE_MAGNETIC_FIELD_UNCALIBRATED = Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED;
	public static int TYPE_GAME_ROTATION_VECTOR = Sensor.TYPE_GAME_ROTATION_VECTOR;
	public static int TYPE_GYROSCOPE_UNCALIBRATED = Sensor.TYPE_GYROSCOPE_UNCALIBRATED;
	public static int TYPE_SIGNIFICANT_MOTION = Sensor.TYPE_SIGNIFICANT_MOTION;
	public static int TYPE_STEP_DETECTOR = Sensor.TYPE_STEP_DETECTOR;
	public static int TYPE_STEP_COUNTER = Sensor.TYPE_STEP_COUNTER;
	public static int TYPE_GEOMAGNETIC_ROTATION_VECTOR = Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR;

	public SensorManager mSensorManager;
	private Activity mActivity;

	private float[] orientationValues;



	/**
	 * One listener is shared by every activated sensor, so events are told apart only by the type
	 * of event.sensor.
	 */
	private final SensorEventListener mSensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {

			int sensorType = event.sensor.getType();
			if(map.containsKey(sensorType))
			{
				SensorData sensorData = map.get(sensorType);

				if(!sensorData.gotFirstValue)
				{
					sensorData.gotFirstValue = true;
				}

				// Only the first three values are kept, so any further components are dropped. A
				// one-value sensor such as light updates only values[0], leaving Y and Z at their
				// constructor defaults of -6 and -7.
				if (event.values.length >= 1){
					sensorData.values[0] = event.values[0];
				}
				if(event.values.length >= 2){
					sensorData.values[1] = event.values[1];
				}
				if(event.values.length >= 3){
					sensorData.values[2] = event.values[2];
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};

	public WindowManager mWindowManager;


	public SensorClass(Activity activity)
	{
		mActivity = activity;
		mWindowManager = (WindowManager) mActivity.getSystemService(Activity.WINDOW_SERVICE);
		mSensorManager = (SensorManager) mActivity.getSystemService(Activity.SENSOR_SERVICE);

		map.put(TYPE_ACCELEROMETER,new SensorData());
		map.put(TYPE_MAGNETIC_FIELD,new SensorData());
		map.put(TYPE_ORIENTATION,new SensorData());
		map.put(TYPE_GYROSCOPE,new SensorData());
		map.put(TYPE_LIGHT,new SensorData());
		map.put(TYPE_PRESSURE,new SensorData());
		map.put(TYPE_TEMPERATURE,new SensorData());
		map.put(TYPE_PROXIMITY,new SensorData());
		map.put(TYPE_GRAVITY,new SensorData());
		map.put(TYPE_LINEAR_ACCELERATION,new SensorData());
		map.put(TYPE_ROTATION_VECTOR,new SensorData());
		map.put(TYPE_AMBIENT_TEMPERATURE,new SensorData());
		map.put(TYPE_RELATIVE_HUMIDITY,new SensorData());
		map.put(TYPE_GAME_ROTATION_VECTOR,new SensorData());
		map.put(TYPE_MAGNETIC_FIELD_UNCALIBRATED,new SensorData());
		map.put(TYPE_GYROSCOPE_UNCALIBRATED,new SensorData());
		map.put(TYPE_SIGNIFICANT_MOTION,new SensorData());
		map.put(TYPE_STEP_DETECTOR,new SensorData());
		map.put(TYPE_STEP_COUNTER,new SensorData());
		map.put(TYPE_GEOMAGNETIC_ROTATION_VECTOR,new SensorData());


		// getDefaultSensor yields null where the device lacks that type, and the accessors below
		// check for that null before using the Sensor. Values start at -5, -6 and -7 until the
		// first event overwrites them, and gotFirstValue tells callers whether that has happened.
		for ( Map.Entry<Integer, SensorData> entry : map.entrySet()) {
			int sensorType = entry.getKey();
			SensorData s = entry.getValue();
			s.sensor = mSensorManager.getDefaultSensor(sensorType);
			s.values = new float[3];
			s.values[0] = -5;
			s.values[1] = -6;
			s.values[2] = -7;
		}


	}


	public float [] getOrientation()
	{
		// Sixteen elements let getRotationMatrix fill a 4x4 matrix, which getOrientation also
		// accepts.
		float[] rotationMatrix = new float[16];
		float[] inclinationMatrix = new float[16];
		float[] orientationAngles = new float[3];


		// If either sensor is missing, the zero-filled array is returned, so (0,0,0) looks like a
		// real reading; check orientationAvailable first. Otherwise the result is azimuth, pitch
		// and roll in radians, computed from whatever the buffers hold, including the -5/-6/-7
		// defaults if no events have arrived.
		if (map.get(TYPE_ACCELEROMETER).sensor != null &&
				map.get(TYPE_MAGNETIC_FIELD).sensor != null) {
			SensorManager.getRotationMatrix(
					rotationMatrix, inclinationMatrix, map.get(TYPE_ACCELEROMETER).values,
					map.get(TYPE_MAGNETIC_FIELD).values);
			SensorManager.getOrientation(rotationMatrix, orientationAngles);
		}

		return orientationAngles;
	}

	/**
	 * Each axis getter recomputes the full orientation, so reading X, Y and Z calls getOrientation
	 * three times, and sensor values may change between those calls.
	 */
	public float getOrientationX()
	{
		orientationValues = getOrientation();
		return orientationValues[0];
	}

	public float getOrientationY()
	{
		return getOrientation()[1];
	}

	public float getOrientationZ()
	{
		return getOrientation()[2];
	}

	public boolean orientationAvailable()
	{
		return (map.get(TYPE_ACCELEROMETER).sensor != null &&
				map.get(TYPE_MAGNETIC_FIELD).sensor != null);
	}


	// METHODS

	protected void onResume() {
	}

	/**
	 * A missing or unknown sensor also yields 0, so use isSensorAvailable to tell that case from a
	 * real value.
	 */
	public int getMinDelay(int sensor)
	{
		if(map.containsKey(sensor) && map.get(sensor).sensor != null)
			return map.get(sensor).sensor.getMinDelay();
		return 0;
	}


	public boolean isSensorAvailable(int sensor)
	{
		return (map.containsKey(sensor) && map.get(sensor).sensor != null);
	}

	/**
	 * sensorDelay goes straight to registerListener. The result is false both for an unknown or
	 * missing sensor and when registration itself fails.
	 */
	public boolean ActivateSensor(int sensor, int sensorDelay)
	{
		if (map.containsKey(sensor) && map.get(sensor).sensor != null) {
			return mSensorManager.registerListener(mSensorEventListener, map.get(sensor).sensor, sensorDelay);
		}
		return false;
	}

	/**
	 * Returns true whenever the sensor exists, whether or not it was ever activated.
	 */
	public boolean DeactivateSensor(int sensor)
	{
		if (map.containsKey(sensor) && map.get(sensor).sensor != null) {
			mSensorManager.unregisterListener(mSensorEventListener, map.get(sensor).sensor);
			return true;
		}
		return false;
	}

	protected void onPause() {
	}


	public boolean gotFirstValue(int sensor)
	{
		if(map.containsKey(sensor))
			return map.get(sensor).gotFirstValue;
		else return false;
	}

	/**
	 * An unknown type returns -1, while a known type with no event yet returns its default, for
	 * example -5 for X.
	 */
	public float getValueX(int sensor)
	{
		if(map.containsKey(sensor))
			return map.get(sensor).values[0];
		return -1f;
	}

	public float getValueY(int sensor)
	{
		if(map.containsKey(sensor))
			return map.get(sensor).values[1];
		return -1f;
	}

	public float getValueZ(int sensor)
	{
		if(map.containsKey(sensor))
			return map.get(sensor).values[2];
		return -1f;
	}


	public float getMaximumRange(int sensor)
	{
		if(map.containsKey(sensor) && map.get(sensor).sensor != null)
			return map.get(sensor).sensor.getMaximumRange();
		return 0f;
	}

	public String getName(int sensor)
	{
		if(map.containsKey(sensor) && map.get(sensor).sensor != null)
			return map.get(sensor).sensor.getName();
		return "";
	}

	public float getPower(int sensor)
	{
		if(map.containsKey(sensor) && map.get(sensor).sensor != null)
			return map.get(sensor).sensor.getPower();
		return 0f;
	}

	public float getResolution(int sensor)
	{
		if(map.containsKey(sensor) && map.get(sensor).sensor != null)
			return map.get(sensor).sensor.getResolution();
		return 0f;
	}

	public String getVendor(int sensor)
	{
		if(map.containsKey(sensor) && map.get(sensor).sensor != null)
			return map.get(sensor).sensor.getVendor();
		return "";
	}

	public int getVersion(int sensor)
	{
		if(map.containsKey(sensor) && map.get(sensor).sensor != null)
			return map.get(sensor).sensor.getVersion();
		return 0;
	}

	/**
	 * Returns the display's rotation value from the window manager, not a sensor reading.
	 */
	public int getWindowRotation()
	{
		return mWindowManager.getDefaultDisplay().getOrientation();
	}


}
