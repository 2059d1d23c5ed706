/*
 * Runs MediaStore image queries and deletions off the main thread and reports the outcome through
 * a Listener on the main thread. Each public entry point starts an AsyncTask that wraps a private
 * worker method. The task's doInBackground calls the worker; if it throws, the task keeps the
 * exception in its field and returns null. onPostExecute then calls either onSuccess or onError.
 * The tasks share no state except the ContentResolver each one holds.
 */
package com.meldevo.ims.module.corecommon.helper;

import a.q.a.a.b.Logger;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class GalleryHelper {

    private static final String TAG = "GalleryHelper";

    /**
     * Returns at once. The listener later gets true if a row was deleted, false if no image row
     * matched the path, or onError with the exception if the query or the delete threw.
     */
    public static void deleteGalleryItem(ContentResolver cr, String imageUri, Listener<Boolean> listener) {
        new DeleteGalleryItemTask(cr, imageUri, listener).execute();
    }

    /**
     * The limit caps how many paths come back, and the rows arrive newest first by DATE_TAKEN.
     */
    public static void getAllGalleryItems(ContentResolver cr, Listener<List<String>> listener, int limit) {
        new GetGalleryItemsTask(cr, listener, limit).execute();
    }

    /**
     * Finds the image row whose DATA column equals the given string, so the argument is a file
     * path rather than a content URI. Only the first matching row is then deleted, through its
     * id-based content URI.
     */
    private static boolean deleteGalleryItem(ContentResolver cr, String uri) {
        String column = MediaStore.Images.Media._ID;
        String[] projection = {column};
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = {uri};

        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

        boolean success = false;
        int count;
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(column));

            count = cr.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null, null);
            // delete returns the number of rows it removed, so success is false when nothing was
            // removed.
            success = count > 0;
        }
        cursor.close();

        return success;
    }

    private static List<String> getAllGalleryItems(ContentResolver cr, int limit) {
        Logger.debug("GalleryHelper getAllGalleryItems: limit=" + limit);
        long perf = System.currentTimeMillis();

        List<String> tempMediaPathList = new ArrayList<>();

        // Closes the WHERE clause so that a GROUP BY can be appended
        String selection = "1) GROUP BY 1,(1";

        String[] selectionArgs = null;

        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN};
        // The limit is added to the sort order, so the SQL ends in "DESC limit N"; with limit 20
        // the 20 newest images come back. With the selection above, rows that share the first
        // column (the DATA path) are grouped into one.
        Cursor result = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC limit " + limit);
        if (result != null)
            Log.d("ListingImages", " query count=" + result.getCount());

        // An empty cursor leaves the list empty, so callers get an empty list rather than null
        // when there are no images.
        if (result != null && result.moveToFirst()) {
            int folderIndex = result.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int columnIndex = result.getColumnIndex(MediaStore.Images.Media.DATA);

            do {
                String folderName = result.getString(folderIndex);
                String imagePath = result.getString(columnIndex);

                // Only the file path is collected, and the list keeps the cursor's order.
                tempMediaPathList.add(imagePath);
            } while (result.moveToNext());

            result.close();
        }
        Logger.debug("GalleryHelper getAllGalleryItems: perf=" + (System.currentTimeMillis() - perf));
        return tempMediaPathList;
    }

    private static class DeleteGalleryItemTask extends AsyncTask<Void, Void, Boolean> {

        private ContentResolver cr;
        private String uri;
        private Listener<Boolean> listener;
        Exception e;

        public DeleteGalleryItemTask(ContentResolver cr, String uri, Listener<Boolean> listener) {
            this.cr = cr;
            this.uri = uri;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Runs on the AsyncTask worker thread, which keeps the blocking provider query off
                // the main thread.
                return deleteGalleryItem(cr, uri);
            } catch (Exception e) {
                e.printStackTrace();
                this.e = e;

                // Null marks a failure for onPostExecute; a false from the worker is a normal
                // result and goes to onSuccess.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            if (isSuccess != null && e == null) {
                listener.onSuccess(isSuccess);
            } else {
                listener.onError(e);
            }
        }
    }

    private static class GetGalleryItemsTask extends AsyncTask<Void, Void, List<String>> {

        private ContentResolver cr;
        private Listener<List<String>> listener;
        private int limit;
        Exception e;

        public GetGalleryItemsTask(ContentResolver cr, Listener<List<String>> listener, int limit) {
            this.cr = cr;
            this.listener = listener;
            this.limit = limit;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            try {
                return getAllGalleryItems(cr, limit);
            } catch (Exception e) {
                e.printStackTrace();
                this.e = e;

                // Null here sends onPostExecute to onError; an empty list still counts as success.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> galleryItems) {
            super.onPostExecute(galleryItems);

            if (galleryItems != null && e == null) {
                listener.onSuccess(galleryItems);
            } else {
                listener.onError(e);
            }
        }
    }

    /**
     * The callback pair for both async helpers, invoked from onPostExecute on the main thread.
     */
    public interface Listener<T> {
        void onSuccess(T result);

        void onError(Exception e);
    }
}
