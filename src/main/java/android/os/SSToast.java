/*
 * Extends Toast so a message can stay on screen longer than the platform's fixed short duration.
 * setDuration stores a length in seconds, and show starts a CountDownTimer that calls show again
 * on each one-second tick and once more at the end. toastNow is the usual entry point: it cancels
 * the toast held in the static field, builds a new one from the sstoast layout styled by type, and
 * stores that one back in the field.
 */
package android.os;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.norterel.restotablet.R;
import net.norterel.restotablet.SSRestoAndroidApp;

public class SSToast extends Toast {

	public static final int INFORMATION = 1;
	public static final int WARNING = 2;
	public static final int ERROR = 3;
	
	public static SSToast toast;
	
	/**
	 * Set while a refresh timer is running, so repeated show calls, including the ones the timer
	 * makes itself, do not start a second timer.
	 */
	boolean mShowing = false;
	int mDuration = 2;
	CountDownTimer mTimer;
	
	public SSToast(Context context) {
		super(context);
	}
	
	@Override
	public void setDuration(int iDuration) {
		// The platform duration is forced to 0 (short), and the real length is kept in mDuration
		// with a floor of 2, so 1 becomes 2.
		super.setDuration(0);
		mDuration = iDuration < 2 ? 2 : iDuration;
	}

	public static SSToast makeText(Context context, CharSequence sText, int iDuration, int iView) {
		// call the constructor to create a new instance
		SSToast result = new SSToast(context);
		result.setView(Toast.makeText(context, sText, Toast.LENGTH_SHORT).getView());
		result.setText(sText);
		result.setDuration(iDuration);

		return result;
	}
	
	@Override
	public void show() {
		
		super.show();
		
		// Values above 1000 are taken as milliseconds and turned into seconds, so 3500 becomes 3.
		if (mDuration > 1000)
			mDuration = Math.round(mDuration / 1000);
		
		if (!mShowing) {
			mShowing = true;
			final Toast toast = this;
			// The timer runs for mDuration minus 2 seconds. With 5 it runs 3000 ms and re-shows
			// about once a second, while the minimum of 2 gives a 0 ms timer that only fires
			// onFinish.
			mTimer = new CountDownTimer((mDuration - 2) * 1000, 1000)
			{
				@Override
				public void onTick(long millisUntilFinished) {
					toast.show();
				}
				
				@Override
				public void onFinish() {
					toast.show();
					mShowing = false;
				}
			}.start();
		}
	}
	
	public static void toastNow(String message, int duration, Activity parent, int type)
	{
		// The old toast's timer is stopped before the toast is cancelled, so its ticks cannot
		// bring the old message back.
		if(toast != null)
			try {
				if (toast.mTimer != null)
					toast.mTimer.cancel();
				toast.cancel();
				toast.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		
		toast = new SSToast(parent);
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);

		LayoutInflater inflater = parent.getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.sstoast, null);

		TextView text = (TextView) layout.findViewById(R.id.ssToast_txtMessage);
		ImageView image = (ImageView) layout.findViewById(R.id.ssToast_imageView);
		
		text.setText(message);
		if(type == INFORMATION)
		{
			image.setImageResource(R.drawable.informacao);
			layout.setBackgroundResource(R.drawable.sstoast_bg_info);
		}
		else if(type == WARNING)
		{
			image.setImageResource(R.drawable.atencao);
			layout.setBackgroundResource(R.drawable.sstoast_bg_atencao);
		}
		else if(type == ERROR)
		{
			image.setImageResource(R.drawable.error);
			layout.setBackgroundResource(R.drawable.sstoast_bg_erro);
		}

		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		// Screen sizes other than large, normal and small keep the text size set in the layout.
		if(SSRestoAndroidApp.getScreenSize() == Configuration.SCREENLAYOUT_SIZE_LARGE)
			text.setTextSize(32.0f);
		else if(SSRestoAndroidApp.getScreenSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			text.setTextSize(20.0f);
		else if(SSRestoAndroidApp.getScreenSize() == Configuration.SCREENLAYOUT_SIZE_SMALL)
			text.setTextSize(14.0f);
		text.setPadding(10, 10, 10, 10);
		text.setText(message);
				
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		toast.setView(layout);
		toast.show();
	}
	
	public static void toastInfo(String message, int duration, Activity parent)
	{
		toastNow(message, duration, parent, INFORMATION);
	}
	
	public static void toastAtencao(String message, int duration, Activity parent)
	{
		toastNow(message, duration, parent, WARNING);
	}
	
	public static void toastErro(String message, int duration, Activity parent)
	{
		toastNow(message, duration, parent, ERROR);
	}
}
