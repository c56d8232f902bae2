/*
 * Loads product and category images into an ImageView, using a PNG cached in a local folder when
 * one exists and otherwise downloading it in an AsyncTask. The static getters build the local file
 * path and the remote URL from the id. On a cache hit they set the view at once and return the
 * path. Otherwise they start a task and return an empty string. The task decodes the bitmap in
 * doInBackground, then onPostExecute writes it to the local path as PNG and shows it, or shows the
 * noimage drawable if the download, decode or write fails.
 */
package net.norterel.restotablet.webservices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.norterel.restotablet.R;
import app.ui.TabletApplication;

public class ImgDownload extends AsyncTask 
{
	private boolean downloadSucceeded;

	private ImageView image;

	private String pathLocal;
	private String pathRemote;
	private Bitmap imageBytes;

	
	/**
	 * Obtém o caminho local da imagem do produto; se a imagem ainda não existe localmente
	 * (ou se forcar for verdadeiro), inicia o download e retorna vazio
	 * @param idProduto
	 * @param imageView
	 * @param forcar
	 */
	public static String getPathImgProduto(long idProduto, ImageView imageView, boolean forcar)
	{
		String pathLocal;
		String pathRemote;
		// For example, idProduto 42 gives the local file p42.png in the NorteRel folder and the
		// remote query img.png?tipo=p&id=42.
		pathLocal = getDiretorioDeArquivos() + File.separator + "p" + idProduto + ".png";
		pathRemote = HttpUtils.urlGetPrefixo() + "/img.png?tipo=p&id=" + idProduto;
		
		String pathRetorno = "";
		// When forcar is true the cache check is skipped, so the file is downloaded again and
		// overwritten; the method still returns "" because the file is only written later.
		if(forcar)
		{
			new ImgDownload(imageView, pathLocal, pathRemote).execute();
		}
		else
		{
			if(!new File(pathLocal).exists())
			{
				new ImgDownload(imageView, pathLocal, pathRemote).execute();
			}
			else
			{
				// On a cache hit the view is set synchronously, on the calling thread.
				imageView.setImageURI(Uri.parse(new File(pathLocal).toString()));
				pathRetorno = pathLocal;
			}
		}
		return pathRetorno;
	}
	
	/**
	 * Obtém o caminho local da imagem da categoria; se a imagem ainda não existe localmente,
	 * inicia o download e retorna vazio
	 * @param idCategoria
	 * @param imageView
	 */
	public static String getPathImgCategoria(int idCategoria, ImageView imageView)
	{
		String pathLocal;
		String pathRemote;
		pathLocal = getDiretorioDeArquivos() + File.separator + "c" + idCategoria + ".png";
		pathRemote = HttpUtils.urlGetPrefixo() + "/img.png?tipo=c&id=" + idCategoria;
		
		String pathRetorno = "";
		if(!new File(pathLocal).exists())
		{
			new ImgDownload(imageView, pathLocal, pathRemote).execute();
		}
		else
		{
			imageView.setImageURI(Uri.parse(new File(pathLocal).toString()));
			pathRetorno = pathLocal;
		}
		return pathRetorno;
	}
	
	
    /**
     * Uses NorteRel on external storage when it is mounted, otherwise under the data directory. If
     * that folder is neither writable nor creatable as writable, it falls back to the app's
     * private files directory.
     */
    public static String getDiretorioDeArquivos() 
    {
    	File filePath;
        //Se o cartao SD esta presente
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) 
        {
        	filePath = new File(android.os.Environment.getExternalStorageDirectory() + "/NorteRel/");
        }
        else
        {
        	filePath = new File(android.os.Environment.getDataDirectory() + "/NorteRel/");
        }

        // Because of short-circuit evaluation, mkdirs is attempted only when the folder is not
        // already writable.
        if (!filePath.canWrite() && !(filePath.mkdirs() && filePath.canWrite()))
        {
        	String outdir = TabletApplication.getAppContext().getFilesDir().getPath().toString();
        	filePath = new File(outdir + "/NorteRel/");
        }

        if (!filePath.exists()) 
        {
			filePath.mkdirs();
        }
        else
        {
        	if(!filePath.isDirectory())
        	{
        		// A plain file with the folder's name is removed so that mkdirs can create the
        		// directory in its place.
        		filePath.delete();
        		filePath.mkdirs();        		
        	}
		}		
        return filePath.getPath();
    }

    
    
    
	/**
	 * Called from onPostExecute on the UI thread. It re-encodes the bitmap as PNG into memory,
	 * then writes the bytes to pathLocal, and returns true only if both the write and the close
	 * succeed.
	 */
	private boolean saveImage(Bitmap in) 
	{

		boolean downloaded = false;
		// decodeStream yields null when the response is not a decodable image, so that case lands
		// in the else branch and shows noimage.
		if (in != null && in.getWidth() > 0 && in.getHeight() > 0) 
		{

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.compress(Bitmap.CompressFormat.PNG, 100, out);
			
			File dest = new File(pathLocal);
			try 
			{
				dest.createNewFile();
			} 
			catch (IOException e1) 
			{
				e1.printStackTrace();
			}

			FileOutputStream fOut = null;
			try 
			{
				fOut = new FileOutputStream(dest);
			} 
			catch (FileNotFoundException e1) 
			{
				e1.printStackTrace();
			}

			if (fOut != null) 
			{
				try 
				{
					fOut.write(out.toByteArray());
					downloaded = true;
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					downloaded = false;
				}
				finally
				{
					try
					{
						fOut.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// A failed close also counts as a failure, so the file is deleted below.
						downloaded = false;
					}
				}
			} 
			else 
			{
				downloaded = false;
			}

			if (downloaded && new File(pathLocal).exists()) 
			{
				image.setImageURI(Uri.parse(new File(pathLocal).toString()));
				image.refreshDrawableState();
			} 
			else 
			{
				// Removing a partial file keeps the getters from treating it as a cached image on
				// a later call.
				dest.delete();
				image.setImageDrawable(TabletApplication.getAppContext().getResources().getDrawable(R.drawable.noimage));
			}
		}
		else
		{
			image.setImageDrawable(TabletApplication.getAppContext().getResources().getDrawable(R.drawable.noimage));
		}
		return downloaded;
	}
	
	
	
	private ImgDownload(ImageView image, String pathLocal, String pathRemote) {
		super();
		this.image = image;
		this.downloadSucceeded = false;
		this.pathLocal = pathLocal;
		this.pathRemote = pathRemote;
	}

	/**
	 * Runs off the UI thread and only fills the fields that onPostExecute reads; any exception,
	 * such as a network error, leaves downloadSucceeded false.
	 */
	@Override
	protected Object doInBackground(Object... params) 
	{
		try 
		{
			//Recebe a imagem como um bitmap já pronta para uso
			InputStream is = new URL(pathRemote).openConnection().getInputStream();
			try
			{
				imageBytes = BitmapFactory.decodeStream(is);
			}
			finally
			{
				is.close();
			}
			downloadSucceeded = true;
		} 
		catch (Exception e) 
		{
			downloadSucceeded = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) 
	{
		if (downloadSucceeded) 
		{
			saveImage(imageBytes);
		}
		else
		{
			image.setImageDrawable(TabletApplication.getAppContext().getResources().getDrawable(R.drawable.noimage));
		}
	}
}
