/*
 * Draws a line chart with a title, a left and a bottom axis, evenly spaced y labels and x labels,
 * and one dot with its value per data point. SetInfo stores the arrays and redraws. The value
 * range comes from the first and last y labels, and each point's height is scaled between them.
 */
package com.valsaria.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 折线图：横轴为日期标签，纵轴为刻度标签(空串当0)，data[i]画在第i个日期上，左上角写标题。
 */
public class ChartView extends View {

	private String[] xLabels = new String[0];
	private String[] yLabels = new String[0];
	private int[] data = new int[0];
	private String title = "";
	private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Used to turn dp sizes into pixels for margins, text and strokes.
	 */
	private float density;

	public ChartView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		axisPaint.setColor(Color.GRAY);
		axisPaint.setTextSize(12 * density);
		linePaint.setColor(Color.rgb(0xff, 0x8c, 0x00));
		linePaint.setStrokeWidth(2 * density);
		linePaint.setTextSize(11 * density);
	}

	/**
	 * @param xLabels 横轴标签
	 * @param yLabels 纵轴刻度，自下而上，空串表示0
	 * @param data    各点的值，与纵轴刻度同单位
	 * @param title   图的标题
	 */
	public void SetInfo(String[] xLabels, String[] yLabels, int[] data, String title) {
		this.xLabels = xLabels;
		this.yLabels = yLabels;
		this.data = data;
		this.title = title;
		invalidate();
	}

	private static float labelValue(String label) {
		// A null or empty label counts as 0; any other label must parse as a number or
		// Float.parseFloat throws NumberFormatException.
		return label == null || label.length() == 0 ? 0 : Float.parseFloat(label);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 320 × 220 dp unless the parent's spec fixes or limits the size.
		setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
				resolveSize((int) (220 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textH = axisPaint.getTextSize();
		// The plot area leaves 40 dp on the left for y labels, two text heights on top for the
		// title, and 1.5 text heights at the bottom for x labels.
		float left = 40 * density, top = 2 * textH, right = getWidth() - 10 * density;
		float bottom = getHeight() - 1.5f * textH;
		canvas.drawText(title, left, textH, axisPaint);
		canvas.drawLine(left, top, left, bottom, axisPaint);
		canvas.drawLine(left, bottom, right, bottom, axisPaint);

		// 纵轴：刻度等距排开，值在第一个与最后一个刻度之间按比例换算成高度
		int ny = yLabels.length;
		// Labels are spread from bottom to top; 5 labels over 200 px are 50 px apart. A single
		// label sits on the x axis.
		float yStep = ny > 1 ? (bottom - top) / (ny - 1) : 0;
		for (int i = 0; i < ny; i++) {
			float y = bottom - i * yStep;
			canvas.drawText(yLabels[i], left - axisPaint.measureText(yLabels[i]) - 4 * density, y + textH / 3, axisPaint);
			// The first label lies on the x axis, so it gets no tick.
			if (i > 0) {
				canvas.drawLine(left - 3 * density, y, left, y, axisPaint);
			}
		}
		// Only the first and last labels set the scale; labels in between are just drawn.
		float yMin = ny > 0 ? labelValue(yLabels[0]) : 0;
		float yMax = ny > 0 ? labelValue(yLabels[ny - 1]) : 0;

		// 横轴：各标签等距居中
		int nx = xLabels.length;
		// Each x label gets an equal slot and is centered in it: with 4 labels over 280 px, the
		// centers fall at left + 35, 105, 175 and 245.
		float xStep = nx > 0 ? (right - left) / nx : 0;
		for (int i = 0; i < nx; i++) {
			float x = left + xStep * (i + 0.5f);
			canvas.drawText(xLabels[i], x - axisPaint.measureText(xLabels[i]) / 2, bottom + textH * 1.2f, axisPaint);
		}

		// 折线和各点的值
		float lastX = 0, lastY = 0;
		// Points beyond the number of x labels are not drawn.
		for (int i = 0; i < data.length && i < nx; i++) {
			float x = left + xStep * (i + 0.5f);
			// Equal limits would divide by zero, so all points then lie on the axis. With yMin 0
			// and yMax 100, a value of 25 sits a quarter of the way up.
			float y = yMax == yMin ? bottom : bottom - (data[i] - yMin) / (yMax - yMin) * (bottom - top);
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, linePaint);
			}
			canvas.drawCircle(x, y, 3 * density, linePaint);
			String value = String.valueOf(data[i]);
			canvas.drawText(value, x - linePaint.measureText(value) / 2, y - 6 * density, linePaint);
			lastX = x;
			lastY = y;
		}
	}
}
