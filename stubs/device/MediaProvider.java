/*
 * Stand-in for the device's media store (the provider of MediaStore.AUTHORITY). A query lists the
 * image files in the device's picture folders (DCIM and Pictures on external storage, with their
 * subfolders) with the asked columns of MediaStore.Images.Media, DATA (the path) and DATE_ADDED (in
 * seconds), ordered by DATE_ADDED, newest first for an order ending in " DESC". The call "scan_file"
 * (MediaStore.scanFile, which the host makes for a file Uri given to the camera as EXTRA_OUTPUT)
 * answers the scanned file's Uri under Intent.EXTRA_STREAM.
 */
package device;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

public class MediaProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		List<File> images = new ArrayList<File>();
		find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), images);
		find(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), images);
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		if (order != null && order.endsWith(" DESC")) {
			Collections.reverse(images);
		}
		MatrixCursor c = new MatrixCursor(projection);
		for (File f : images) {
			c.newRow().add(MediaStore.Images.Media.DATA, f.getPath())
					.add(MediaStore.Images.Media.DATE_ADDED, f.lastModified() / 1000);
		}
		return c;
	}

	private static void find(File dir, List<File> images) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				find(f, images);
			} else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
				images.add(f);
			}
		}
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
