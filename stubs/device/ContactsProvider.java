/*
 * Stand-in for the device's phone book (the contacts provider, ContactsContract.AUTHORITY). It keeps
 * in memory the phone rows added by insert on CommonDataKinds.Phone.CONTENT_URI (DISPLAY_NAME and
 * NUMBER, as the device's contacts app adds them) and lists them for a query with the asked
 * columns (null for a column a row was not given, such as PHOTO_URI), sorted by the column named
 * as the order.
 */
package device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {

	private final List<ContentValues> phones = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		phones.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, phones.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, final String order) {
		List<ContentValues> rows = new ArrayList<ContentValues>(phones);
		if (order != null) {
			Collections.sort(rows, new Comparator<ContentValues>() {
				@Override
				public int compare(ContentValues a, ContentValues b) {
					return String.valueOf(a.getAsString(order)).compareTo(String.valueOf(b.getAsString(order)));
				}
			});
		}
		MatrixCursor c = new MatrixCursor(projection);
		for (ContentValues row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			c.addRow(values);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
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
