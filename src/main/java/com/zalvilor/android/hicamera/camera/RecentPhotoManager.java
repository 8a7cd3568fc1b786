/*
 * Keeps a process-wide list of recent external MediaStore images and shows the newest as a rounded
 * thumbnail. The list is filtered to the app's photo directory and to alice_video thumbnails whose
 * .mp4 still exists. bind stores the view, handler and thumbnail size, starts a one-shot
 * CursorLoader and registers a content observer. Both the loader and the observer feed
 * loadPhotosFromCursor, which rebuilds the list and posts view updates through the handler. unbind
 * drops the view, handler and loader and unregisters the observer, so later results change the
 * list but touch no view. Callers learn that a reload finished from MSG_PHOTOS_LOADED on the bound
 * handler.
 */
package com.zalvilor.android.hicamera.camera;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.gallery.FolderInfo;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.camera.mask.RoundedSquareTransformation;
import com.ralsadex.framework.log.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentPhotoManager
{
   
    private final static int LOADER_ID = 0;
    
    /**
     * Sent to the bound handler after every non-null cursor is processed, whether or not any photo
     * was kept.
     */
    public static final int MSG_PHOTOS_LOADED = 600;
    
    private static RecentPhotoManager instance = null;

    private Handler uiHandler;
    
    private ImageView imageView;

    private int thumbWidth;

    private int thumbHeight;
    
    private int placeholderResId;

    private Context context;

    /**
     * Replaced by a new list on each reload rather than cleared, so a list obtained earlier from
     * getPhotos keeps its old contents.
     */
    private ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
    
    /**
     * Newest kept photo, redrawn into the view on bind; set to null once a reload keeps nothing.
     */
    private PhotoInfo currentPhoto = null;
   
    private LoaderManager loaderManager;
    
    /**
     * Index 0 is read as the file path, 1 as the display name and 2 as the modification date.
     * Index 2 also drives the newest-first sort and supplies the date stored in each PhotoInfo, so
     * the order of these columns must not change.
     */
    private final String[] projection = new String[]{
        MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.SIZE
    };
    
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            onLoadCompleted(loader, data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            // Only LOADER_ID gets a loader. The query has no selection and sorts by the
            // modification column, newest first, so the first row that is kept is the most recent
            // photo.
            return (id == LOADER_ID) ?
                   new CursorLoader(
                           context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                           projection, null, null, projection[2] + " DESC") : null;
        }
        
        public void onLoadCompleted(Loader<Cursor> loader, Cursor cursor)
        {
            try
            {
                loadPhotosFromCursor(cursor);
                // The loader is destroyed after its first result, so later media changes reach the
                // list only through mediaObserver.
                if (loaderManager != null)
                {
                    loaderManager.destroyLoader(LOADER_ID);
                }
            }
            catch (Exception e1)
            {
                if (LogUtils.isDebug())
                {
                    LogUtils.logException(e1);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
        }
    };
    
    /**
     * Created with a null handler, so onChange runs on whichever thread delivers the notification.
     * It queries synchronously and relies on loadPhotosFromCursor posting all view work through
     * uiHandler.
     */
    private ContentObserver mediaObserver = new ContentObserver(null)
    {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    projection[2] + " DESC");
            loadPhotosFromCursor(cursor);
            // This cursor comes from a direct query, so it is closed here once the list has been
            // rebuilt.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        };
    };

    private RecentPhotoManager(Context context)
    {
        // Only the application context is kept, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static RecentPhotoManager getInstance(Context context)
    {
        // The lock makes creation happen once even when first calls overlap; the context passed on
        // any later call is ignored.
        synchronized (RecentPhotoManager.class)
        {
            if (instance == null)
            {
                instance = new RecentPhotoManager(context);
            }
        }
        return instance;
    }

    /**
     * loaderManager must be non-null because restartLoader is called on it directly. The cached
     * newest photo is drawn before the reload starts, so the view is not empty while the query
     * runs.
     */
    public void bind(LoaderManager loaderManager, Handler uiHandler, ImageView imageView,
            int placeHolder, int thumbWidth, int thumbHeight)
    {
        this.loaderManager = loaderManager;
        this.imageView = imageView;
        this.uiHandler = uiHandler;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        placeholderResId = placeHolder;
        if (this.imageView != null && currentPhoto != null)
        {
            loadThumbnail(currentPhoto.path, this.imageView);
        }
        this.loaderManager.restartLoader(LOADER_ID, null, loaderCallbacks);
        // The true argument also reports changes under child URIs of the external images table,
        // and each such change triggers a full requery.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    /**
     * Restarts the one-shot load on a different loader manager without touching the view, handler
     * or observer.
     */
    public void attachLoader(LoaderManager loaderManager)
    {
        this.loaderManager = loaderManager;
        this.loaderManager.restartLoader(LOADER_ID, null, loaderCallbacks);
    }

    /**
     * Loads the image from a file URI, rounds it and scales it to the bound thumbnail size. The
     * result is set on the view passed in, if that view is non-null.
     */
    private void loadThumbnail(final String photoPath, final ImageView imageView)
    {
        Glide.with(context).load("file://"+photoPath)
            .transform(new RoundedSquareTransformation(context, 10))
            .override(thumbWidth, thumbHeight).
            into(new SimpleTarget<GlideDrawable>(){
                @Override
                public void onResourceReady(GlideDrawable transformation,
                        GlideAnimation<? super GlideDrawable> glideAnimation) {
                    if(imageView !=null){
                        imageView.setImageDrawable(transformation);
                    }
                }
            });
    }
    
    /**
     * Returns the live list reference, which a later reload swaps for a new list.
     */
    public List<PhotoInfo> getPhotos()
    {
        return photos;
    }
    
    /**
     * Rebuilds the photo list from a cursor. A null cursor does nothing and sends no message, and
     * an empty cursor clears the list and currentPhoto and shows the placeholder. Otherwise a row
     * is kept when its path is non-null, its file exists, and either its parent directory plus a
     * slash equals ImageUtils.getPhotoDir or its path contains alice_video.
     */
    private void loadPhotosFromCursor(Cursor cursor)
    {
        boolean sameDir = false;
        
        ArrayList<PhotoInfo> newPhotos = new ArrayList<PhotoInfo>();
        if ((cursor != null ))
        {
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                do
                {
                    String photoFilePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    String displayName = cursor.getString(cursor.getColumnIndex(projection[1]));
                    long dateTaken = cursor.getLong(cursor.getColumnIndex(projection[2]));
                    if (photoFilePath != null)
                    {
                        PhotoInfo photoInfo = new PhotoInfo(photoFilePath, displayName, dateTaken);
                        File file = new File(photoFilePath);
                        
                        if (file.exists())
                        {
                            File parentFile = file.getParentFile();
                            FolderInfo folderInfo = new FolderInfo();
                            folderInfo.folderName = parentFile.getName();
                            folderInfo.folderPath = parentFile.getAbsolutePath();
                            folderInfo.photo = photoInfo;
                            // A slash is appended because the directories are compared as strings;
                            // a file in /p/Cam matches only when getPhotoDir returns exactly
                            // /p/Cam/.
                            if (ImageUtils.getPhotoDir(context).equals(parentFile.getPath() + "/")
                                    || photoFilePath.contains("alice_video"))
                            {
                                // a video thumbnail only counts if its .mp4 file still exists
                                if (photoFilePath.contains("alice_video"))
                                {
                                   // For example .../alice_video/a.jpg is checked as
                                   // .../alice_video/a.mp4. Only this local variable changes; the
                                   // PhotoInfo was built with the .jpg path.
                                   photoFilePath = photoFilePath.replace(".jpg", ".mp4");
                                   File videoFile =  new File(photoFilePath);
                                   if (videoFile.exists())
                                   {
                                       photoInfo.isCollected = true;
                                   }
                                   else 
                                   {
                                       // In a do-while, continue jumps to the moveToNext
                                       // condition, so this row is skipped without ending the
                                       // loop.
                                       continue;
                                   }
                                }
                                newPhotos.add(photoInfo);
                                // Rows arrive newest first, so the first row kept becomes
                                // currentPhoto.
                                if (newPhotos.size() == 1)
                                {
                                    currentPhoto = photoInfo;
                                }
                                sameDir = true;
                            }

                        }

                    }
                } while (cursor.moveToNext());
                photos = newPhotos;
                if (photos.size() == 0)
                {
                    currentPhoto = null;
                }
                // sameDir is true exactly when a row was kept, so with a bound handler at most one
                // of the two posts below runs: newest thumbnail or placeholder.
                if (sameDir && uiHandler != null && newPhotos.size()>0)
                {
                    final String thumpPath = newPhotos.get(0).path;
                    // View work is posted because this method can run off the main thread from the
                    // observer. The runnable rereads the imageView field, so an unbind before it
                    // runs turns it into a no-op.
                    uiHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            if (imageView != null)
                            {
                                loadThumbnail(thumpPath, imageView);
                            }
                        }
                    });
                }
                if (sameDir == false && imageView != null && uiHandler != null)
                {
                    uiHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            if (imageView != null)
                            {
                                imageView.setImageResource(placeholderResId);
                            }
                        }
                    });
                }
            }
            else
            {
                photos = newPhotos;
                currentPhoto = null;

                if (imageView != null && uiHandler != null)
                {
                    uiHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            if (imageView != null)
                            {
                                imageView.setImageResource(placeholderResId);
                            }
                        }
                    });
                }
            }
            if (uiHandler != null)
            {
                uiHandler.sendEmptyMessage(MSG_PHOTOS_LOADED);
            }
        }
    }

    /**
     * After this, posted runnables find imageView null and do nothing, and later reloads send no
     * message. Calling bind again restores the view, handler and observer.
     */
    public void unbind()
    {
        imageView = null;
        uiHandler = null;
        loaderManager = null;
        context.getContentResolver().unregisterContentObserver(mediaObserver);
    }

    /**
     * Returns a frame of the video at videoPath, or null when the source cannot be set or no frame
     * comes back. The retriever is released on every path, and errors during release are ignored.
     */
    public Bitmap getVideoFrame(final String videoPath, int time)
    {
        Bitmap bitmap = null;
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try 
        {
            mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime(-1);
        } 
        catch (IllegalArgumentException ex) 
        {
            // no frame available, null is returned
        } 
        catch (RuntimeException ex) 
        {
            // no frame available, null is returned
        }
        finally 
        {
            try 
            {
                mediaMetadataRetriever.release();
            } 
            catch (Exception ex) 
            {
                
            }
        }
        return bitmap;
    }
}
