package com.mp.fanpian.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import org.xml.sax.XMLReader;

import java.util.List;
import java.util.Map;

/**
 * Handles the tags Html.fromHtml leaves to the app in an article body:
 * - &lt;cult&gt;…&lt;/cult&gt; (a quote) is shown in grey;
 * - at the close of any such tag (the body's own closing tags included), every picture not yet
 *   clickable becomes clickable and opens the picture pager over all the pictures of the shared
 *   list (see URLImageGetter), at the one tapped.
 */
public class MTagHandler implements Html.TagHandler {
	private static final int QUOTE_COLOR = 0xff999999;

	private final Context context;
	private final List<Map<String, String>> imageList;

	public MTagHandler(Context context, List<Map<String, String>> imageList) {
		this.context = context;
		this.imageList = imageList;
	}

	/** Marks where an open &lt;cult&gt; began. */
	private static class QuoteStart {
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("cult")) {
			if (opening) {
				output.setSpan(new QuoteStart(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
			} else {
				QuoteStart[] starts = output.getSpans(0, output.length(), QuoteStart.class);
				if (starts.length > 0) {
					QuoteStart start = starts[starts.length - 1];
					int from = output.getSpanStart(start);
					output.removeSpan(start);
					if (from < output.length()) {
						output.setSpan(new ForegroundColorSpan(QUOTE_COLOR), from, output.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		if (!opening) {
			linkImages(output);
		}
	}

	private void linkImages(Editable output) {
		for (ImageSpan image : output.getSpans(0, output.length(), ImageSpan.class)) {
			int start = output.getSpanStart(image);
			int end = output.getSpanEnd(image);
			if (output.getSpans(start, end, PictureLink.class).length == 0) {
				output.setSpan(new PictureLink(image.getSource()), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private class PictureLink extends ClickableSpan {
		private final String source;

		PictureLink(String source) {
			this.source = source;
		}

		@Override
		public void onClick(View widget) {
			Map<String, String> clicked = URLImageGetter.record(imageList, source);
			String[] urls = new String[imageList.size()];
			int position = 0;
			for (int i = 0; i < urls.length; i++) {
				Map<String, String> map = imageList.get(i);
				urls[i] = map.get("url") != null ? map.get("url") : URLImageGetter.toUrl(map.get("atta"));
				if (map == clicked) {
					position = i;
				}
			}
			new CommonUtil(context).imageBrower(position, urls);
		}
	}
}
