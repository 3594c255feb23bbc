/*
 * Lazily created singleton that fetches an image from a URL on an AsyncTask and sets it on an
 * ImageView on the main thread. loadBitmap does the blocking fetch and decode, and can be called
 * directly from a background thread.
 */
package com.renrilin.technologies.util.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageAsyncLoader {
	private static ImageAsyncLoader instance;

	public static ImageAsyncLoader getInstance() {
		// The lock is taken only while the instance is still null, and the second check keeps two
		// racing callers from each creating one.
		if(instance == null) {
			synchronized (ImageAsyncLoader.class) {
				if(instance == null){
					instance = new ImageAsyncLoader();
				}
			}
		}
		return instance;
	}
	public void setImage(String imagePath, Context context, ImageView imageView ){
		// Starts one task per call. The view receives whatever the task produces, including null.
		new ImageLoader(imageView).execute(imagePath);
	}
	
	public static Bitmap loadBitmap(String imgUrl) throws MalformedURLException, IOException {
		// The URL content is cast to an InputStream. decodeStream returns null when the bytes are
		// not a decodable image.
		InputStream stream = (InputStream) new URL(imgUrl).getContent();
		Bitmap b = BitmapFactory.decodeStream(stream);
		stream.close();
		return b;
	}
	
	private class ImageLoader extends AsyncTask<String, Void, Bitmap>{

		private ImageView imageView;
		
		public ImageLoader(ImageView imageView) {
			this.imageView = imageView;
		}



		@Override
		protected Bitmap doInBackground(String... params) {
			String path = params[0];
			Bitmap b = null;
			try {
				b = loadBitmap(path);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {

			}
			return b;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result clears the view's image.
			imageView.setImageBitmap(result);
		}
	}

}
