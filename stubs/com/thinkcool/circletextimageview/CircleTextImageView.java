/*
 * Stand-in for the CircleTextImageView widget (not served): an ImageView that draws its text
 * centred in a filled circle.
 */
package com.thinkcool.circletextimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleTextImageView extends ImageView {
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";

	public CircleTextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setColor(0xFF1E88E5);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, Math.min(cx, cy), fillPaint);
		textPaint.setTextSize(Math.min(cx, cy));
		canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
