/*
 * Turns CSS text into a Stylesheet with a one-pass character state machine. Declarations collect
 * in a map until the closing brace, then become one Style that is added under every
 * comma-separated selector of that rule. Comments suspend the current state and restore it at the
 * closing marker, and brackets keep ';' and '}' inside a value. The builders and state live on the
 * instance, so parseCSS creates a fresh parser for each call.
 */
package com.veltadex.document.engine.data;

import com.veltadex.document.engine.format.Style;
import com.veltadex.document.engine.format.Stylesheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CSSParser {

	enum State {
		INSIDE_SELECTOR,
		INSIDE_COMMENT,
		INSIDE_PROPERTY_NAME,
		INSIDE_VALUE,
		INSIDE_VALUE_ROUND_BRACKET;
	}

	private StringBuilder selectorName = new StringBuilder();
	private StringBuilder propertyName = new StringBuilder();
	private StringBuilder valueName = new StringBuilder();
	/**
	 * A later duplicate property in one rule replaces the earlier one; Style receives the rules in
	 * HashMap order, not source order.
	 */
	private Map<String, String> rules = new HashMap<String, String>();

	private State state = State.INSIDE_SELECTOR;
	private Character previousChar = null;
	private State beforeCommentMode = null;

	private final List<String> selectorNames = new ArrayList<String>();

	public static Stylesheet parseCSS(String css) {
		return new CSSParser().parse(css);
	}

	private CSSParser() {
	}

	private Stylesheet parse(String css) {

		Stylesheet stylesheet = new Stylesheet();

		if (css == null || css.trim().length() == 0) {
			return stylesheet;
		}

		char[] chars = css.toCharArray();
		int length = css.length();

		for (int i = 0; i < length; i++) {
			char c = chars[i];
			boolean isFollowingCharAsterisk = (i < length - 1 && chars[i + 1] == '*');

			// It might be a comment
			if (c == '/' && isFollowingCharAsterisk) {
				// A nested opener does not overwrite the saved state, so the end marker returns to
				// the state before the first opener.
				if (state != State.INSIDE_COMMENT) {
					beforeCommentMode = state;
				}
				state = State.INSIDE_COMMENT;
			}

			switch (state) {
				case INSIDE_SELECTOR:
					parseSelector(c);
					break;

				case INSIDE_COMMENT:
					parseComment(c);
					break;

				case INSIDE_PROPERTY_NAME:
					parsePropertyName(stylesheet, c);
					break;

				case INSIDE_VALUE:
					parseValue(stylesheet, c);
					break;

				case INSIDE_VALUE_ROUND_BRACKET:
					parseValueInsideRoundBrackets(c);
					break;

				default:
					break;
			}

			previousChar = c;
		}
		return stylesheet;
	}

	private void parseSelector(char c) {
		if (c == '{') {
			state = State.INSIDE_PROPERTY_NAME;

		} else if (c == ',') {
			selectorNames.add(selectorName.toString().trim());
			selectorName.setLength(0);

		} else {
			// Whitespace around names is kept here and trimmed when the name is stored.
			selectorName.append(c);
		}
	}

	private void parseComment(char c) {
		if ((previousChar != null && previousChar == '*' && c == '/')) {
			state = beforeCommentMode;
		}
	}

	private void parsePropertyName(Stylesheet stylesheet, char c) {
		if (c == ':') {
			state = State.INSIDE_VALUE;

		} else if (c == '}') {
			// Example: "h1, p { color: red }" reaches here with h1 already listed; p is added, and
			// both names get this same Style object.
			Style style = new Style();
			for (String name : rules.keySet()) {
				style.addRule(name, rules.get(name));
			}
			rules.clear();

			selectorNames.add(selectorName.toString().trim());
			for (String name : selectorNames) {
				stylesheet.addStyle(name, style);
			}
			selectorNames.clear();
			selectorName.setLength(0);

			state = State.INSIDE_SELECTOR;

		} else {
			propertyName.append(c);
		}
	}

	private void parseValue(Stylesheet stylesheet, char c) {
		if (c == '}') {
			// The last declaration may end at the brace without a semicolon.
			parseValue(stylesheet, ';');
			parsePropertyName(stylesheet, c);

		} else if (c == ';') {
			rules.put(propertyName.toString().trim(), valueName.toString().trim());
			propertyName.setLength(0);
			valueName.setLength(0);

			state = State.INSIDE_PROPERTY_NAME;

		} else if (c == '(') {
			valueName.append(c);
			state = State.INSIDE_VALUE_ROUND_BRACKET;

		} else {
			valueName.append(c);
		}
	}

	/**
	 * The first ')' ends bracket mode, so nested brackets are not counted.
	 */
	private void parseValueInsideRoundBrackets(char c) {
		if (c == ')') {
			valueName.append(c);
			state = State.INSIDE_VALUE;

		} else {
			valueName.append(c);
		}
	}
}
