/*
 * Plays a raw sound resource through one shared MediaPlayer. The request is skipped when voice
 * alerts are off in AppSettings or the isPlaying flag is set, and both the completion listener and
 * stop release the player.
 */
package app.support;

import android.content.Context;
import android.media.MediaPlayer;

import app.ui.TabletApplication;

public class SoundPlayer {

	public static MediaPlayer player;
	public static boolean isPlaying=false;
	
	public static void init(Context context) {
		
	}
	
	public static void play(Context context,int r) {
		playWithCheck(context,r,true);
	}

	/**
	 * A false avisosVoz plays regardless of the setting, while play always passes true.
	 */
	public static void playWithCheck(Context context,int r,boolean avisosVoz) {
		
		if ( context == null )
			context = TabletApplication.getAppContext();
				
		if ( avisosVoz && !AppSettings.isAvisosDeVoz(context))
			return;
		
		if ( isPlaying )
			return;
		
		try {
			isPlaying = true;
			
			// Releases the previous player first so that only one holds audio resources.
			if(player != null) {
				player.release();
				player = null;
			}
			
			player = MediaPlayer.create(context, r);
			player.start();
			
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
		        public void onCompletion(MediaPlayer mp) {
		        	System.out.println("mp3 fim");
		        	isPlaying = false;
		        	player.release();
		        	player = null;
		        }

		    });
		}
		catch ( Exception e ) {
			isPlaying = false;
			return;
		}
		isPlaying = false;
	}
	
	public static void stop() {
		if(player != null) {
			player.stop();
        	player.release();
        	player = null;
		}
	}
	
}
