/*
 * Plays short sounds and vibrates the device through one shared static MediaPlayer. Both
 * ExecutarMP3 forms skip playback when voice warnings are off in the configuration or when
 * executando shows a sound is already playing. Otherwise they release any previous player, start a
 * new one and register a completion listener that clears the flag and releases the player.
 * PararMP3 stops playback early and resets the same state.
 */
package net.norterel.restotablet.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import app.ui.TabletApplication;

public class MediaPlayerUtils {
    /**
     * Null whenever no sound is loaded; the play, stop and completion code all release it before
     * setting it to null.
     */
    public static MediaPlayer mp;
    public static boolean executando;

    public static void vibrar(Context appContext) {
        Vibrator v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 2000 ms.
        v.vibrate(2000);
    }

    public static void PararMP3() {
        executando = false;
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    public static void ExecutarMP3(String path) {
        // av. de voz
        if ( ConfiguracoesUtils.getConfig_AvisosDeVoz(TabletApplication.getAppContext()) == false )
            return;

        if (executando == true)
            return;

        try {
            executando = true;
            if (mp != null) {
                mp.release();
                mp = null;
            }

            mp = new MediaPlayer();
            mp.reset();
            mp.setDataSource(path);
            mp.prepare();
            mp.start();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    System.out.println("mp3 fim");
                    executando = false;
                    MediaPlayerUtils.mp.release();
                    MediaPlayerUtils.mp = null;
                }
            });

        } catch (Exception e) {
            executando = false;
            if (mp != null) {
                mp.release();
                mp = null;
            }
        }

        // Recomputed after starting: if start failed or playback already ended, the flag is false,
        // so the next call is not blocked.
        executando = mp != null && mp.isPlaying();
    }

    public static void ExecutarMP3(Context cActivity, int resourceId) {
        ExecutarMP3(cActivity, resourceId, true);
    }

    /**
     * With avisarViaVoz false, the configuration check is skipped and the sound plays even when
     * voice warnings are off. A null context falls back to the application context.
     */
    public static void ExecutarMP3(Context cActivity, int resourceId,
                                   boolean avisarViaVoz) {
        // av. de voz
        if (cActivity == null)
            cActivity = TabletApplication.getAppContext();

        if (avisarViaVoz && ConfiguracoesUtils.getConfig_AvisosDeVoz(cActivity) == false)
            return;

        if (executando == true)
            return;

        try {
            executando = true;
            if (mp != null) {
                mp.release();
                mp = null;
            }

            // MediaPlayer.create returns null if the resource cannot be prepared; the following
            // start then throws, and the catch clears the flag.
            mp = MediaPlayer.create(cActivity, resourceId);
            mp.start();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    System.out.println("mp3 fim");
                    executando = false;
                    MediaPlayerUtils.mp.release();
                    MediaPlayerUtils.mp = null;
                }
            });

        } catch (Exception e) {
            executando = false;
            if (mp != null) {
                mp.release();
                mp = null;
            }
        }

        executando = mp != null && mp.isPlaying();
    }

}
