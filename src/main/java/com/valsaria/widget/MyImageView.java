/*
 * An ImageView whose height follows its drawable's aspect ratio once its width is set.
 */
package com.valsaria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 日记里的单张照片：宽度由代码设定，高度按照片比例随之变化
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdjustViewBounds(true);
	}
}
