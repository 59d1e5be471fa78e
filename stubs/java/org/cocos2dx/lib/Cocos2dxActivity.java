// Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: it only shows the view
// that onCreateView() makes as its content. No engine runs.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.addView(onCreateView());
		setContentView(frameLayout);
	}

	/**
	 * Abstract here; the engine's own builds a default view.
	 */
	public abstract Cocos2dxGLSurfaceView onCreateView();
}
