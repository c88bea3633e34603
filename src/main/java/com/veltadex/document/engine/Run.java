/*
 * A stretch of paragraph text sharing one paint format, with an optional tag.
 */
package com.veltadex.document.engine;

import com.veltadex.document.engine.format.TextPaint;

public class Run {
	public String text;
	public TextPaint format;
	public String tag;
	
	public Run(){	
	}
	
	public Run(String s){
		text = s;
	}
}
