package com.renrenia.jyotish.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView showing justified text (Android 8 and later). Sizes are in pixels: textSize for the
 * text and lineSpace added between lines. lineHeight is not applied, since a TextView's line
 * height would override lineSpace, nor wordSpace: line breaking does not count a paint's word
 * spacing, so lines would overflow and justification would squeeze their spaces to nothing.
 */
public class JustifiedTextView extends TextView {

	public JustifiedTextView(Context context, String text, float textSize, float lineHeight,
			float wordSpace, float lineSpace) {
		super(context);
		setText(text);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setLineSpacing(lineSpace, 1f);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
		}
	}
}
