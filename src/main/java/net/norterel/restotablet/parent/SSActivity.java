package net.norterel.restotablet.parent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.support.RobotoFontHelper;
import app.support.ScanHelper;

/**
 * Base activity of the app's screens. After onCreate (and so after setContentView) it runs the
 * hook methods below in a fixed order; subclasses override only the hooks they need, the
 * defaults do nothing. The app fonts are re-applied every time the screen becomes visible again.
 */
public class SSActivity extends AppCompatActivity {

	/** Applies the app font to every text view of the activity's content. */
	public static void setFonts(Activity activity) {
		View content = activity.findViewById(android.R.id.content);
		if (content != null) {
			applyFont(activity, content);
		}
	}

	private static void applyFont(Activity activity, View view) {
		if (view instanceof TextView) {
			RobotoFontHelper.applyRobotoFont(activity, view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFont(activity, group.getChildAt(i));
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Extras and views first, so the toolbar, data loading, fill and listeners can use them.
		readIntentExtras();
		readExtras();
		findViews();
		bindViews();
		configureToolbar();
		setupToolbar();
		initApiClient();
		initGateway();
		initState();
		initData();
		loadData();
		onLoadData();
		setupContent();
		setupViews();
		fillViews();
		setupListeners();
		setupPageListener();
		onViewReady();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setFonts(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		setFonts(this);
	}

	protected void readIntentExtras() {
	}

	protected void readExtras() {
	}

	protected void findViews() {
	}

	protected void bindViews() {
	}

	protected void configureToolbar() {
	}

	protected void setupToolbar() {
	}

	protected void initApiClient() {
	}

	protected void initGateway() {
	}

	protected void initState() {
	}

	protected void initData() {
	}

	protected void loadData() {
	}

	protected void onLoadData() {
	}

	protected void setupContent() {
	}

	protected void setupViews() {
	}

	protected void fillViews() {
	}

	protected void setupListeners() {
	}

	protected void setupPageListener() {
	}

	protected void onViewReady() {
	}

	/** Starts the QR code / barcode reader; the result arrives in onActivityResult. */
	protected void startScanQr() {
		ScanHelper.startScan(this);
	}

	protected void closeSplash() {
		finish();
	}

	protected void goBack() {
		finish();
	}

	protected void finishScreen() {
		finish();
	}

	protected void closeActivity() {
		finish();
	}

	/** Finishes this activity and every one below it in the task. */
	protected void finishAll() {
		finishAffinity();
	}
}
