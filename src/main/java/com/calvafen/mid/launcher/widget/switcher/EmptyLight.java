package com.calvafen.mid.launcher.widget.switcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.dorletec.mid.launcher.R;

/**
 * The torch: every start switches the camera flash on or off and closes at once. The camera is
 * held while the light is on.
 */
public class EmptyLight extends Activity {
	private static Camera sCamera;

	public static boolean isLightOn() {
		return sCamera != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		toggle(this);
		SwitcherHelper.sendRefreshBroadcast(this);
		finish();
	}

	static void toggle(Context context) {
		if (sCamera != null) {
			Camera camera = sCamera;
			sCamera = null;
			try {
				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
				camera.stopPreview();
			} catch (Exception e) {
			}
			camera.release();
			return;
		}
		Camera camera = null;
		try {
			camera = Camera.open();
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();
			sCamera = camera;
			Toast.makeText(context, R.string.give_you_light, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// No camera or no flash: the light stays off.
			if (camera != null)
				camera.release();
		}
	}
}
