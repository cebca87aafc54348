/*
 * Turns emoticon tags in a string into inline images: each tag that names an existing drawable is
 * covered by an ImageSpan, and the text of every other tag is left as it is.
 */
package com.mibera.huoche.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.mibera.truckplatformapp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文本里的 [f001] … [f060] 显示为同名图片
 */
public class Expressions {
	/**
	 * Matches [f000] through [f069], capturing the name inside the brackets, e.g. "f012"; a name
	 * with no drawable of that name, such as f065, fails the lookup and is skipped.
	 */
	private static final Pattern TAG = Pattern.compile("\\[(f0[0-6]\\d)\\]");

	public static SpannableString replaceStrings(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = TAG.matcher(text);
		while (matcher.find()) {
			int resId;
			try {
				// Looks up the static field of that name on R.drawable by reflection, so
				// getInt(null) needs no instance.
				resId = R.drawable.class.getField(matcher.group(1)).getInt(null);
			} catch (Exception e) {
				continue; // 不是表情，原样显示
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			// An ImageSpan draws within the drawable's bounds, which start empty, so without this
			// line the image would not show.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
