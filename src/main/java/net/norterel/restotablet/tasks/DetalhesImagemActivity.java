package net.norterel.restotablet.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.norterel.restotablet.R;
import net.norterel.restotablet.parent.SSActivity;

/**
 * Shows a product's picture, the file "<storage dir>/<code>.jpg" given in the extra "path", with
 * the product's code ("id"), name ("nome") and price ("preco") above it. The extra "completo"
 * ("S"/"N") says whether the order item is complete. "Voltar" closes the screen.
 */
public class DetalhesImagemActivity extends SSActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detalhesimagemactivity);

		TextView lbNome = (TextView) findViewById(R.id.detalhesImagem_lbNome);
		TextView lbPreco = (TextView) findViewById(R.id.detalhesImagem_lbPreco);
		TextView lbStatus = (TextView) findViewById(R.id.detalhesImagem_lbStatus);
		ImageView imagem = (ImageView) findViewById(R.id.detalhesImagem_imgProduto);
		Button btnVoltar = (Button) findViewById(R.id.detalhesImagem_btnVoltar);

		Bundle extras = getIntent().getExtras();
		String id = "", nome = "", preco = "", path = null, completo = null;
		if (extras != null) {
			Object idExtra = extras.get("id");
			id = idExtra != null ? String.valueOf(idExtra) : "";
			nome = extras.getString("nome", "");
			preco = extras.getString("preco", "");
			path = extras.getString("path");
			completo = extras.getString("completo");
		}

		lbNome.setText(id.length() > 0 ? id + " - " + nome : nome);
		lbPreco.setText(preco);
		if (completo == null) {
			lbStatus.setVisibility(View.GONE);
		} else {
			lbStatus.setText("S".equalsIgnoreCase(completo) ? "Pedido completo" : "Pedido incompleto");
		}

		Bitmap bitmap = null;
		if (path != null && new File(path).exists()) {
			bitmap = BitmapFactory.decodeFile(path);
		}
		if (bitmap != null) {
			imagem.setImageBitmap(bitmap);
		} else {
			imagem.setImageResource(R.drawable.noimage);
		}

		btnVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
