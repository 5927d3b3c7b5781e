/*
 * Applies one asset typeface both when text is measured and when it is drawn, so line widths match
 * the glyphs that are painted.
 */
package com.fensarix.qbscan;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that measures and draws its text in a typeface loaded from the app's assets.
 */
public class TypefaceSpan extends MetricAffectingSpan
{
	private Typeface typeface;

	public TypefaceSpan(Context context, String typefaceName)
	{
		// The typeface is loaded once, from the application context's assets, and reused for every
		// measure and draw pass.
		typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), typefaceName);
	}

	@Override
	public void updateMeasureState(TextPaint paint)
	{
		paint.setTypeface(typeface);
	}

	@Override
	public void updateDrawState(TextPaint paint)
	{
		paint.setTypeface(typeface);
	}
}
