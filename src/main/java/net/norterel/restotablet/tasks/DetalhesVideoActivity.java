package net.norterel.restotablet.tasks;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

import net.norterel.restotablet.R;
import net.norterel.restotablet.parent.SSActivity;

/**
 * Plays a product's video, the file "<storage dir>/<code>.mp4" given in the extra "path", with the
 * product's code ("id"), name ("nome") and price ("preco") above it. "Voltar" stops it and closes
 * the screen.
 */
public class DetalhesVideoActivity extends SSActivity {

	private VideoView video;
	private int posicao;
	private boolean tocando;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detalhesvideoactivity);

		TextView lbNome = (TextView) findViewById(R.id.detalhesVideo_lbNome);
		TextView lbPreco = (TextView) findViewById(R.id.detalhesVideo_lbPreco);
		TextView lbStatus = (TextView) findViewById(R.id.detalhesVideo_lbStatus);
		video = (VideoView) findViewById(R.id.detalhesVideo_video);
		Button btnVoltar = (Button) findViewById(R.id.detalhesVideo_btnVoltar);

		Bundle extras = getIntent().getExtras();
		String id = "", nome = "", preco = "", path = null;
		if (extras != null) {
			Object idExtra = extras.get("id");
			id = idExtra != null ? String.valueOf(idExtra) : "";
			nome = extras.getString("nome", "");
			preco = extras.getString("preco", "");
			path = extras.getString("path");
		}

		lbNome.setText(id.length() > 0 ? id + " - " + nome : nome);
		lbPreco.setText(preco);

		if (path != null && new File(path).exists()) {
			lbStatus.setVisibility(View.GONE);
			MediaController controller = new MediaController(this);
			controller.setAnchorView(video);
			video.setMediaController(controller);
			video.setVideoPath(path);
			video.start();
		} else {
			video.setVisibility(View.GONE);
			lbStatus.setText("Vídeo não encontrado.");
		}

		btnVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		if (video != null && video.isPlaying()) {
			posicao = video.getCurrentPosition();
			tocando = true;
			video.stopPlayback();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (video != null && tocando) {
			tocando = false;
			video.resume();
			video.seekTo(posicao);
			video.start();
		}
	}
}
