/*
 * Downloads a product's PNG image from the server, caches it as a file on the device, and shows it
 * in an ImageView. loadProductImage builds the cache path and the server URL. It shows an already
 * cached file directly unless force is set; otherwise it starts this AsyncTask. doInBackground
 * decodes the bitmap off the UI thread and records success in fields that onPostExecute reads on
 * the UI thread. onPostExecute then hands the bitmap to saveBitmap, which writes the cache file
 * and points the view at it. On a download or save failure the view falls back to the noimage
 * drawable.
 */
package app.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import app.ui.TabletApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.norterel.restotablet.R;

public class ProductImageLoader extends AsyncTask {

    private String url = "";
    private Bitmap bitmap;
    /**
     * Written by doInBackground and read by onPostExecute to choose between saving the bitmap and
     * showing the placeholder.
     */
    private boolean loaded = false;
    private String filePath = "";
    private ImageView targetView;

    private ProductImageLoader(ImageView imageView, String filePath, String url) {
        this.targetView = imageView;
        loaded = false;
        this.filePath = filePath;
        this.url = url;
    }

    /**
     * Prefers external storage when it is mounted, else the data directory, and switches to the
     * app's private files directory when the chosen folder is not writable. For example, with no
     * card mounted and an unwritable data directory, the result is the files directory plus the
     * app folder name.
     */
    public static String getImageDirectory() {
        File file;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStorageDirectory() + "/" + "NorteRel" + "/");
        } else {
            file = new File(Environment.getDataDirectory() + "/" + "NorteRel" + "/");
        }
        if (!file.canWrite()) {
            String fileDir = TabletApplication.getAppContext().getFilesDir().getPath().toString() + "/" + "NorteRel" + "/";
            file = new File(fileDir);
        }
        if (file.exists()) {
            // A plain file holding the folder name is deleted so the directory can be created;
            // mkdirs results are not checked, so the returned path is not guaranteed to exist.
            if (!file.isDirectory()) {
                file.delete();
                file.mkdirs();
            }
        } else {
            file.mkdirs();
        }
        return file.getPath();
    }

    /**
     * Returns the path only when an existing cached file was shown right away; when a download
     * starts, which always happens with force, it returns an empty string because the file is
     * written later by the task. Example: prodId 42 maps to p42.png and img.png?tipo=p&id=42.
     */
    public static String loadProductImage(long prodId, ImageView targetView, boolean force) {
        String filePath = getImageDirectory() + File.separator + "p" + prodId + ".png";
        String url = ServerHttpClient.getBaseUrl() + "/img.png?tipo=p&id=" + prodId;
        if (force) {
            ProductImageLoader task = new ProductImageLoader(targetView, filePath, url);
            task.execute();
        } else {
            if (new File(filePath).exists()) {
                targetView.setImageURI(Uri.parse(new File(filePath).toString()));
                return filePath;
            } else {
                ProductImageLoader task = new ProductImageLoader(targetView, filePath, url);
                task.execute();
            }
        }
        return "";
    }

    private boolean saveBitmap(Bitmap btm) {
        // A null or zero-sized bitmap shows the placeholder and leaves the cache untouched.
        if (btm == null || btm.getWidth() <= 0 || btm.getHeight() <= 0) {
            targetView.setImageDrawable(TabletApplication.getAppContext().getResources().getDrawable(R.drawable.noimage));
            return false;
        }
        boolean returnValue = false;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The whole PNG is encoded in memory first, so the file is only opened once there is data
        // to write.
        btm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            // A createNewFile failure is only printed; whether writing goes ahead is decided by
            // the stream opened below.
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos != null) {
            try {
                fos.write(stream.toByteArray());
                returnValue = true;
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                returnValue = false;
                try {
                    fos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                // A half-written file is removed so that a later call without force does not treat
                // it as a cached image.
                file.delete();
            }
        }
        // The view is loaded from the file on disk rather than from the bitmap in memory, so what
        // is shown matches what later non-forced loads will find.
        if (new File(filePath).exists()) {
            targetView.setImageURI(Uri.parse(new File(filePath).toString()));
            targetView.refreshDrawableState();
        } else {
            targetView.setImageDrawable(TabletApplication.getAppContext().getResources().getDrawable(R.drawable.noimage));
        }
        return returnValue;
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        InputStream in = null;
        try {
            in = new URL(url).openConnection().getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            loaded = true;
        } catch (Exception ex) {
            loaded = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object obj) {
        if (loaded) {
            saveBitmap(bitmap);
        } else {
            targetView.setImageDrawable(TabletApplication.getAppContext().getResources().getDrawable(R.drawable.noimage));
        }
    }
}
