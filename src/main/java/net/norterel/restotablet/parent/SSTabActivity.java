/*
 * Base for tab screens that calls SSActivity.setFonts on itself after each start and restart.
 */
package net.norterel.restotablet.parent;

import android.app.TabActivity;

public class SSTabActivity extends TabActivity {

	//-------------Sobrescrever métodos-------------
	
	@Override
	protected void onStart() {
		super.onStart();
		SSActivity.setFonts(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SSActivity.setFonts(this);
	}
}
