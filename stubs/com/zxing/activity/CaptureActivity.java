/*
 * Stand-in for the QR scanner screen com.zxing.activity.CaptureActivity (a camera device screen).
 * Here the picture comes from the starting intent's data Uri when it has one, otherwise from an
 * image the user picks (ACTION_GET_CONTENT, image/*). The picture is decoded with zxing core; the
 * text goes back as RESULT_OK with the extra "result", and RESULT_CANCELED when nothing was read.
 */
package com.zxing.activity;

import java.io.InputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return; // the picker's answer is still on its way
		}
		Uri picture = getIntent().getData();
		if (picture != null) {
			finishWith(decode(picture));
		} else {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_IMAGE) {
			Uri picture = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
			finishWith(picture == null ? null : decode(picture));
		}
	}

	private void finishWith(String text) {
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** The text of the code in the picture, or null when there is none to read. */
	private String decode(Uri picture) {
		try {
			InputStream in = getContentResolver().openInputStream(picture);
			Bitmap bmp;
			try {
				bmp = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bmp == null) {
				return null;
			}
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			int[] pixels = new int[w * h];
			bmp.getPixels(pixels, 0, w, 0, 0, w, h);
			bmp.recycle();
			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
			return new MultiFormatReader().decode(image).getText();
		} catch (Exception e) {
			Log.w("CaptureActivity", "no code read from " + picture + ": " + e);
			return null;
		}
	}
}
