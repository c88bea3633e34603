package com.veltadex.document.engine.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fenvotra.android.R;
import com.veltadex.document.engine.format.Style;
import com.veltadex.document.engine.format.Stylesheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CSSParserTest {

    @Test
    public void selectorsAndPropertiesBecomeStyles() throws Exception {
        // the Talmud page's Gemara styles (job 11, SDAF), which open with a two-line comment
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.shas_guf);
        Stylesheet sheet = CSSParser.parseCSS(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(6, sheet.getStylenames().size());
        assertEquals("FrankRuehl", sheet.getStyle(".amud").get(Style.FONT_FAMILY));
        assertEquals("20", sheet.getStyle(".amud").get(Style.LINE_HEIGHT));
        assertEquals("15", sheet.getStyle(".dh").get(Style.FONT_SIZE));

        // grouped selectors share one style; a comment inside a block; the last repeat wins
        sheet = CSSParser.parseCSS("h1 , h2 { color:#7c0805; /* heading; */ fontSize:12; fontSize:14 ; }");
        assertSame(sheet.getStyle("h1"), sheet.getStyle("h2"));
        assertEquals("#7c0805", sheet.getStyle("h2").get(Style.COLOR));
        assertEquals("14", sheet.getStyle("h2").get(Style.FONT_SIZE));

        // the last declaration may end at the brace, and the next block is still read
        sheet = CSSParser.parseCSS(".p { fontSize:12 } .h { fontSize:14; }");
        assertEquals("12", sheet.getStyle(".p").get(Style.FONT_SIZE));
        assertEquals("14", sheet.getStyle(".h").get(Style.FONT_SIZE));
    }
}
