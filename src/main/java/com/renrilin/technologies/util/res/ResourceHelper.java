package com.renrilin.technologies.util.res;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

import com.renrilin.technologies.util.ads.Close;
import com.renrilin.technologies.util.ads.FileCacheUtils;
import com.renrilin.technologies.util.ads.MeasurmentUtils;
import com.renrilin.technologies.util.ads.StreamUtils;
import com.renrilin.technologies.util.widget.RoundedRectDrawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceHelper {
	
	   private static final char UNIX_SEPARATOR = '/';
	   private static final char WINDOWS_SEPARATOR = '\\';
	   private static final char EXTENSION_SEPARATOR = '.';
	
	/**
	 * Must stay volatile for the double-checked locking below. Without it, another thread could
	 * see a non-null reference to a half-built instance.
	 */
	private static volatile ResourceHelper instance;
	public static ResourceHelper getInstance(){
		// Copying the field into a local means the common path does only one volatile read.
		ResourceHelper res=instance;
		if (null == res) {
			synchronized (ResourceHelper.class) {
				res=instance;
				if (null==res) {
					res=new ResourceHelper();
					instance=res;
				}
			}
		}
		return res;
	}

	private ResourceHelper() {
	}
	
	/**
	 * getIdentifier returns 0 when no resource of that name and type exists in the app's package.
	 * Callers get 0 here, not an exception.
	 */
	public int getResource(String resourceName,String resourceType,Context context) {
		return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
	}
	
	public InputStream openJarInputStream(String name){
		// The name is added unchanged after a fixed classpath prefix, so it may include
		// subfolders. The result is null when the jar has no such entry.
		return ResourceHelper.class.getResourceAsStream("/com/renrilin/technologies/searchbox/res/"+name);
	}

	/**
	 * Get drawable
	 * 
	 * @param name drawable name (looked up in the jar resources, then in the cached common files)
	 * @param context app context
	 * @return Drawable
	 */
	public Drawable getDrawable(String name,Context context) {
// trying to get Drawable (from other jar)
		InputStream inStream=openJarInputStream(name);
		
		try{
	
	    // The cached common files are used only when the jar has no such entry.
	    if(inStream==null) {
	    	FileCacheUtils.loadCommonFiles(context);
	    	try {
	    		inStream=new FileInputStream(FileCacheUtils.getFile(name, context));
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	
		// decodeStream returns null for a null stream or undecodable data, and this method then
		// returns null. The finally block still closes the stream.
		Bitmap bitmap = BitmapFactory.decodeStream(inStream);
		if (bitmap == null) {
			return null;
		}
		
		Resources res=context.getResources();
		float density = res.getDisplayMetrics().density;
		
		// Sizes are relative to a density of 1.5. For example, 90px at density 3.0 gives 180, and
		// at 0.75 gives 45. Math.max keeps each side at least 1, because createBitmap rejects a
		// zero size.
		int scaledHeight=Math.max(1, Math.round(bitmap.getHeight()*density/1.5f));
		int scaledWidth=Math.max(1, Math.round(density*bitmap.getWidth()/1.5f));

        Bitmap scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        // The ratios use the rounded target sizes, so the drawn image exactly fills the new
        // bitmap.
        float scaleX = (float)scaledWidth / bitmap.getWidth();
        float scaleY = (float)scaledHeight / bitmap.getHeight();
        float pivotX = scaledWidth / 2.0f;
        float pivotY = scaledHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);
        
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // Scaling about the centre while drawing the source centred on that point maps it edge to
        // edge. For example, with source 90 and target 180, the pivot is 90 and the draw starts at
        // 45, which scales to 0. The filter flag smooths the resampling.
        canvas.drawBitmap(bitmap, pivotX - bitmap.getWidth()/2.0f, pivotY - bitmap.getHeight()/2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));		

		return new BitmapDrawable(res, scaledBitmap);
		}finally{
			Close.safeClose(inStream);
		}
	}

	public Drawable getButtonDrawable(Context context, String releasedImage, String pressedImage) {
			StateListDrawable result = new StateListDrawable();
			// StateListDrawable uses the first matching entry, so the pressed entry must come
			// before the plain enabled one. If it came after, it would never be shown.
			result.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed}, getDrawable(pressedImage, context));
			result.addState(new int[] {android.R.attr.state_enabled}, getDrawable(releasedImage, context));
			return result;
		}

	/**
	 * Converts dp to whole pixels. For example, 10dp at density 2.0 gives 20.
	 */
	public  int px(Context context, float dp){
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}
	
	/**
	 * Get common (from other jar) file to String
	 * 
	 * @param fileName file name
	 * @param context app context
	 * @return String => common file content
	 * @throws IOException
	 */
	public String fileToString(String fileName, Context context) throws IOException {
	    // The common files are loaded even when the jar has the entry, and loaded again on the
	    // fallback path.
	    FileCacheUtils.loadCommonFiles(context);
	    
	    InputStream inStream=openJarInputStream(fileName);
	    
	    if(inStream==null) {
	    	FileCacheUtils.loadCommonFiles(context);
	    	try {
	    		inStream=new FileInputStream(FileCacheUtils.getFile(fileName, context));
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
	    }
	    try{
	    // The stream is read to the end before the finally block closes it.
	    return StreamUtils.streamToString(inStream);
	    }finally{
			Close.safeClose(inStream);
		}
	}

	public Drawable getDrawableFromResources(String drawableName, Context context) {
		// Resource names carry no extension, so "icon.png" is looked up as "icon".
		String resourceName=	removeExtension(drawableName);
		return context.getResources().getDrawable(getResource(resourceName, "drawable", context));
	}
	
	public int getDrawableIDFromResources(String drawableName, Context context) {
		// Unlike getDrawableFromResources, the name is used as given, so it must not include an
		// extension.
		return getResource(drawableName, "drawable", context);
	}

	public Drawable getPanelButton(Context context) {
		StateListDrawable stateButton=new StateListDrawable();
		float radius=MeasurmentUtils.dip2pixel(9, context);
		// The first constructor argument is the stroke colour. These buttons have a coloured
		// outline and a fill of 0, which is fully transparent.
		stateButton.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed},new RoundedRectDrawable(Color.parseColor("#EAE5E5"), 0,radius));
		stateButton.addState(new int[] {android.R.attr.state_enabled},new RoundedRectDrawable(Color.WHITE, 0, radius));
		return stateButton;
	}
	
	public int getViewID(String viewIdname, Context context) {
		return getResource(viewIdname, "id", context);
	}
	
	public int getLayoutFromResources(String layoutName, Context context) {
		return getResource(layoutName, "layout", context);
	}
	
	public int getAnimFromResources(String layoutName, Context context) {
		return getResource(layoutName, "anim", context);
	}
	
	 private int indexOfLastSeparator(String filename) {
	        if (filename == null) {
	            return -1;
	        }
	        int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
	        int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
	        // Takes whichever separator appears later. Gives -1 when the name has neither.
	        return Math.max(lastUnixPos, lastWindowsPos);
	    }

	    /**
	     * Returns the index of the last extension separator character, which is a dot.
	     * <p>
	     * This method also checks that there is no directory separator after the last dot.
	     * To do this it uses {@link #indexOfLastSeparator(String)} which will
	     * handle a file in either Unix or Windows format.
	     * </p>
	     * <p>
	     * The output will be the same irrespective of the machine that the code is running on.
	     * 
	     * @param filename  the filename to find the last path separator in, null returns -1
	     * @return the index of the last separator character, or -1 if there
	     * is no such character
	     */
	    private int indexOfExtension(String filename) {
	        if (filename == null) {
	            return -1;
	        }
	        int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
	        int lastSeparator = indexOfLastSeparator(filename);
	        // A dot before the last separator belongs to a folder name, so "a.b/c" gives -1.
	        return lastSeparator > extensionPos ? -1 : extensionPos;
	    }
	 
	    /**
	     * Removes the extension from a filename.
	     * <p>
	     * This method returns the textual part of the filename before the last dot.
	     * There must be no directory separator after the dot.
	     * <pre>
	     * foo.txt    --> foo
	     * a\b\c.jpg --> a\b\c
	     * a\b\c     --> a\b\c
	     * a.b\c     --> a.b\c
	     * </pre>
	     * <p>
	     * The output will be the same irrespective of the machine that the code is running on.
	     * 
	     * @param filename  the filename to query, null returns null
	     * @return the filename minus the extension
	     */
	    private String removeExtension(String filename) {
	        if (filename == null) {
	            return null;
	        }
	        int index = indexOfExtension(filename);
	        if (index==-1) {
	            return filename;
	        } else {
	            return filename.substring(0, index);
	        }
	    }

		/**
		 * The asset is tried first. If nothing decodes, it falls back to the drawable resource
		 * named without its extension.
		 */
		private Drawable getDrawableFromAssets(String name,Context context) {
			final AssetManager assets=context.getAssets();
			InputStream inStream = null;
			try{
			
		    try {
		    	inStream = assets.open(name);
			} catch (IOException e) {
				// If the open fails, inStream stays null, decodeStream returns null, and the
				// resource fallback below runs.
				e.printStackTrace();
			}
		
			Bitmap bitmap = BitmapFactory.decodeStream(inStream);
			if (bitmap == null) {
				final Resources resources=context.getResources();
				// If no drawable has that name, the id is 0 and getDrawable throws
				// Resources.NotFoundException.
				return resources.getDrawable(resources.getIdentifier(removeExtension(name), "drawable", context.getPackageName()));
			}
			
			Resources res=context.getResources();
			float density = res.getDisplayMetrics().density;
			
			int scaledHeight=Math.max(1, Math.round(bitmap.getHeight()*density/1.5f));
			int scaledWidth=Math.max(1, Math.round(density*bitmap.getWidth()/1.5f));

	        Bitmap scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

	        float scaleX = (float)scaledWidth / bitmap.getWidth();
	        float scaleY = (float)scaledHeight / bitmap.getHeight();
	        float pivotX = scaledWidth / 2.0f;
	        float pivotY = scaledHeight / 2.0f;

	        Matrix scaleMatrix = new Matrix();
	        scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);
	        
	        Canvas canvas = new Canvas(scaledBitmap);
	        canvas.setMatrix(scaleMatrix);
	        canvas.drawBitmap(bitmap, pivotX - bitmap.getWidth()/2.0f, pivotY - bitmap.getHeight()/2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));		

			return new BitmapDrawable(res, scaledBitmap);
			}finally{
				Close.safeClose(inStream);
			}
		}
}
