/*
 * Shows a bitmap fetched over HTTP for the last of several URIs, with a placeholder on screen
 * until the background load ends. setImageUris cancels any running load, shows the placeholder and
 * starts an AsyncTask that walks the URIs. For each URI it checks the process-wide LRU cache
 * before asking ServerGateway. onPostExecute puts the result, or the placeholder again, on the
 * view and clears the task field. The cache is static, so all instances share it, and every access
 * to it is synchronized on the cache object.
 */
package com.renrilin.technologies.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renrilin.technologies.core.net.ServerCommunicationException;
import com.renrilin.technologies.core.net.ServerGateway;
import android.util.LruCache;
import com.renrilin.technologies.util.ads.Close;
import com.renrilin.technologies.util.ads.Log;
import com.renrilin.technologies.util.res.ResourceHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * {@link ImageView} that loads its image from a list of URIs in the background,
 * caching decoded bitmaps in a shared LRU cache.
 */
public class AsyncImageView extends ImageView {
	
	/**
	 * Because sizeOf returns bytes, the limit of 1024 * 1024 caps the total pixel data at one
	 * megabyte, not the entry count.
	 */
	private static final LruCache<String, Bitmap> BITMAP_LRU_CACHE = new LruCache<String, Bitmap>( 1024 * 1024 ) {
		@Override
		protected int sizeOf( final String key, final Bitmap value ) {
			// Older platforms lack getByteCount, so row bytes times height gives the same figure:
			// a 100x100 ARGB_8888 bitmap counts 400 * 100 = 40,000 bytes.
			return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? value.getRowBytes() * value.getHeight() : value.getByteCount();
		}
	};
	
	/**
	 * Kept so a later call can cancel the earlier load; reset to null when a load finishes.
	 */
	private AsyncTask< Uri, Float, Drawable > task = null;
	
	public AsyncImageView( final Context context ) {
		this( context, null );
	}
	
	public AsyncImageView( final Context context, final AttributeSet attrs ) {
		this( context, attrs, 0 );
	}
	
	public AsyncImageView( final Context context, final AttributeSet attrs, final int defStyle ) {
		super( context, attrs, defStyle );
	}
	
	/**
	 * Shows the placeholder and loads the given URIs in the background; the
	 * image of the last URI is displayed.
	 * 
	 * @param uris
	 */
	public void setImageUris( final Uri[] uris ) {
		
		if( this.task != null ) {
			// A cancelled AsyncTask skips onPostExecute, so an older load can never overwrite the
			// image of a newer call.
			this.task.cancel( true );
			this.task = null;
		}
		
		this.setImageDrawable( ResourceHelper.getInstance().getDrawable( "placeholder.png", this.getContext() ) );
		
		this.task = new AsyncTask< Uri, Float, Drawable >() {
			
			@Override
			protected Drawable doInBackground( final Uri... uris ) {
				// Every URI is fetched and cached, but only the last one's bitmap is returned;
				// earlier URIs only fill the cache.
				for( final Uri uri : uris ) {
					if( TextUtils.isEmpty( uri.toString() ) ) continue;
					InputStream inputStream = null;
					Bitmap bitmap = null;
					try {
						synchronized( BITMAP_LRU_CACHE ) {
							bitmap = BITMAP_LRU_CACHE.get( uri.toString() );
						}
						if( bitmap == null ) {
							
							final HttpResponse response = ServerGateway.getInstance().sendGetRequest( uri.toString() );
							final HttpEntity httpEntity = response.getEntity();
							// A non-200 reply skips this URI; if it is the last one, the loop ends
							// and null brings back the placeholder.
							if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) continue;
							inputStream = httpEntity.getContent();
							bitmap = BitmapFactory.decodeStream( inputStream );
							synchronized( BITMAP_LRU_CACHE ) {
								if( bitmap != null ) {
									BITMAP_LRU_CACHE.put( uri.toString(), bitmap );
								}
							}
						}
						// Identity comparison with the final array element, reached only when that
						// URI was not skipped.
						if( uri == uris[ uris.length - 1 ] ) {
							// A failed decode yields null, which onPostExecute turns into the
							// placeholder.
							return bitmap == null ? null : new BitmapDrawable( getResources(), bitmap );
						}
					} catch( final ServerCommunicationException ex ) {
						// Failures are logged and the loop moves on to the next URI.
						Log.d( "AsyncImageView -> setImageUris(AsyncTask): ", ex.getMessage() );
					} catch( final IllegalStateException ex ) {
						Log.d( "AsyncImageView -> setImageUris(AsyncTask): ", ex.getMessage() );
					} catch( final IOException ex ) {
						Log.d( "AsyncImageView -> setImageUris(AsyncTask): ", ex.getMessage() );
					} finally {
						// Runs on every path out of the try, including continue and return, so
						// each opened stream is closed.
						Close.safeClose( inputStream );
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute( final Drawable result ) {
				super.onPostExecute( result );
				if( result != null ) {
					setImageDrawable( result );
				} else {
					setImageDrawable( ResourceHelper.getInstance().getDrawable( "placeholder.png", getContext() ) );
				}
				AsyncImageView.this.task = null;
			}
			
		};
		this.task.execute( uris );
	}
	
}
