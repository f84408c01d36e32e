package com.calvafen.mid.launcher.widget.switcher;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class BrightActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before any content is set; none is set here, so the window stays bare.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A missing "brightness" extra falls back to 120, which scales to about 0.47.
        int bright = getIntent().getIntExtra("brightness", 120);
        setActBright(bright);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The brightness is applied once the window is attached, so the activity can close right away
		finish();
	}

	void setActBright(int b){
		   WindowManager.LayoutParams lp = getWindow().getAttributes();
		   // Maps 0..255 to the 0..1 range of screenBrightness
		   lp.screenBrightness = Float.valueOf(b) * (1f / 255f);
		   getWindow().setAttributes(lp);
	}
}
