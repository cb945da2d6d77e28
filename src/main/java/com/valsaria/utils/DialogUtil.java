/*
 * Builds a loading dialog from the loading_dialog layout: the icon starts turning with
 * loading_animation, the message becomes the tip text, and the dialog_view container becomes the
 * content of a Dialog with the loading_dialog style, sized to wrap its content. The caller shows
 * and dismisses the returned dialog.
 */
package com.valsaria.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaria.view.R;

/**
 * 对话框工具
 */
public class DialogUtil {
	/**
	 * 加载中对话框：转动的图标加提示文字，点外面不关闭
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		img.startAnimation(animation);
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// This only blocks taps outside the dialog; setCancelable is not called, so the back key
		// can still cancel it.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return loadingDialog;
	}
}
