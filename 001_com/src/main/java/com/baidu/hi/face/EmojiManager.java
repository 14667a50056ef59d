/*
 * Turns face-name tokens in chat text into inline images. The singleton loads the face names and
 * their drawable ids once and compiles them into a single alternation pattern. applyFaceSpans
 * rewrites newlines and spaces as HTML, runs Html.fromHtml to get plain text, and sets an
 * ImageSpan over each matched token. buildQuoteBitmap and its helper wrapText draw a quote or
 * reply bubble as a bitmap half the screen wide. applyFaceSpans reaches them only when a match
 * record carries text or a name.
 */
package com.baidu.hi.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {

	/**
	 * Face tokens from FaceResources; their order sets the order of alternatives in the pattern,
	 * so where one name is a prefix of another, the earlier one wins at a given position.
	 */
	private final String[] faceNames;

	/**
	 * Maps each face token to the drawable resource id that its span shows.
	 */
	private final HashMap<String, Integer> faceIds;

	private final Pattern pattern;

	private final Context context;

	/**
	 * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile EmojiManager instance;

	/**
	 * 构造函数
	 */
	private EmojiManager() {
		context = HiApplication.context;
		faceNames = FaceResources.getFaceNames();
		faceIds = FaceResources.getFaceIds();
		// Must come after faceNames is assigned, because buildFacePattern reads that field.
		pattern = buildFacePattern();
	}
	
	public static EmojiManager getInstance() {
		if (instance == null) {
			synchronized  (EmojiManager.class) {
				if (instance == null) {
					instance = new EmojiManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 按宽度对文本进行换行
	 * @param text		要换行的文本
	 * @param paint		文本字体
	 * @param width		最大行宽
	 * @return			换行后的各行文本
	 */
	private String[] wrapText(String text, Paint paint, float width) {
		int len = text.length();

		float textWidth = paint.measureText(text);
		// Text that fits comes back as one line without the per-character loop.
		if (textWidth <= width) {
			return new String[]{text};
		}

		// The array is sized as total width over line width, rounded up; for example, 250 px of
		// text in 100 px lines gives 3 slots.
		int lineCount = (int) Math.ceil(textWidth / width);
		String[] lines = new String[lineCount];

		int startPos = 0;
		int endPos = 1;
		int index = 0;
		// Grows the window [startPos, endPos) one character at a time; once it is wider than
		// width, the window is emitted as a line and the next line starts at endPos.
		while (startPos < len) {
			if (paint.measureText(text, startPos, endPos) > width) {
				lines[index++] = (String) text.subSequence(startPos, endPos);
				startPos = endPos;
			}

			// When the window reaches the end of the text, the remainder becomes the last line and
			// the loop stops.
			if (endPos == len) {
				lines[index] = (String) text.subSequence(startPos, endPos);
				break;
			}
			endPos++;
		}

		return lines;
	}

	/**
	 * Draws a bubble with a title line (the quote label, or the reply label plus name) above the
	 * wrapped text; a null name selects the quote colours, any other the reply colours.
	 */
	private Bitmap buildQuoteBitmap(String text, String name) {
		float textSize = ToastUtil.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15); 
		float smallTextSize = ToastUtil.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15);
		float textPadding = ToastUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2);
		float padding = ToastUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10);
		
		// The bubble is half the screen width; body text wraps to that width less padding on both
		// sides and another 10 px.
		int totalWidth = HiApplication.context.getResources().getDisplayMetrics().widthPixels / 2;

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.parseColor("#8f8f8f"));
		textPaint.setShadowLayer(1, 0, 1, Color.WHITE);
		textPaint.setSubpixelText(true);
		textPaint.setTextSize(textSize);

		Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setColor(Color.BLACK);
		titlePaint.setShadowLayer(1, 0, 1, Color.WHITE);
		titlePaint.setTextSize(smallTextSize);
		titlePaint.setSubpixelText(true);

		String[] lines = wrapText(text, textPaint, totalWidth - 2 * padding - 10);
		int lineCount = lines.length;

		FontMetrics fontMetrics = titlePaint.getFontMetrics();
		int titleHeight = (int) (2 + Math.ceil(fontMetrics.descent - fontMetrics.top + fontMetrics.leading));
		float titleBaseLine = (fontMetrics.descent - fontMetrics.ascent);

		fontMetrics = textPaint.getFontMetrics();
		float textHeight = (fontMetrics.descent - fontMetrics.ascent);

		// The line height is truncated to int before multiplying; for example, 3 lines of 20.6 px
		// text give 60 px, plus the title height and 10 dp.
		int totalHeight = Math.round(lineCount * (int) textHeight + titleHeight + ToastUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10));

		// RGB_565 has no alpha channel, which is why the background rectangle below fills every
		// pixel first.
		final Bitmap bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		RectF rectF = new RectF();
		rectF.set(0, 0, totalWidth, totalHeight);
		Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (name == null) {
			// 引用Bubble
			background.setColor(Color.parseColor("#e1f8d1"));
		} else {
			// 回复Bubble
			background.setColor(Color.parseColor("#ecfafd"));
		}
		canvas.drawRect(rectF, background);

		Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Pulling the right and bottom clip edges in by one pixel keeps those border strokes
		// inside the bitmap.
		Rect bgBound = canvas.getClipBounds();
		bgBound.bottom--;
		bgBound.right--;
		if (name == null) {
			// 引用Bubble
			border.setColor(Color.parseColor("#c2eda5"));
		} else {
			// 回复Bubble
			border.setColor(Color.parseColor("#bfd5e6"));
		}
		border.setStyle(Style.STROKE);
		border.setStrokeWidth(2);
		canvas.drawRect(bgBound, border);

		if (name == null) {
			String quote = HiApplication.context.getResources().getString(R.string.quote);
			canvas.drawText(quote, 0 + textPadding, titleBaseLine, titlePaint);
		} else {
			String replyLabel = HiApplication.context.getResources().getString(R.string.reply);
			String replyTitle = replyLabel + name;
			// The reply title gets 10 px less than the body width, so the width here is the total
			// width less both paddings and 20 px.
			float widthW = totalWidth - 2 * padding - 10;
			widthW = widthW - 10;
			String[] nameArr = wrapText(replyTitle, titlePaint, widthW);
			// A reply title that would wrap is cut to its first line plus an ellipsis, so the
			// title always takes one line.
			if (nameArr.length > 1) {
				String nameStr = nameArr[0];
				nameStr = nameStr + "…";
				canvas.drawText(nameStr, 0 + textPadding, titleBaseLine, titlePaint);
			} else {
				canvas.drawText(replyTitle, 0 + textPadding, titleBaseLine, titlePaint);
			}
		}

		// The text starts 4 dp below the title; y is a baseline, so one line height is added
		// before the first line is drawn.
		float y = titleHeight + ToastUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4);
		y += textHeight;
		for (String line : lines) {
			// wrapText can leave trailing slots null when it fills fewer lines than it allocated,
			// so those slots are skipped.
			if (line != null) {
				canvas.drawText(line, 0 + padding, y, textPaint);
				y += textHeight + fontMetrics.leading;
			}
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmap;
	}

	/**
	 * 表情分隔符正则
	 * @return                       匹配到的正则
	 */
	public Pattern buildFacePattern() {
		// Builds (a|b|...) from the face names, each quoted with Pattern.quote so regex characters
		// in a name match as themselves.
		final StringBuilder patternString = new StringBuilder(faceNames.length * 3);
		patternString.append('(');
		for (String name : faceNames) {
			patternString.append(Pattern.quote(name));
			patternString.append('|');
		}
		//将最后一个|符号取消
		patternString.replace(patternString.length() - 1, patternString.length(), ")");

		//编译
		return Pattern.compile(patternString.toString());
	}

	/**
	 * 装换表情为SpannableString
	 * @param text                   未处理前的text
	 * @return                       设置了表情图片的文本
	 */
	public CharSequence applyFaceSpans(CharSequence text) {

		// Newlines become <br/> and spaces become &nbsp; before Html.fromHtml, which would
		// otherwise collapse them.
		Matcher removeAnchor = StringUtil.newlinePattern.matcher(text);
		text = removeAnchor.replaceAll("<br/>");

		Matcher space = StringUtil.spacePattern.matcher(text);
		// 空格转为&nbsp;，并还原<a与href之间的空格
		text = space.replaceAll("&nbsp;").replace("<a&nbsp;href=", "<a href=");

		Spanned data = Html.fromHtml(text.toString());
		// The spans from fromHtml are dropped and only the decoded plain text is kept, so match
		// offsets refer to this string and to sb.
		text = data.subSequence(0, data.length()).toString();

		final SpannableStringBuilder sb = new SpannableStringBuilder(text);
		Matcher matcher = pattern.matcher(text);
		List<ReplyOrQuote> lst = new ArrayList<ReplyOrQuote>();
		// Each match records its token's drawable id and offsets; text and name are left null
		// here.
		while (matcher.find()) {
			final int resourceId = faceIds.get(matcher.group());
			ReplyOrQuote tmp = new ReplyOrQuote();
			tmp.text = null;
			tmp.name = null;
			tmp.faceId = resourceId;
			tmp.start = matcher.start();
			tmp.end = matcher.end();
			lst.add(tmp);
		}

		if (!lst.isEmpty()) {
			for (ReplyOrQuote face : lst) {
				if (face.start <= sb.length() && face.end <= sb.length()) {
					// A set name gives a reply bubble, text alone gives a quote bubble, and
					// otherwise the face drawable is used when its id is nonzero.
					if (StringUtils2.isNotNull(face.name)) {
						sb.setSpan(new ImageSpan(context, buildQuoteBitmap(face.text, face.name)), face.start, face.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (StringUtils2.isNotNull(face.text) && StringUtils2.isNull(face.name)) {
						sb.setSpan(new ImageSpan(context, buildQuoteBitmap(face.text, null)), face.start, face.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (face.faceId != 0) {
						sb.setSpan(new ImageSpan(context, face.faceId), face.start, face.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			lst.clear();
		}
		return sb;
	}

	/**
	 * 表情或引用/回复在文本中的匹配信息
	 */
	static class ReplyOrQuote {
		/**
		 * start and end are the Matcher offsets into the plain text; end is exclusive.
		 */
		int start;
		int end;
		String text;
		String name;
		int faceId;
		
		@Override
		public String toString() {
			return "ReplyOrQuote [start=" + start + ", end=" + end + ", text=" + text + ", name=" + name + ", faceId="
					+ faceId + "]";
		}
	}
}
