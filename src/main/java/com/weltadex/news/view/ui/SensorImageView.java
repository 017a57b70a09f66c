/*
 * Scales its image to cover the whole view and pans the horizontal overflow by the accelerometer's
 * x reading, keeping any vertical overflow centred. The owner must call onResume and onPause to
 * register and remove the sensor listener.
 */
package com.weltadex.news.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;

/**
 * Shows an image that fills the view and is wider or higher than it; tilting the device sideways
 * pans the image from one edge to the other.
 */
public class SensorImageView extends ImageView implements SensorEventListener {
	
	private final SensorManager sensorManager;
	/** -1 (tilted left) to 1 (tilted right) */
	private float tilt = 0f;
	
	public SensorImageView(Context context) {
		super(context);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		setScaleType(ScaleType.MATRIX);
	}
	
	public void onResume() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// Without an accelerometer, tilt stays 0 and the image stays centred.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	public void onPause() {
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is about +9.81 when the device rests on its left edge. Dividing by gravity and
		// negating maps that to -1, and the clamp stops shaking beyond 1 g from overshooting.
		tilt = Math.max(-1f, Math.min(1f, -event.values[0] / SensorManager.GRAVITY_EARTH));
		updateMatrix();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		updateMatrix();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}
	
	private void updateMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The larger ratio makes the image cover both sides. For example, a 640x470 bitmap in a
		// 320x470 view gives scale max(0.5, 1.0) = 1.0 and extraX = 320.
		float scale = Math.max((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
		float extraX = drawable.getIntrinsicWidth() * scale - getWidth();
		float extraY = drawable.getIntrinsicHeight() * scale - getHeight();
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// A tilt of -1 gives translation 0 (left edge shown), 0 gives -extraX/2 (centred), and 1
		// gives -extraX (right edge shown). With extraX = 320 these are 0, -160 and -320.
		matrix.postTranslate(-extraX * (1f + tilt) / 2f, -extraY / 2f);
		setImageMatrix(matrix);
	}
}
