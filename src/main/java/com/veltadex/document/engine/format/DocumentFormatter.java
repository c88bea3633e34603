/*
 * Builds the paint and layout settings for a paragraph and its runs by looking up their tags in a
 * stylesheet. formatParagraph computes the paragraph format first, and each run's paint is then
 * derived from that format, so this order is required. Results are cached per paragraph tag and
 * per paragraph-tag/run-tag pair. Each style is therefore parsed once per formatter, and the
 * returned objects are shared. The constructor sets the context that every FontDefinition uses,
 * and the base paints are created when the first uncached paragraph format is built.
 */
package com.veltadex.document.engine.format;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Run;
import com.veltadex.document.engine.core.LayoutDirection;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DocumentFormatter {

	private Stylesheet stylesheet;
	/**
	 * Keyed by paragraph tag; a hit returns the same ParagraphFormat object to every paragraph
	 * with that tag, so a later change to it shows in all of them.
	 */
	private Map<String, ParagraphFormat> paragraphCache = new HashMap<String, ParagraphFormat>();
	/**
	 * Keyed by paragraph tag, "$", run tag, e.g. "p$em", because a run's paint starts from its
	 * paragraph's default paint, so the same run tag can give different paints in different
	 * paragraphs.
	 */
	private Map<String, TextPaint> runCache = new HashMap<String, TextPaint>();
	/**
	 * Templates that every new paragraph paint copies; initializeBaseRuns creates them, and only
	 * the RTL one gets the right-to-left bidi flag.
	 */
	private TextPaint baseRunLTR;
	private TextPaint baseRunRTL;
	/**
	 * Scales font size, baseline shift, spacing, margins, line height and justification limit;
	 * font width, space widths and letter spacing are used as read.
	 */
	private float densityMultiplier;

	public DocumentFormatter(Stylesheet stylesheet, Context context, float densityMultiplier) {
		this.stylesheet = stylesheet;

		// This is a static field, so constructing another formatter replaces the context for every
		// FontDefinition, including fonts that earlier formatters resolve later.
		FontDefinition.context = context;
		this.densityMultiplier = densityMultiplier;
	}

	public void formatParagraph(Paragraph paragraph) {
		// The paragraph format must be set before the loop, because calculateRunFormat reads it
		// back through paragraph.getFormat().
		paragraph.setFormat(calculateParagraphFormat(paragraph.getTag()));
		for (Run run : paragraph.getInlines()) {
			run.format = calculateRunFormat(run.tag, paragraph);
		}
	}

	private ParagraphFormat calculateParagraphFormat(String paragraphTag) {
		ParagraphFormat format = paragraphCache.get(paragraphTag);

		if (format != null)
			return format;

		format = new ParagraphFormat();

		// The style is used below without a null check, so every paragraph tag must have a style
		// in the stylesheet.
		Style style = stylesheet.getStyle(paragraphTag);
		TextPaint textPaint;

		if (baseRunLTR == null) {
			initializeBaseRuns();
		}

		// Without a direction rule the format keeps ParagraphFormat's default, RTL; any value
		// other than "rtl" gives LTR.
		if (style.get(Style.DIRECTION) != null)
			format.direction = parseDirection(style.get(Style.DIRECTION));

		if (format.direction == LayoutDirection.LTR)
			textPaint = new TextPaint(baseRunLTR);
		else
			textPaint = new TextPaint(baseRunRTL);

		FontDefinition font = new FontDefinition();
		if (style.get(Style.FONT_FAMILY) != null)
			font.fontFamily = style.get(Style.FONT_FAMILY);
		if (style.get(Style.FONT_WEIGHT) != null)
			font.fontWeight = style.get(Style.FONT_WEIGHT);
		// Posture is folded into the weight string, so weight "bold" with posture "italic" becomes
		// "bolditalic", which then forms part of the font cache and font map keys.
		if (FontDefinition.ITALIC.equals(style.get(Style.FONT_POSTURE)))
			font.fontWeight += FontDefinition.ITALIC;

		format.defaultFont = font;
		textPaint.setTypeface(font.typeface());

		// Sizes are multiplied by density: fontSize "12" with densityMultiplier 2.0 gives 24; a
		// non-numeric value makes Float.parseFloat throw NumberFormatException, which is not
		// caught here.
		if (style.get(Style.FONT_SIZE) != null)
			textPaint.setTextSize(Float.parseFloat(style.get(Style.FONT_SIZE)) * densityMultiplier);

		if (style.get(Style.FONT_WIDTH) != null)
			textPaint.setTextScaleX(Float.parseFloat(style.get(Style.FONT_WIDTH)));

		if (style.get(Style.COLOR) != null)
			textPaint.setColor(Color.parseColor(style.get(Style.COLOR)));

		if (style.get(Style.SPACE_WIDTH) != null)
			textPaint.spaceWidth = Float.parseFloat(style.get(Style.SPACE_WIDTH));

		if (style.get(Style.MIN_SPACE_WIDTH) != null)
			textPaint.minSpaceWidth = Float.parseFloat(style.get(Style.MIN_SPACE_WIDTH));

		if (style.get(Style.MAX_SPACE_WIDTH) != null)
			textPaint.maxSpaceWidth = Float.parseFloat(style.get(Style.MAX_SPACE_WIDTH));

		if (style.get(Style.LETTER_SPACING) != null)
			textPaint.setLetterSpacing(Float.parseFloat(style.get(Style.LETTER_SPACING)));

		if (style.get(Style.BASELINE_SHIFT) != null)
			textPaint.baselineOffset = Float.parseFloat(style.get(Style.BASELINE_SHIFT)) * densityMultiplier;

		// Paint alignment follows direction, not textAlign; textAlign is only stored on the
		// format.
		if (format.direction == LayoutDirection.LTR) {
			textPaint.setTextAlign(Paint.Align.LEFT);
		} else {
			textPaint.setTextAlign(Paint.Align.RIGHT);
		}

		if (style.get(Style.SPACE_BEFORE) != null)
			format.spaceBefore = Float.parseFloat(style.get(Style.SPACE_BEFORE)) * densityMultiplier;

		if (style.get(Style.SPACE_AFTER) != null)
			format.spaceAfter = Float.parseFloat(style.get(Style.SPACE_AFTER)) * densityMultiplier;

		if (style.get(Style.COLUMN_TOP_MARGIN) != null)
			format.columnTopMargin = Float.parseFloat(style.get(Style.COLUMN_TOP_MARGIN)) * densityMultiplier;

		if (style.get(Style.LINE_HEIGHT) != null)
			format.lineHeight = Float.parseFloat(style.get(Style.LINE_HEIGHT)) * densityMultiplier;

		if (style.get(Style.JUSTIFICATION_LIMIT) != null)
			format.justificationLimit = Float.parseFloat(style.get(Style.JUSTIFICATION_LIMIT)) * densityMultiplier;

		if (style.get(Style.TEXT_ALIGN) != null)
			format.textAlign = style.get(Style.TEXT_ALIGN);

		if (style.get(Style.KEEP_WITH_NEXT) != null)
			format.keepWithNext = Boolean.parseBoolean(style.get(Style.KEEP_WITH_NEXT));

		format.defaultRun = textPaint;
		paragraphCache.put(paragraphTag, format);

		return format;
	}

	/**
	 * A null run tag returns the paragraph's default paint object itself, not a copy. Any other
	 * tag gets a copy of it, overridden by the run's style and cached per pair. The font starts
	 * from the paragraph's font, so a run that changes only the weight keeps the paragraph's
	 * family.
	 */
	private TextPaint calculateRunFormat(String runTag, Paragraph parentParagraph) {
		if (runTag == null) {
			return parentParagraph.getFormat().defaultRun;
		} else {
			String key = parentParagraph.getTag() + "$" + runTag;

			TextPaint cached = runCache.get(key);

			if (cached != null)
				return cached;

			TextPaint textPaint = new TextPaint(parentParagraph.getFormat().defaultRun);
			FontDefinition font = new FontDefinition(parentParagraph.getFormat().defaultFont);
			Style style = stylesheet.getStyle(runTag);

			// A run tag with no style still gets its own cached, unchanged copy of the paragraph
			// paint.
			if (style != null) {
				if (style.get(Style.FONT_SIZE) != null)
					textPaint.setTextSize(
							Float.parseFloat(style.get(Style.FONT_SIZE)) * densityMultiplier);

				if (style.get(Style.FONT_WIDTH) != null)
					textPaint.setTextScaleX(Float.parseFloat(style.get(Style.FONT_WIDTH)));

				if (style.get(Style.COLOR) != null)
					textPaint.setColor(Color.parseColor(style.get(Style.COLOR)));

				if (style.get(Style.SPACE_WIDTH) != null)
					textPaint.spaceWidth = Float.parseFloat(style.get(Style.SPACE_WIDTH));

				if (style.get(Style.MIN_SPACE_WIDTH) != null)
					textPaint.minSpaceWidth = Float.parseFloat(style.get(Style.MIN_SPACE_WIDTH));

				if (style.get(Style.MAX_SPACE_WIDTH) != null)
					textPaint.maxSpaceWidth = Float.parseFloat(style.get(Style.MAX_SPACE_WIDTH));

				if (style.get(Style.LETTER_SPACING) != null)
					textPaint.setLetterSpacing(Float.parseFloat(style.get(Style.LETTER_SPACING)));

				if (style.get(Style.BASELINE_SHIFT) != null)
					textPaint.baselineOffset =
							Float.parseFloat(style.get(Style.BASELINE_SHIFT)) * densityMultiplier;

				if (style.get(Style.FONT_FAMILY) != null)
					font.fontFamily = style.get(Style.FONT_FAMILY);

				if (style.get(Style.FONT_WEIGHT) != null)
					font.fontWeight = style.get(Style.FONT_WEIGHT);

				if (FontDefinition.ITALIC.equals(style.get(Style.FONT_POSTURE)))
					font.fontWeight += FontDefinition.ITALIC;

				// Set even when the run style has no font rules; the paragraph's family and weight
				// then give the paragraph's typeface back from the font cache.
				textPaint.setTypeface(font.typeface());

				// Any run tag containing "img" gets a text size equal to densityMultiplier itself
				// (2.0 gives size 2), replacing any fontSize set above.
				if (runTag.contains("img")) {
					textPaint.setTextSize(densityMultiplier);
				}
			}

			runCache.put(key, textPaint);

			return textPaint;
		}
	}

	/**
	 * The match is case-sensitive, so "RTL" gives LTR.
	 */
	private LayoutDirection parseDirection(String value) {
		if (value.equals("rtl"))
			return LayoutDirection.RTL;

		return LayoutDirection.LTR;
	}

	private void initializeBaseRuns() {
		baseRunLTR = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		baseRunRTL = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

		// setBidiFlags is a hidden API, so it is invoked reflectively (1 = right-to-left)
		try {
			Method m = Class.forName("android.graphics.Paint").getMethod("setBidiFlags", int.class);
			m.invoke(baseRunRTL, 1);
		} catch (Exception e) {
			// If the call fails, the trace is printed and formatting goes on with the RTL paint's
			// default bidi flags.
			e.printStackTrace();
		}
	}
}
