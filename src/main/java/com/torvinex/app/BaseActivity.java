/*
 * Subclasses call initHead only after setting a layout that contains btn_leftTop, because the
 * button is looked up in the content view; a click then finishes the screen and returns to
 * whichever one started it.
 */
package com.torvinex.app;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

/**
 * The screens with the common header.
 */
public class BaseActivity extends Activity {

	/** The header's back button closes the screen. */
	protected void initHead() {
		Button btn = (Button) findViewById(R.id.btn_leftTop);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
