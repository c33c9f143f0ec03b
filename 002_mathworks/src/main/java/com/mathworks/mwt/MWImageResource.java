package com.mathworks.mwt;

import com.mathworks.util.ResLoader;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.io.File;
import java.util.Hashtable;

/**
 * An image built from a pixel array, loaded by resource name, or wrapping a supplied Image. Images
 * loaded by name are shared through a static cache with a reference count per entry.
 */
public class MWImageResource
{
   private String fResourceName;     // resource name to load image from
   private Class fOwnerClass;				// owning class of a resource
   private int fWidth, fHeight;      // dimensions of image
   private int fData[];              // array for pixel data
   private boolean fIsWrapper;       // whether or not this wraps a supplied image
   private boolean fIsLoaded;        // whether or not fImage is loaded
   private Image fImage;             // the image

   static private ImageWaiter sWaiter = new ImageWaiter();
   static private Hashtable imageCache = new Hashtable();
 
   static private final String UNKNOWN_ICON = "/com/mathworks/mwt/resources/unknownicon.gif";

   public MWImageResource(int w, int h, int data[])
   {
      fWidth = w;
      fHeight = h;
      fData = data;
      fIsWrapper = false;
      fIsLoaded = false;
      fImage = null;
      fResourceName = null;
      fOwnerClass = null;
   }

		public MWImageResource(String resourceName, Object owner)
   {
      this(0, 0, null);

      if(owner != null)
      		fOwnerClass = owner.getClass();

      setResourceName(resourceName);
   }


		public MWImageResource(String resourceName, Class clazz)
   {
      this(0, 0, null);

      fOwnerClass = clazz;
      setResourceName(resourceName);
   }


   public MWImageResource(String resourceName)
   {
   		this(resourceName, (Object)null);
   }

   public MWImageResource(Image image)
   {
      this(0, 0, null);
      fImage = image;
      fIsWrapper = true;
   }

   /**
    * Releases the old image's cache reference before the name changes, because getEntry looks the
    * entry up by the current name.
    */
   public void setResourceName(String rname)
   {
      dispose();
      fResourceName = rname;
   }

   public String getResourceName()
   {
      return fResourceName;
   }

   public Image getImage(Component c)
   {
			return getImage();
   }

	/**
	 * Pixel data takes priority, then a cached entry, then a fresh load. Each image taken from a
	 * cache entry adds a reference that dispose releases.
	 */
	public Image getImage()
	{
		if (fImage == null)
		{
				if(fData != null)
					buildMemoryImage();
				else if (fResourceName != null)
				{
					SharedImage entry = getEntry();

					if(entry != null)
						fImage = entry.getImage();
					else
						loadImage();
				}
		}
		else
		{
			// A wrapped image is waited on before it is returned, so callers get a loaded image.
			if (fIsWrapper && !fIsLoaded)
			{
				// wait for image to load before returning
				MediaTracker tracker = new MediaTracker(sWaiter);

				tracker.addImage(fImage, 1);
				try
				{
					tracker.waitForID(1);
				}
				catch (Exception ex)
				{
				}
				}
			}

		return fImage;
	}

   private void buildMemoryImage()
   {
      // The array must hold exactly width times height pixels, for example 256 for 16x16.
      // Otherwise no image is built and getImage returns null.
      if (fWidth * fHeight == fData.length)
      {
         MemoryImageSource ms = new MemoryImageSource(fWidth, fHeight, fData, 0, fWidth);

         fImage = Toolkit.getDefaultToolkit().createImage(ms);

         // Make sure it is loaded, before we go on

         MediaTracker tracker = new MediaTracker(sWaiter);

         tracker.addImage(fImage, 1);
         try
         {
            tracker.waitForID(1);
         }
         catch (Exception ex)
         {
         }
      }
   }

   /**
    * Lookup order is ResLoader relative to the owner class (Object when there is no owner), then a
    * bean icon, then a file path.
    */
   private void loadImage()
   {
			Image image = null;
			String pathedResName = fResourceName;
			// if owner wasn't specified, assume reference is to global resource
			Class clazz = (fOwnerClass != null) ? fOwnerClass : Object.class;

			image = new ResLoader(clazz).loadImage(fResourceName);

			// If the image was loaded and was not loaded as a global then 
			// we need to build a global resource name for the cache.
			if (image != null && pathedResName.charAt(0) != '/')
				pathedResName = classToPath(fOwnerClass) + pathedResName;

			if (image == null)
				image = beanIcon(fResourceName);

			if (image == null && (new File(fResourceName)).exists())
				image = Toolkit.getDefaultToolkit().getImage(fResourceName);

			if (image != null)
			{
				SharedImage entry = new SharedImage(image);

				// Replaces any entry already cached under the same key.
				imageCache.put(pathedResName, entry);
				fImage = entry.getImage();
			}
   }

		/**
		 * Converts a Class to a "path" by converting '.' to '/'. Trims the filename
		 * to provide only the path (creates global equivalent). Assumes root path.
		 */ 
		private String classToPath(Class clazz)
		{
				String ret = "/", pathedClassName = "";

				if(clazz != null)
				{
					pathedClassName = "/" + clazz.getName();
					pathedClassName = pathedClassName.replace('.', '/');
					ret = pathedClassName.substring(0, pathedClassName.lastIndexOf('/') + 1);
				}

				return ret;
		}


		/**
		 * This method attempts to load and return an icon from JavaBeans if the
		 * resource name is a class with an icon supplied by the BeanInfoClass.
		 */ 
   private Image beanIcon(String name)
   {
			Image ret = null;
			Class clazz = null;
			BeanInfo beanInfo = null;
			ResLoader resLoader = null;

			try { if((clazz = (Class)(com.mathworks.util.jarloader.SimpleClassLoader.ourLoader.loadClass(name))) != null)  beanInfo = Introspector.getBeanInfo(clazz); }
			catch (Exception ex) {}

			if(beanInfo != null)
			{
				ret = beanInfo.getIcon(BeanInfo.ICON_COLOR_16x16);

				if(ret == null)
				{
					resLoader = new ResLoader(Object.class);
					ret = resLoader.loadImage(UNKNOWN_ICON);
				}
			}

			return ret;
   }


   /**
    * A cached image is flushed only when its last reference is released. A wrapped image is kept
    * and only marked unloaded.
    */
   public void dispose()
   {
			if (fImage != null)
			{
					SharedImage entry = getEntry();

					if(entry != null)
						entry.flushImage();
					else
						fImage.flush();
			}

			if(fIsWrapper)
				fIsLoaded = false;
			else
				fImage = null;
   }

   /**
    * Tries the name as given, then, for a relative name with an owner, the package-qualified key
    * used by loadImage.
    */
   final private SharedImage getEntry()
   {
				SharedImage entry = null;

				if(fResourceName != null)
				{
					if(imageCache.containsKey(fResourceName))
						entry = (SharedImage)imageCache.get(fResourceName);
					else if (fOwnerClass != null && fResourceName.charAt(0) != '/')
					{
							String pathedResource = classToPath(fOwnerClass) + fResourceName;
							if (imageCache.containsKey(pathedResource))
								entry = (SharedImage)imageCache.get(pathedResource);
					}
				}

				return entry;
   }
    
   /**
    * MediaTracker needs a Component; this one is never displayed.
    */
   private static class ImageWaiter extends Component {}

   /**
    * Only the first holder waits for loading. Flushing happens when the count returns to zero, and
    * releasing at zero does nothing.
    */
   private class SharedImage
   {
      private Image fImage;
      private int fReferenceCount;

      SharedImage(Image image)
      {
         fImage = image;
         fReferenceCount = 0;
      }

      Image getImage()
      {
         if((fReferenceCount == 0) && (fImage != null))
         {            
            MediaTracker tracker = new MediaTracker(sWaiter);

            tracker.addImage(fImage, 1);
            try
            {
               tracker.waitForID(1);
            }
            catch (Exception ex)
            {
            }
         }

         fReferenceCount++;

         return fImage;
      }

      void flushImage()
      {
         if(fReferenceCount > 0)
         {
            fReferenceCount--;

            if((fReferenceCount == 0) && (fImage != null))
               fImage.flush();
         }
      }
   }
}
