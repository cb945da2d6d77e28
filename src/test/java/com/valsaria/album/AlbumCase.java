package com.valsaria.album;

import android.view.View;
import android.widget.AdapterView;

import com.valsaria.AppTest;
import com.valsaria.huayoutong.MyFragmentActivity;
import com.valsaria.huayoutong.photo_album.GrowUpDetailListActivity;
import com.valsaria.view.R;

import org.json.JSONArray;


/** Helpers of the album tests: the server's store as JSON text (its Gson is another loader's), lists, the album tab. */
abstract class AlbumCase extends AppTest {

	/** The ids of the stored photos of an album, in store order. */
	String photosIn(String albumId) {
		return photosIn(albumId, "id");
	}

	/** A field of the stored photos of an album, comma-separated, in store order. */
	String photosIn(String albumId, String field) {
		StringBuilder out = new StringBuilder();
		JSONArray a = stored("photos");
		for (int i = 0; i < a.length(); i++) {
			if (albumId.equals(a.optJSONObject(i).optString("albumId"))) {
				out.append(out.length() == 0 ? "" : ",").append(a.optJSONObject(i).optString(field));
			}
		}
		return out.toString();
	}

	/** A photo of an album, taken on the given day (ms since 1970). */
	void photo(String albumId, String link, long time) {
		store("photos", "{albumId:'" + albumId + "', link:'" + link + "', thumbLink:'" + link + "', name:'x.jpg', descr:'',"
				+ " storageType:0, creatorId:'2', createTime:'" + time + "'}");
	}

	static int count(View list) {
		AdapterView<?> v = (AdapterView<?>) list;
		return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
	}

	/** The parent's album tab (home albums loaded). */
	MyFragmentActivity albumTab(String user) {
		MyFragmentActivity main = login(user, "123456");
		click(main, R.id.ll_photo_album);
		waitFor("home albums", () -> count(main.findViewById(R.id.familygrid)) > 0);
		return main;
	}

	/** Taps a folder of a grid: the album's photos open. */
	GrowUpDetailListActivity open(android.app.Activity a, int grid, int position) {
		AdapterView<?> g = a.findViewById(grid);
		g.performItemClick(null, position, position);
		return next(GrowUpDetailListActivity.class);
	}
}
