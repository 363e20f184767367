package com.solralix.x636.emoji;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;

public class ParseMsgUtil {

	/**
	 * The text read as HTML.
	 */
	public static SpannableStringBuilder convetToHtml(String text, Context context) {
		return new SpannableStringBuilder(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
	}
}
