/*
 * Static Android helpers for moving file data between plain files, content URIs and MediaStore
 * entries. They also shrink or rotate images, build thumbnail bytes from images and videos, and
 * resolve a path, name, extension or MIME type from a URI or path. MIME lookup ties much of it
 * together: getMimeType feeds the isImageFile, isVideoFile and isAudioFile checks, which pick the
 * thumbnail route in createThumbnail, and a MIME prefix check guards each MediaStore copy. Most
 * helpers catch exceptions, log them through Log.printStackTrace and report failure as false,
 * null, 0 or an empty string instead of throwing. Both size-driven thumbnail builders use the same
 * cache file, named by TEMP_THUMBNAIL, as scratch space, and each call overwrites it.
 */
package com.meldevo.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.meldevo.nexosutils.R;
import com.meldevo.sound.SummitSounds;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.UUID;

public class FileUtils {

	/**
	 * Prefix for the Log.add and Log.addLog messages written by this class.
	 */
	private static final String TAG = "FileUtils";

	/**
	 * File name that getProfilePictureFile places inside the profile picture folder.
	 */
	public static final String PROFILE_PICTURE_NAME = "profilepicture.jpeg";
	/**
	 * Scratch file in the internal cache used by the size-driven thumbnail builders; its ".jpeg"
	 * ending makes their extension test choose JPEG.
	 */
	public static final String TEMP_THUMBNAIL = "thumbnail_temp.jpeg";

	private static final String[] LIVE_URIS = new String[] {"content://com.google.android",
															"content://com.sec.android",
															"content://com.android.chrome",
															"content://com.android.providers.downloads",
															"content://com.android.providers.media"};

	/**
	 * Authority that isLocalStorageDocument compares a URI against.
	 */
	private static final String AUTHORITY = "com.meldevo.localstorage.documents";

	/**
	 * Rejects any path containing "..", wherever it appears, so "photos/../x" throws and so does a
	 * name such as "a..b.jpg". A null path passes without error. Callers run it before opening a
	 * path, so the thrown IOException aborts the work inside their own catch blocks.
	 */
	public static void checkFilePath(String filepath) throws IOException {
		if (filepath != null) {
			if (filepath.contains("..")) {
				throw new IOException("Directory transversal threat detected: filepath=" + filepath);
			}
		}
	}

	/**
	 * Rewrites an image file in place until its length is at most desiredFileSize; a file that
	 * already fits is left untouched and is not rotated. Each pass decodes the file as rewritten
	 * by the previous pass, so the downscaling compounds from pass to pass. Errors are logged, not
	 * thrown.
	 */
	public static void compressAndRotatePicture(File fileToCompress, long desiredFileSize) {
		Log.add(TAG, ": compressAndRotatePicture: fileToCompress=" + fileToCompress +
				", desiredFileSize=" + desiredFileSize);

		FileOutputStream fileOutputStream;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The value is raised before the first decode, so the first pass decodes at 2, which
			// halves width and height. The decoder rounds other values down to a power of two, so
			// 3 behaves like 2.
			options.inSampleSize = 1;

			while (fileToCompress.length() > desiredFileSize) {
				options.inSampleSize++;

				Bitmap original = BitmapFactory
						.decodeFile(fileToCompress.getAbsolutePath(), options);

				// An undecodable file ends the loop and stays as it is.
				if (original == null) {
					break;
				}

				// EXIF is read again on every pass. The file rewritten by Bitmap.compress carries
				// no EXIF orientation, so only the first pass normally rotates.
				int neededRotation = neededRotation(fileToCompress.getAbsoluteFile());
				Bitmap bitmap;

				if (neededRotation > 0 && original != null) {
					bitmap = rotateImage(original, neededRotation);
				} else {
					bitmap = original;
				}

				// The original is deleted before the new stream is opened; if the write then
				// fails, the file is left missing or truncated.
				fileToCompress.delete();
				fileOutputStream = new FileOutputStream(fileToCompress);

				// Any path ending in "png", in any case, is written as PNG and everything else as
				// JPEG, both at quality 100. The size reduction therefore comes only from the
				// lower resolution.
				bitmap.compress(fileToCompress
						.getAbsolutePath().
						toLowerCase().
						endsWith("png") ?
						Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
						100, fileOutputStream);

				fileOutputStream.close();

				Log.add(TAG, ": compressAndRotatePicture: newSize=" + fileToCompress.length());
			}
		} catch (Exception exception) {
			Log.printStackTrace(exception);
		}
	}

	/**
	 * Writes the image at uri into fileToCompress, then keeps rewriting that file until it fits
	 * desiredFileSize. The first write uses the bitmap from BitmapUtils.getImageBitmap as decoded.
	 * Every later pass decodes fileToCompress at a sample size one higher and writes the result
	 * back over it.
	 */
	public static void compressPicture(Context context, Uri uri,
									   File fileToCompress, long desiredFileSize) {
		Log.add(TAG, ": compressPicture: fileToCompress=" + uri +
				", desiredFileSize=" + desiredFileSize);

		FileOutputStream fileOutputStream;

		try {
			Bitmap bitmap = BitmapUtils.getImageBitmap(context, uri);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;

			// The do-while guarantees one write even when the source is already small enough.
			do {
				try {
					fileOutputStream = new FileOutputStream(fileToCompress);

					bitmap.compress(fileToCompress
							.getAbsolutePath().
							toLowerCase().
							endsWith("png") ?
							Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
							100, fileOutputStream);

					fileOutputStream.close();
				} catch (Exception exception) {
					Log.printStackTrace(exception);
				}

				// The sample size is raised only after a write, so pass one writes the bitmap as
				// decoded and pass two decodes at sample size 2.
				options.inSampleSize++;

				bitmap = BitmapFactory.decodeFile(fileToCompress.getAbsolutePath(), options);

				Log.add(TAG, ": compressPicture: newSize=" + fileToCompress.length());
			}
			while (fileToCompress.length() > desiredFileSize);
		}

		catch (Exception exception) {
			Log.printStackTrace(exception);
		}
	}

	/**
	 * Same write-then-resample loop as the Uri overload, but it reads fileToCompress once and
	 * afterwards works only on resultFile, so the source file is never modified. The loop ends
	 * once resultFile is no longer than desiredFileSize.
	 */
	public static void compressPicture(File fileToCompress, File resultFile, long desiredFileSize) {
		Log.add(TAG, ": compressPicture: fileToCompress=" + fileToCompress +
					", desiredFileSize=" + desiredFileSize);

		FileOutputStream fileOutputStream;

		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// These options are still at their defaults here, so the source is decoded at full
			// resolution; the sample size is set to 1 only afterwards.
			Bitmap bitmap = BitmapFactory.decodeFile(fileToCompress.getAbsolutePath(), options);
			options.inSampleSize = 1;

			do {
				try {
					fileOutputStream = new FileOutputStream(resultFile);

					bitmap.compress(resultFile
											.getAbsolutePath().
											toLowerCase().
											endsWith("png") ?
											Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
									100, fileOutputStream);

					fileOutputStream.close();
				} catch (Exception exception) {
					Log.printStackTrace(exception);
				}

				options.inSampleSize++;

				bitmap = BitmapFactory.decodeFile(resultFile.getAbsolutePath(), options);

				Log.add(TAG, ": compressPicture: newSize=" + fileToCompress.length());
			}
			while (resultFile.length() > desiredFileSize);
		} catch (Exception exception) {
			Log.printStackTrace(exception);
		}
	}

	/**
	 * Copies audio into the shared Music collection under the subfolder from R.string.folder_path,
	 * using fileName as the display name. Nothing is inserted into MediaStore unless fileName is
	 * non-empty, sourceUri is non-null and the source type begins with "audio/"; otherwise the
	 * method returns false. Requires API 29 for RELATIVE_PATH, IS_PENDING and
	 * VOLUME_EXTERNAL_PRIMARY.
	 */
	@RequiresApi(Build.VERSION_CODES.Q)
	public static boolean copyAudioToFile(Context context, String fileName, Uri sourceUri) {
		boolean result = false;

		if (!TextUtils.isEmpty(fileName) && sourceUri != null) {
			String mimeType = getMimeType(context, sourceUri);

			if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("audio/")) {
				ContentValues values = new ContentValues();

				values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
				// The two strings are joined as they are, so the resource value needs a leading
				// separator; for example "/App" gives "Music/App".
				values.put(MediaStore.Audio.Media.RELATIVE_PATH,
						   Environment.DIRECTORY_MUSIC +
						   context.getResources().getString(R.string.folder_path));
				values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
				// A pending entry stays hidden from other apps while its bytes are written;
				// copyUriToFile later clears the flag or deletes the entry.
				values.put(MediaStore.Audio.Media.IS_PENDING, 1);

				// insert can yield null. The cleanup in copyUriToFile skips a null destUri, so no
				// entry is left behind in that case.
				Uri destUri = context.getContentResolver().insert(MediaStore.Audio.Media
																		.getContentUri(MediaStore.
																					   VOLUME_EXTERNAL_PRIMARY),
																  values);

				result = copyUriToFile(context, destUri, sourceUri);
			}
		}

		return(result);
	}

	/**
	 * Opens sourceFile and hands the stream to the stream overload, returning its result. A
	 * missing source is logged and gives false without creating destFile. The stream overload
	 * already closes the input, and a second close of a FileInputStream has no effect.
	 */
	public static boolean copyFile(File sourceFile, File destFile) {
        boolean result = false;
        InputStream inputStream = null;

        try {
        	try {
        		inputStream = new FileInputStream(sourceFile);
        		result = copyFile(inputStream, destFile);
        	}

        	catch (Exception exception) {
        		Log.printStackTrace(exception);
        	}
        }

        finally {
        	if (inputStream != null) {
        		try {
        			inputStream.close();
        		}

        		catch (IOException exception) {
        			Log.printStackTrace(exception);
        		}
        	}
        }

        return(result);
	}

	/**
	 * Copies the stream into destFile, creating or truncating it, in 1000-byte chunks. The method
	 * takes ownership of inputStream and closes it in every outcome, so callers must not reuse it.
	 * Any exception is logged and returns false, possibly leaving a partial destFile.
	 */
	public static boolean copyFile(InputStream inputStream, File destFile) {
    	boolean result = false;
        OutputStream outputStream = null;

        try {
        	try {
        		outputStream = new FileOutputStream(destFile);

        		byte buffer[] = new byte[1000];
        		int length;

        		// The loop stops only at -1, the end of the stream; a read that returns 0 just
        		// writes nothing.
        		while ((length = inputStream.read(buffer, 0, buffer.length)) >= 0) {
        			outputStream.write(buffer, 0, length);
        		}

        		result = true;
        	}

        	catch (Exception exception) {
        		Log.printStackTrace(exception);
        	}
        }

        finally {
        	if (inputStream != null) {
        		try {
        			inputStream.close();
        		}

        		catch (IOException exception) {
        			Log.printStackTrace(exception);
        		}
        	}

            if (outputStream != null) {
            	try {
    				outputStream.close();
    			}

    			catch (IOException exception) {
    				Log.printStackTrace(exception);
    			}
            }
        }

        return(result);
    }

	/**
	 * Image counterpart of copyAudioToFile. It requires an "image/" source type and places the
	 * entry under Pictures plus the subfolder from R.string.folder_path.
	 */
	@RequiresApi(Build.VERSION_CODES.Q)
	public static boolean copyImageToFile(Context context, String fileName, Uri sourceUri) {
		boolean result = false;

		if (!TextUtils.isEmpty(fileName) && sourceUri != null) {
			String mimeType = getMimeType(context, sourceUri);

			if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/")) {
				ContentValues values = new ContentValues();

				values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
				values.put(MediaStore.Images.Media.RELATIVE_PATH,
						   Environment.DIRECTORY_PICTURES +
						   context.getResources().getString(R.string.folder_path));
				values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
				values.put(MediaStore.Images.Media.IS_PENDING, 1);

				Uri destUri = context.getContentResolver().insert(MediaStore.Images.Media
																		.getContentUri(MediaStore.
																					   VOLUME_EXTERNAL_PRIMARY),
																  values);

				result = copyUriToFile(context, destUri, sourceUri);
			}
		}

		return(result);
	}

	/**
	 * Streams sourceUri into the MediaStore entry destUri through a descriptor opened in "w" mode,
	 * 1000 bytes at a time. It returns true only when every byte has been written and no exception
	 * has occurred. The finally block then either publishes or removes the entry.
	 */
	@RequiresApi(Build.VERSION_CODES.Q)
	private static boolean copyUriToFile(Context context, Uri destUri, Uri sourceUri) {
		boolean result = false;
		ContentResolver contentResolver = context.getContentResolver();
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			try {
				inputStream = contentResolver.openInputStream(sourceUri);

				ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(destUri, "w", null);
				outputStream = new FileOutputStream(descriptor.getFileDescriptor());

				byte buffer[] = new byte[1000];
				int length;

				while ((length = inputStream.read(buffer, 0, buffer.length)) >= 0) {
					outputStream.write(buffer, 0, length);
				}

				result = true;
			}

			catch (Exception exception) {
				Log.printStackTrace(exception);
			}
		}

		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				}

				catch (IOException exception) {
					Log.printStackTrace(exception);
				}
			}

			if (outputStream != null) {
				try {
					outputStream.close();
				}

				catch (IOException exception) {
					Log.printStackTrace(exception);
				}
			}

			// Runs in finally so the entry is published when the copy succeeds and removed when it
			// fails; the pending flag is the same column for images, audio and video.
			if (destUri != null) {
				if (result) {
					ContentValues values = new ContentValues();

					values.clear();

					values.put(MediaStore.Images.Media.IS_PENDING, 0);

					contentResolver.update(destUri, values, null, null);
				} else {
					contentResolver.delete(destUri, null, null);
				}
			}
		}

		return(result);
	}

	/**
	 * Copies any URI the content resolver can open, whether content or file, into destFile, which
	 * is created or truncated. Both streams are closed in the finally block. Failure is logged and
	 * returns false, and destFile may then hold a partial copy.
	 */
	public static boolean copyUriToFile(Context context, File destFile, Uri uri) {
		boolean result = false;
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			try {
				inputStream = context.getContentResolver().openInputStream(uri);
				outputStream = new FileOutputStream(destFile);

				byte buffer[] = new byte[1000];
				int length;

				while ((length = inputStream.read(buffer, 0, buffer.length)) >= 0) {
					outputStream.write(buffer, 0, length);
				}

				result = true;
			}

			catch (Exception exception) {
				Log.printStackTrace(exception);
			}
		}

		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				}

				catch (IOException exception) {
					Log.printStackTrace(exception);
				}
			}

			if (outputStream != null) {
				try {
					outputStream.close();
				}

				catch (IOException exception) {
					Log.printStackTrace(exception);
				}
			}
		}

		return(result);
	}

	/**
	 * Video counterpart of copyAudioToFile. It requires a "video/" source type and places the
	 * entry under Movies plus the subfolder from R.string.folder_path.
	 */
	@RequiresApi(Build.VERSION_CODES.Q)
	public static boolean copyVideoToFile(Context context, String fileName, Uri sourceUri) {
		boolean result = false;

		if (!TextUtils.isEmpty(fileName) && sourceUri != null) {
			String mimeType = getMimeType(context, sourceUri);

			if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/")) {
				ContentValues values = new ContentValues();

				values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
				values.put(MediaStore.Video.Media.RELATIVE_PATH,
						   Environment.DIRECTORY_MOVIES +
						   context.getResources().getString(R.string.folder_path));
				values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
				values.put(MediaStore.Video.Media.IS_PENDING, 1);

				Uri destUri = context.getContentResolver().insert(MediaStore.Video.Media
																		.getContentUri(MediaStore.
																					   VOLUME_EXTERNAL_PRIMARY),
																  values);

				result = copyUriToFile(context, destUri, sourceUri);
			}
		}

		return(result);
	}

	/**
	 * Returns the bytes of an image shrunk until it fits desiredFileSize, using the TEMP_THUMBNAIL
	 * cache file as its work file. The image is decoded once at full size and written, and then
	 * the cache file is re-decoded at rising sample sizes until it fits. The result is whatever
	 * the cache file holds at the end, read back by readFile.
	 */
	public static byte[] createBitmapThumbnail(Context context,
											   String originalFile, long desiredFileSize) {
		Log.add(TAG, ": createBitmapThumbnail: filepath=", originalFile,
				", desiredFileSize=", desiredFileSize);

		File resultFile = new File(getInternalCacheFolderPath(context), TEMP_THUMBNAIL);

		FileOutputStream fileOutputStream;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
            // An undecodable source leaves bitmap null. The next write then truncates the cache
            // file and fails inside the inner catch, the zero length ends the loop, and the method
            // returns an empty array.
            Bitmap bitmap = BitmapFactory.decodeFile(originalFile, options);
            options.inSampleSize = 1;

			do {
				try {
					fileOutputStream = new FileOutputStream(resultFile);

					// The path tested is the cache file, whose name ends in ".jpeg", so this
					// always writes JPEG at quality 100.
					bitmap.compress(resultFile.getAbsolutePath().
												toLowerCase().
												endsWith("png") ?
											Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
									100, fileOutputStream);

					fileOutputStream.close();
				} catch (Exception exception) {
					Log.printStackTrace(exception);
				}

				options.inSampleSize++;

				bitmap = BitmapFactory.decodeFile(resultFile.getAbsolutePath(), options);

				Log.add(TAG, ": createBitmapThumbnail: newSize=" + resultFile.length());
			} while(resultFile.length() > desiredFileSize);
		} catch (Exception exception) {
			Log.printStackTrace(exception);
		}

        return(FileUtils.readFile(resultFile.getAbsolutePath()));
	}

	/**
	 * Builds JPEG bytes at quality 80 from an image file. It first reads only the bounds to choose
	 * a subsampling factor without allocating pixels, then decodes at that factor, rotates by the
	 * EXIF angle and passes the result to BitmapUtils.scaleAndCrop with maxWidth. It returns null
	 * for a rejected path, a missing or undecodable file, an exception or an OutOfMemoryError.
	 */
	public static byte[] createBitmapThumbnail(String originalFile, int maxWidth, int maxHeight) {
		Log.addLog(TAG, ": createBitmapThumbnail: filepath=", originalFile,
				   " maxWidth=", maxWidth, " maxHeight", maxHeight);

		Bitmap bitmap;
		Bitmap rotatedBitmap;
		ByteArrayOutputStream outputStream;

		try {
			FileUtils.checkFilePath(originalFile);

			File file = new File(originalFile);

			if (file.exists()) {
				int orientation = getImageRotation(originalFile);

				BitmapFactory.Options outDimens = new BitmapFactory.Options();

				outDimens.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(originalFile, outDimens);

				int width = outDimens.outWidth;
				int height = outDimens.outHeight;

				Log.addLog(TAG, ": createBitmapThumbnail: width=", width,
						   " height=", height);

				// Example: a 4000x2000 image with a 200x150 box gives 20 and 13. The minimum, 13,
				// decodes at 8 (rounded down to a power of two) to 500x250, so neither side ends
				// up smaller than the box. A source smaller than the box gives 0, which the
				// decoder treats as 1. A zero maxWidth or maxHeight throws ArithmeticException,
				// which is caught and gives null.
				int subSample1 = width / maxWidth;
				int subSample2 = height / maxHeight;

				Log.addLog(TAG, ": createBitmapThumbnail: subsampling1=", subSample1,
						   " subsampling2=", subSample2);

				int subSample = Math.min(subSample1, subSample2);
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inSampleSize = subSample;

				bitmap = BitmapFactory.decodeFile(originalFile, options);

				if (bitmap != null) {
					// orientation here is in degrees from getImageRotation: 0, 90, 180 or 270.
					rotatedBitmap = BitmapUtils.rotate(bitmap, orientation, false);

					bitmap = BitmapUtils.scaleAndCrop(rotatedBitmap, maxWidth);

					outputStream = new ByteArrayOutputStream();

					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
					// Recycling is done only after compress has copied the pixels into
					// outputStream.
					bitmap.recycle();

					return(outputStream.toByteArray());
				}
			}
		} catch (Exception exception) {
			Log.printStackTrace(exception);
		} catch (OutOfMemoryError outOfMemoryError) {
			Log.printStackTrace(outOfMemoryError);
		}

		return(null);
	}

	/**
	 * Chooses a builder from the MIME type guessed from the file extension: images go to
	 * createBitmapThumbnail and videos to createVideoThumbnail. Any other type, or a name with no
	 * extension, returns null.
	 */
	public static byte[] createThumbnail(Context context,
										 String originalFile, int maxFileSize) {
		Log.add(TAG, ": createThumbnail: context=", context, ", filepath=",
				originalFile, ", maxFileSize=", maxFileSize);

		byte[] result = null;

		if (isImageFile(originalFile)) {
			result  =  createBitmapThumbnail(context, originalFile, maxFileSize);
		} else if (isVideoFile(originalFile)) {
			result  =  createVideoThumbnail(context, originalFile, maxFileSize);
		}

		return(result);
	}

	/**
	 * Same routing as the size-based overload, but it uses the dimension-based builders.
	 */
	public static byte[] createThumbnail(String originalFile, int maxWidth, int maxHeight) {
		Log.addLog(TAG, ": createThumbnail: filepath=", originalFile);

		byte[] result = null;

		if (isImageFile(originalFile)) {
			result  =  createBitmapThumbnail(originalFile, maxWidth, maxHeight);
		} else if (isVideoFile(originalFile)) {
			result  =  createVideoThumbnail(originalFile, maxWidth, maxHeight);
		}

		return(result);
	}

	/**
	 * Grabs a full-screen-kind frame from the video and then runs the same shrink loop as
	 * createBitmapThumbnail through the TEMP_THUMBNAIL cache file. The first pass writes the
	 * grabbed frame, and later passes re-decode the cache file at rising sample sizes. If no frame
	 * can be grabbed, the cache file is truncated and the result is an empty array.
	 */
	public static byte[] createVideoThumbnail(Context context,
											  String originalFile, long desiredFileSize) {
		Log.add(TAG, ": createVideoThumbnail: filepath=", originalFile,
				", desiredFileSize=", desiredFileSize);

		File resultFile = new File(FileUtils.getInternalCacheFolderPath(context),
								   FileUtils.TEMP_THUMBNAIL);

		FileOutputStream fileOutputStream;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(originalFile,
																MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            options.inSampleSize = 1;

			do {
				try {
					fileOutputStream = new FileOutputStream(resultFile);

					bitmap.compress(resultFile.getAbsolutePath().
												toLowerCase().
												endsWith("png") ?
											Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
									100, fileOutputStream);

					fileOutputStream.close();
				} catch (Exception exception) {
					Log.printStackTrace(exception);
				}

				options.inSampleSize++;

				bitmap = BitmapFactory.decodeFile(resultFile.getAbsolutePath(), options);

				Log.add(TAG, ": createVideoThumbnail: newSize=" + resultFile.length());
			} while(resultFile.length() > desiredFileSize);
		} catch (Exception exception) {
			Log.printStackTrace(exception);
		}

		return(FileUtils.readFile(resultFile.getAbsolutePath()));
	}

	/**
	 * Grabs a mini-kind frame and uses ThumbnailUtils.extractThumbnail to centre-crop and scale it
	 * to exactly maxWidth x maxHeight, then encodes it as JPEG at quality 80. It returns null for
	 * a rejected path, a missing file or a video with no frame. Only IOException is caught, so
	 * other runtime errors reach the caller.
	 */
	public static byte[] createVideoThumbnail(String originalFile, int maxWidth, int maxHeight) {
		Log.addLog(TAG, ": createVideoThumbnail: filepath=", originalFile,
				   " maxWidth=", maxWidth, " maxHeight", maxHeight);

		Bitmap bitmap;
		ByteArrayOutputStream outputStream;

		try {
			FileUtils.checkFilePath(originalFile);

			File file = new File(originalFile);

			if (file.exists()) {
				int kind = MediaStore.Images.Thumbnails.MINI_KIND;

				bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), kind);

				if (bitmap != null) {
					Bitmap scaledBitmap = ThumbnailUtils.extractThumbnail(bitmap,
																		  maxWidth, maxHeight);
					bitmap.recycle();

					outputStream = new ByteArrayOutputStream();

					scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
					scaledBitmap.recycle();

					return(outputStream.toByteArray());
				}
			}
		} catch (IOException exception) {
			Log.printStackTrace(exception);
		}

		return(null);
	}

	/**
	 * On API 24 and above it returns a content URI from FileProvider. authority must match a
	 * provider declared by the app, and the file must lie under one of that provider's configured
	 * paths, otherwise FileProvider throws IllegalArgumentException. Older versions get a plain
	 * file URI.
	 */
	public static Uri fromFileToExternalWriting(Context context, File file, String authority) {
		Uri uri;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, authority, file);
		} else {
            uri = Uri.fromFile(file);
		}

		return(uri);
	}

	/**
	 * Returns filename if no file of that name exists in deviceFolder. Otherwise it returns the
	 * first free "base_N.ext", trying N from 2 upward. Example: with song.mp3 and song_2.mp3
	 * present, "song.mp3" becomes "song_3.mp3". A null or empty filename yields a random UUID
	 * string with no extension.
	 */
	public static String getAvailableFilename(String deviceFolder, String filename) {
		String basename;
		String extension;
		String result;

		if (!TextUtils.isEmpty(filename)) {
			basename = getFileBasename(filename);
			extension = getFileExtension(filename);
			result = filename;

			int index = 2;

			while (new File(deviceFolder, result).exists()) {
				result = basename + "_" + index + "." + extension;
				index++;
			}
		} else {
			result = UUID.randomUUID().toString();
		}

		return(result);
	}

	/**
	 * The resource path is appended directly to the files directory, so it needs a leading
	 * separator. The folder is created on first use.
	 */
	public static File getContactPictureFolder(Context context) {
		File file = new File(context.getFilesDir().toString() +
							 context.getResources().getString(R.string.contact_picture_folder_path));

		if (!file.exists()) {
			file.mkdirs();
		}

		return(file);
	}

	/**
	 * Returns the "_data" column, a filesystem path, from the first row matching selection. It
	 * returns null when the query yields no cursor or no rows. Query errors, and a provider
	 * without that column (getColumnIndexOrThrow), propagate to getPath and getFile because there
	 * is only a finally block.
	 */
	private static String getDataColumn(Context context, Uri uri,
										String selection, String[] selectionArgs) {
	    Cursor cursor = null;
	    final String column = "_data";
	    final String[] projection = { column };
	    String result = null;

	    try {
	        cursor = context.getContentResolver().query(uri, projection,
	    												selection, selectionArgs, null);

	        if (cursor != null && cursor.moveToFirst()) {
	        	// When logging is enabled, the whole cursor is dumped to the log for diagnosis.
	        	if (Log.isEnabled())
	        		DatabaseUtils.dumpCursor(cursor);

	            int columnIndex = cursor.getColumnIndexOrThrow(column);

	            result = cursor.getString(columnIndex);
	        }
	    }

	    finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }

	    return(result);
	}

	/**
	 * Creates the folder under the app's external cache directory. External storage must be
	 * available, since getExternalCacheDir returns null otherwise.
	 */
	public static File getDefaultTempFolder(Context context) {
		File file = new File(context.getExternalCacheDir().toString() +
							 context.getResources().getString(R.string.temp_folder_path));

		if (!file.exists()) {
			file.mkdirs();
		}

		return(file);
	}

	/**
	 * Returns the raw EXIF orientation tag, an ExifInterface ORIENTATION_ constant rather than
	 * degrees, or defaultOrientation when nothing can be read. Sources are tried in order: a
	 * content stream for fileUri on API 24 and above, where the stream constructor exists; then
	 * filepath; then fileUri resolved to a file through getFile.
	 */
	public static int getExifOrientation(Context context, String filepath,
										 Uri fileUri, int defaultOrientation) {
		ExifInterface exifInterface;

		try {
			InputStream inputStream;

			exifInterface = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && fileUri != null) {
				inputStream = context.getContentResolver().openInputStream(fileUri);
				exifInterface = new ExifInterface(inputStream);
			} else if (filepath != null) {
				exifInterface = new ExifInterface(filepath);
			} else if (fileUri != null){
				File file = getFile(context, fileUri);

				if (file != null) {
					exifInterface = new ExifInterface(file.getAbsolutePath());
				}
			}

			if (exifInterface != null) {
				return(exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
													 defaultOrientation));
			}
		}
		catch (Exception exception) {
			Log.printStackTrace(exception);
		}

		return(defaultOrientation);
	}

	/**
	 * Maps the MIME type reported for uri back to an extension through MimeTypeMap; an unknown
	 * type gives no extension.
	 */
	public static String getExtension(Context context, Uri uri) {
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String mimeType = getMimeType(context, uri);

		return(mimeTypeMap.getExtensionFromMimeType(mimeType));
	}

	public static String getExtensionFromMimeType(String mimeType) {
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String extension = mimeTypeMap.getExtensionFromMimeType(mimeType);

		return(extension);
	}

	/**
	 * Returns the app-specific external files directory, or null when the platform reports none.
	 */
	public static String getExternalFolderPath(Context context) {
		String result;
		File file = context.getExternalFilesDir(null);

		if (file != null) {
			result = file.getAbsolutePath();
		} else {
			result = null;
		}

		return(result);
	}

	/**
	 * Only valid below API 29. It throws IllegalStateException on API 29 and above, where the
	 * MediaStore copy methods must be used. It returns the legacy external storage root plus the
	 * media resource path, creating the folder if missing.
	 */
	public static File getExternalMediaFolder(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			throw(new IllegalStateException("This method should only be called under " +
											"Android 10. Please use the methods " +
											"copyImageToFile, copyAudioToFile, etc. " +
											"for saving externally"));
		}

	    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
				 			 context.getResources().getString(R.string.media_attachment_folder_path));

		if (!file.exists()) {
			file.mkdirs();
		}

		return(file);
	}

	/**
	 * Resolves uri through getPath and wraps the path in a File. It returns null for a null uri,
	 * an unresolved path or an http(s) string, which getPath can return for the photos authority.
	 */
	public static File getFile(Context context, Uri uri) {
	    File result = null;

	    if (uri != null) {
	    	String path = getPath(context, uri);

			if (path != null && isLocal(path)) {
				result = new File(path);
			}
		}

	    return(result);
	}

	/**
	 * Strips directories with getFilename and then drops the text from the last dot. Example:
	 * "/a/b/photo.v2.jpg" gives "photo.v2". A name that starts with its only dot, such as
	 * ".nomedia", or a name with no dot is returned whole.
	 */
	public static String getFileBasename(String filename) {
		String basename;

		if (filename != null) {
			filename = getFilename(filename);

			int index = filename.lastIndexOf('.');

			if (index > 0 && index < filename.length()) {
				basename = filename.substring(0, index);
			} else {
				basename = filename;
			}
		} else {
			basename = null;
		}

		return(basename);
	}

	/**
	 * Returns the text after the last dot anywhere in the string, in its original case. Example:
	 * "clip.MP4" gives "MP4". No dot (index -1 becomes 0) and a trailing dot (index equal to the
	 * length) both give null.
	 */
	public static String getFileExtension(String filePath) {
		String extension;

		if (filePath != null) {
			int index = filePath.lastIndexOf('.');

			index++;

			if (index > 0 && index < filePath.length()) {
				extension = filePath.substring(index);
			} else {
				extension = null;
			}
		} else {
			extension = null;
		}

		return(extension);
	}

	/**
	 * Turns a picker or gallery URI into a filesystem path. External-storage documents are mapped
	 * directly from their ID. Download documents are rewritten to a public_downloads URI, and
	 * media documents to their collection URI with an "_id=?" filter. The result is then read from
	 * the DATA column for content URIs, or taken from the path of file URIs. Failures give null.
	 */
	public static String getFilePathFromGallery(Context context, Uri uri) {
		Log.add(TAG, ": getFilePathFromGallery: context=" + context + ", uri=" + uri);

		String selection = null;
		String[] selectionArgs = null;
		String result = null;
		Cursor cursor = null;

        if (DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Document IDs look like "primary:DCIM/a.jpg"; the part before the colon names the
                // volume and the part after it is the path on that volume.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                // A non-primary volume maps to /storage/<volume>/<path>; for example
                // "1234-ABCD:Music/x.mp3" gives "/storage/1234-ABCD/Music/x.mp3".
                return "/storage/" + split[0] + "/" + split[1];
            }

            else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // Download IDs must be numeric; another form gives no path.
                try {
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                                     Long.valueOf(id));
                } catch (NumberFormatException exception) {
                    Log.printStackTrace(exception);
                    return(null);
                }
            }

            else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];

                if ("image".equals(type)) {
                	uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }

                else if ("video".equals(type)) {
                	uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                else if ("audio".equals(type)) {
                	uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // The part after the colon is matched against _id; for example "image:42" queries
                // the Images collection for row 42.
                selection = "_id=?";
                selectionArgs = new String[] { split[1] };
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
        				MediaStore.Images.Media.DATA
            };

            try {
            	cursor = context.getContentResolver()
            					.query(uri, projection, selection, selectionArgs, null);

                // A null cursor or a missing column throws here; the catch logs it and the result
                // stays null.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                if (cursor.moveToFirst()) {
                	result = cursor.getString(column_index);
                }
            }

            catch (Exception exception) {
            	Log.printStackTrace(exception);
            }

            finally {
            	if (cursor != null) {
            		cursor.close();
            	}
            }
        }

        else if ("file".equalsIgnoreCase(uri.getScheme()))
           result =  uri.getPath();

        return(result);
	}

	/**
	 * Returns the length in bytes, or 0 for a missing file. A null path makes the File constructor
	 * throw, which is caught, so it also gives 0.
	 */
	public static long getFileSize(String filepath) {
		long result;

		try {
			File file = new File(filepath);

			if (file.exists()) {
				result = file.length();
			} else {
				result = 0;
			}
		} catch (Exception exception) {
			Log.printStackTrace(exception);
			result = 0;
		}

		return(result);
	}

	/**
	 * Asks the provider for the display name of uri and returns the first row's value, or null
	 * when there is no cursor or no row.
	 */
	public static String getFilename(Context context, Uri uri) {
		Log.add(TAG, ": getFilename: context=" + context + ", uri=" + uri);

		String filename = null;
		String[] projection = { OpenableColumns.DISPLAY_NAME };
		ContentResolver resolver = context.getContentResolver();

		Cursor cursor = resolver.query(uri, projection, null, null, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					filename = cursor.getString(0);
				}
			}

			finally {
				cursor.close();
			}
		}

		Log.add(TAG, ": getFilename: filename=" + filename);

		return(filename);
	}

	/**
	 * Returns the part after the last separator; for example "/a/b.txt" gives "b.txt". A path with
	 * no separator, or one ending in a separator (where the index equals the length), is returned
	 * whole.
	 */
	public static String getFilename(String filePath) {
		String filename;

		if (filePath != null) {
			int index = filePath.lastIndexOf(File.separatorChar);

			index++;

			if (index > 0 && index < filePath.length()) {
				filename = filePath.substring(index);
			} else {
				filename = filePath;
			}
		} else {
			filename = null;
		}

		return(filename);
	}

	/**
	 * Same folder handling as getContactPictureFolder, but uses the group picture path resource.
	 */
	public static File getGroupPictureFolder(Context context) {
		File file = new File(context.getFilesDir().toString() +
							 context.getResources().getString(R.string.group_picture_folder_path));

		if (!file.exists()) {
			file.mkdirs();
		}

		return(file);
	}

	/**
	 * Converts EXIF orientation to degrees only for files whose extension maps to image/jpeg.
	 * Other types, orientations that are not plain 90, 180 or 270 rotations, and read errors all
	 * give 0.
	 */
	private static int getImageRotation(String filepath) {
		int rotation;
		String mimeType = getMimeType(filepath);

		if ("image/jpeg".equalsIgnoreCase(mimeType) || "image/jpg".equalsIgnoreCase(mimeType)) {
			try {
				ExifInterface exifInterface = new ExifInterface(filepath);
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					rotation = 90;
				}

				else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					rotation = 180;
				}

				else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					rotation = 270;
				} else {
					rotation = 0;
				}
			}

			catch (IOException exception) {
				Log.printStackTrace(exception);
				rotation = 0;
			}
		} else {
			rotation = 0;
		}

		return(rotation);
	}

	public static String getInternalCacheFolderPath(Context context) {
        File file = context.getCacheDir();

        return(file.getAbsolutePath());
	}

	public static String getInternalFolderPath(Context context) {
		File file = context.getFilesDir();

		return(file.getAbsolutePath());
	}

	/**
	 * Same folder handling as getContactPictureFolder, but uses the media attachment path resource
	 * under the internal files directory.
	 */
	public static File getInternalMediaFolder(Context context) {
		File file = new File(context.getFilesDir().toString() +
							 context.getResources().getString(R.string.media_attachment_folder_path));

		if (!file.exists()) {
			file.mkdirs();
		}

		return(file);
	}

	public static String getMimeType(Context context, Uri uri) {
		String result;

	    if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			ContentResolver contentResolver = context.getContentResolver();

	        result = contentResolver.getType(uri);
	    } else {
	        String fileExtension = getFileExtension(uri.toString());

	        if (fileExtension == null) {
	        	result = null;
	        } else {
		        result = getMimeTypeFromExtension(fileExtension);
	        }
	    }

	    return(result);
	}

	/**
	 * Types a path by its extension alone; a path without an extension gives null.
	 */
	public static String getMimeType(String filePath) {
		String result;
		String extension = getFileExtension(filePath);

		if (extension == null) {
			result = null;
		} else {
			result = getMimeTypeFromExtension(extension);
		}

		return(result);
    }

    /**
     * mimeType must not be null. Only "application/octet-stream" gets a better guess, first from
     * the extension and then, on API 26 and above, from Files.probeContentType. Other types come
     * back lowercased, and if no better guess is found the caller's original string is returned
     * unchanged.
     */
    public static String getMimeType(String mimeType, String filePath) {
		String result = mimeType.toLowerCase(Locale.US);

		if (result.equals("application/octet-stream")) {// Try to get something better
			result = getMimeType(filePath);

			if (result == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                	result = Files.probeContentType(Paths.get(filePath));
				} catch (IOException exception) {
                	Log.printStackTrace(exception);
				}
            }
		}

		if (TextUtils.isEmpty(result)) {
			result = mimeType;
		}

		return(result);
    }

	/**
	 * Looks the extension up as given, then lowercased, so "JPG" still resolves through the second
	 * lookup. "3ga" is given audio/3ga only when the platform table knows neither form.
	 */
	public static String getMimeTypeFromExtension(String extension) {
		String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

		if (mimeTypeFromExtension == null) {
			mimeTypeFromExtension = MimeTypeMap.getSingleton()
											   .getMimeTypeFromExtension(extension
											   							 .toLowerCase());
		}

		if (mimeTypeFromExtension == null) {
			if ("3ga".equalsIgnoreCase(extension)) {
				mimeTypeFromExtension = "audio/3ga";
			}
		}

		return(mimeTypeFromExtension);
	}

    /**
     * For content URIs it returns the last path segment for the photos authority and the _data
     * column otherwise. For file URIs it returns the path. Any other scheme gives null. Exceptions
     * from getDataColumn propagate.
     */
    public static String getPath(final Context context, final Uri uri) {

        if ("content".equalsIgnoreCase(uri.getScheme())) {

            if (isGooglePhotosUri(uri)) {
                return uri.getLastPathSegment();
            }

            return getDataColumn(context, uri, null, null);
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return(null);
    }

    /**
     * Ensures the profile folder exists and returns the picture's File; the picture file itself is
     * not created.
     */
    public static File getProfilePictureFile(Context context) {
        String profileFolder = context.getResources().getString(R.string.profile_picture_folder_path);
        File directory = new File(context.getFilesDir().getAbsolutePath() + profileFolder);

        if (!directory.exists()) {
            directory.mkdirs();
        }

        return(new File(directory, PROFILE_PICTURE_NAME));
    }

	/**
	 * Picks the unit as floor(log1024(v)). Example: 1536 gives 1.06, so unit 1 and the text "1.5 "
	 * followed by metrics[1]. Zero or negative sizes give "0". The string array needs one entry
	 * per group, and a long can reach index 6.
	 */
	public static String getReadableFileSize(Context context, long v) {
		if (v <= 0) return("0");

		String[] metrics = context.getResources().getStringArray(R.array.message_info_item_size);
		final int digitGroups = (int) (Math.log10(v) / Math.log10(1024));

		return(new DecimalFormat("#,##0.#").format(v / Math.pow(1024, digitGroups)) +
			   " " + metrics[digitGroups]);
	}

	/**
	 * id is an index into SummitSounds.RESOURCES, not a resource ID, and must be within that
	 * array's bounds. The element is appended after the package name to form an android.resource
	 * URI.
	 */
	public static Uri getUriFromSummitSoundId(Context context, int id) {
		return Uri.parse("android.resource://" + context.getPackageName() + "/" +
						 SummitSounds.RESOURCES[id]);
	}

	/**
	 * Returns true when the provider or extension type starts with "audio/"; an unknown type gives
	 * false.
	 */
	public static boolean isAudioFile(Context context, Uri uri) {
		String mimeType = getMimeType(context, uri);
		boolean result;

		result = mimeType != null && mimeType.startsWith("audio/");

		return(result);
	}

	/**
	 * Path version of the audio check; it relies only on the file extension.
	 */
	public static boolean isAudioFile(String filepath) {
		String mimeType = getMimeType(filepath);
		boolean result;

		result = mimeType != null && mimeType.startsWith("audio/");

		return(result);
	}

	/**
	 * Each of these authority checks is an exact string comparison, so a URI with no authority
	 * gives false.
	 */
	private static boolean isDownloadsDocument(Uri uri) {
	    return("com.android.providers.downloads.documents".equals(uri.getAuthority()));
	}

	private static boolean isExternalStorageDocument(Uri uri) {
	    return("com.android.externalstorage.documents".equals(uri.getAuthority()));
	}

	private static boolean isGooglePhotosUri(Uri uri) {
	    return("com.google.android.apps.photos.content".equals(uri.getAuthority()));
	}

	/**
	 * Returns true when the provider or extension type starts with "image/"; an unknown type gives
	 * false.
	 */
	public static boolean isImageFile(Context context, Uri uri) {
		String mimeType = getMimeType(context, uri);
		boolean result;

		result = mimeType != null && mimeType.startsWith("image/");

		return(result);
	}

	/**
	 * Path version of the image check, used by createThumbnail to choose the image builder.
	 */
	public static boolean isImageFile(String filepath) {
		String mimeType = getMimeType(filepath);
		boolean result;

		result = mimeType != null && mimeType.startsWith("image/");

		return(result);
	}

	private static boolean isLocal(String url) {
	    return(url != null && !url.startsWith("http://") && !url.startsWith("https://"));
	}

	private static boolean isLocalStorageDocument(Uri uri) {
	    return(AUTHORITY.equals(uri.getAuthority()));
	}

	private static boolean isMediaDocument(Uri uri) {
	    return("com.android.providers.media.documents".equals(uri.getAuthority()));
	}

	/**
	 * Returns true when the provider or extension type starts with "video/"; an unknown type gives
	 * false.
	 */
	public static boolean isVideoFile(Context context, Uri uri) {
		String mimeType = getMimeType(context, uri);
		boolean result;

		result = mimeType != null && mimeType.startsWith("video/");

		return(result);
	}

	/**
	 * Path version of the video check, used by createThumbnail when the image check fails.
	 */
	public static boolean isVideoFile(String filepath) {
		String mimeType = getMimeType(filepath);
		boolean result;

		result = mimeType != null && mimeType.startsWith("video/");

		return(result);
	}

	/**
	 * Same degree mapping as getImageRotation but with no MIME check, so EXIF is read from any
	 * file. A read failure or an orientation that is not a plain rotation gives 0.
	 */
	public static int neededRotation(File file) {
		ExifInterface exifInterface;
        int orientation;
        int rotate = 0;

        try {
			exifInterface = new ExifInterface(file.getAbsolutePath());

			orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
														ExifInterface.ORIENTATION_NORMAL);

			switch(orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90: rotate = 90;
											  			  break;

				case ExifInterface.ORIENTATION_ROTATE_180: rotate = 180;
											   			   break;

				case ExifInterface.ORIENTATION_ROTATE_270: rotate = 270;
											   			   break;
			}
		}

		catch (Exception exception) {
			Log.printStackTrace(exception);
		}

        return(rotate);
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. An empty file gives an empty array.
     * Any Throwable, including a missing file or an OutOfMemoryError on a large file, gives null.
     */
    public static byte[] readFile(String filepath) {
        byte[] result;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream;

	    try {
	        inputStream = new FileInputStream(filepath);
	        outputStream = new ByteArrayOutputStream();

	        int bufferSize = 1024;
	        byte[] buffer = new byte[bufferSize];

	        int length = 0;

	        while ((length = inputStream.read(buffer)) > 0) {
	            outputStream.write(buffer, 0, length);
	        }

	        result = outputStream.toByteArray();
	    }

	    catch (Throwable exception) {
	    	result = null;
	        Log.printStackTrace(exception);
	    }

	    finally {
	    	if (inputStream != null) {
	    		try {
	    			inputStream.close();
	    		}

	    		catch (Throwable exception) {
	    	    	Log.printStackTrace(exception);
	    		}
	    	}
	    }

	    return(result);
    }
	

	/**
	 * Concatenates the raw resource's lines with the line breaks removed, so "a\nb" becomes "ab".
	 * Bytes are decoded with the platform default charset.
	 */
	public static String readTextFile(Context context, int id) {
	    InputStream inputStream = context.getResources().openRawResource(id);
	    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
	    StringBuilder stringBuilder = new StringBuilder();
	    String line;

	    try {
			while ((line = bufferedReader.readLine()) != null) {
			    stringBuilder.append(line);
			}
		}
	    
		catch (IOException exception) {
			Log.printStackTrace(exception);
		}

	    return(stringBuilder.toString());
	}

    /**
     * Same line joining as the resource overload. A missing file gives an empty string.
     */
    public static String readTextFile(String filePath) {
        File file = new File(filePath);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        BufferedReader bufferedReader;

        try {
            if (file.exists()) {
                InputStream inputStream = new FileInputStream(file);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException exception) {
            Log.printStackTrace(exception);
        }

        return(stringBuilder.toString());
    }

	/**
	 * Returns a new bitmap rotated clockwise by angle with filtering; for 90 or 270 the width and
	 * height swap. The source bitmap is left for the caller to recycle.
	 */
	public static Bitmap rotateImage(Bitmap source, int angle) {
		Matrix matrix = new Matrix();

		matrix.postRotate(angle);

	    return(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
	    						   matrix, true));
	}

	/**
	 * Copies the raw resource id into the files directory under filename, overwriting any existing
	 * file. It returns the absolute path, or null if the copy failed.
	 */
	public static String saveAssetToFileDir(Context context, int id, String filename) {
		String result = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		File file = new File(context.getFilesDir(), filename);

		try {
			ContentResolver contentResolver = context.getContentResolver();

			try {
				inputStream = context.getResources().openRawResource(id);
				outputStream = new FileOutputStream(file);

				byte byteBuffer[] = new byte[1000];
				int length;

				while ((length = inputStream.read(byteBuffer, 0, byteBuffer.length)) >= 0) {
					outputStream.write(byteBuffer, 0, length);
				}

				result = file.getAbsolutePath();
			}

			catch (Exception exception) {
				Log.printStackTrace(exception);
			}
		}

		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				}

				catch (IOException exception) {
					Log.printStackTrace(exception);
				}
			}

			if (outputStream != null) {
				try {
					outputStream.close();
				}

				catch (IOException exception) {
					Log.printStackTrace(exception);
				}
			}
		}

		return(result);
	}

	/**
	 * Asks the media scanner to index the file through a broadcast and returns straight away; the
	 * scan itself runs later.
	 */
	public static void scanMediaFile(@NonNull Context context, File file) {
	    Log.add(TAG, ": scanMediaFile: context=" + context + ", file=" + file);

	    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    Uri contentUri = Uri.fromFile(file);

	    scanIntent.setData(contentUri);

	    Log.add(TAG, ": scanMediaFile: contentUri=" + contentUri);

	    context.sendBroadcast(scanIntent);

	    Log.add(TAG, ": scanMediaFile: start scan broadcast sent");
	}

    /**
     * Overwrites the file with contents. The same File object is returned whether or not the write
     * succeeded, so a returned value does not prove the data was written. A missing parent folder
     * makes the write fail, and the error is only logged.
     */
    public static File writeIntoFile(byte[] contents, String filepath) {
        File result = new File(filepath);
		FileOutputStream fileOutputStream;

		try {
			if (!result.exists()) {
				result.createNewFile();
			}

			fileOutputStream = new FileOutputStream(filepath);

			fileOutputStream.write(contents);
			fileOutputStream.close();
		} catch (IOException exception) {
			Log.printStackTrace(exception);
		}

		return(result);
    }
}
