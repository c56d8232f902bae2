package net.norterel.restotablet.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.lang.ref.WeakReference;

/**
 * Classe utilitários para manipulação do leitor de QrCode e
 * QrCode Scanner.
 */
public final class QrCodeHelper {	
	private static WeakReference<IntentIntegrator> intentIntegratorWeakReference;
	private static WeakReference<Activity> activityWeakReference;
	
	/**
	 * Não permite que seja possível criar instâncias desta classe.
	 */
	private QrCodeHelper() { }
	
	/**
	 * Abre a activity do leitor de QrCode.
	 * 
	 * @param activity
	 */
	public static void openQrCodeReader(Activity activity) {
		getIntentIntegrator(activity).initiateScan();
 	}
	
	/**
	 * Este método deve ser chamado no método <code>Activity.onActivityResult</code>
	 * para identificar o resultado retornado pelo QrCode.<br/>
	 * <b>Dica:</b> Este método é o mesmo do <code>IntentIntegrator.parseActivityResult</code>.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 * @return
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanningResult = IntentIntegrator
				.parseActivityResult(requestCode, resultCode, intent);
		
		return scanningResult;
	}
	
	/**
	 * Processa os parâmetros recebidos pelo método de resposta da activity
	 * <code>onActivityResult</code>.
	 *  
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 * @return O conteúdo do qrCode que foi lido ou <code>null</code>
	 * caso não seja identificado os dados de resposta.
	 */
	public static String getContentData(int requestCode, int resultCode, Intent intent) {
		IntentResult scanningResult = IntentIntegrator
				.parseActivityResult(requestCode, resultCode, intent);
		
		if(scanningResult == null 
				// A captura do QrCode foi cancelada
				|| scanningResult.getContents() == null
				|| scanningResult.getContents().trim()
					// O QrCode não possui dados
					.isEmpty()) 
		{
			return null;
		}
		
		String scanContent = scanningResult.getContents(); 
		
		return scanContent;
	}
	
	/**
	 * Retorna uma instância do {@link IntentIntegrator}. Com este
	 * objeto pode configurar o QrCode Scanning. Este método cria
	 * a instância e armazena a referência em um <code>WeakReference</code>.
	 * 
	 * @param activity
	 * @return
	 */
	public static IntentIntegrator getIntentIntegrator(Activity activity) {
		IntentIntegrator intentIntegrator = intentIntegratorWeakReference == null
				? null : intentIntegratorWeakReference.get();
		if(intentIntegrator == null 
				|| activityWeakReference == null
				|| activityWeakReference.get() != activity) 
		{
			intentIntegrator = new IntentIntegrator(activity);
			intentIntegratorWeakReference = new WeakReference<IntentIntegrator>(intentIntegrator);
			activityWeakReference = new WeakReference<Activity>(activity);
		}
		
		return intentIntegrator;
	}
	
	public static Bitmap generateBarCode(String barCode) throws WriterException {
		return new BarcodeEncoder().encodeBitmap(barCode, BarcodeFormat.CODABAR, 503, 60);
	}
	
	public static Bitmap generateQrCode(String qrCode) throws WriterException {
		return new BarcodeEncoder().encodeBitmap(qrCode, BarcodeFormat.QR_CODE, 500, 400);
	}
}
