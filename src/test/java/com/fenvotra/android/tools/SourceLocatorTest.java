package com.fenvotra.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvotra.android.document.Gematria;
import com.fenvotra.android.document.SeferDocumentPullReader;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Run;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The source references of the bundled Mesilas Yesharim (job 16), read against the bundled mm.db.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceLocatorTest {
    private Stream body;

    /** A pointer two characters into the first run (or footnote paragraph) with this text. */
    private TextPointer pointerIn(String text) {
        for (Paragraph paragraph : body.getBlocks()) {
            int offset = paragraph.start.getIndex();
            for (Run run : paragraph.getInlines()) {
                if (run.text.equals(text) || paragraph.getText().equals(text)) {
                    return new TextPointer(body, offset + 2);
                }
                offset += run.text.length();
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void referencesResolveToTheirBookAndPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        body = new SeferDocumentPullReader(context)
                .readDocument(context.getAssets().open("powerUserFiles/sefers/sefer_102.txt"))
                .getStreamByIndex(0);
        SourceLocator locator = new SourceLocator(context);

        TextPointer genesis = pointerIn("(בראשית א, א)");
        assertTrue(SourceLocator.isMM(genesis));
        Source source = locator.getSource(genesis);
        assertEquals(101, source.id);
        assertEquals("CN", source.structure);
        assertEquals("0.1.1.1.0", source.position.toString());

        // second section of the same book
        assertEquals("0.2.1.1.0", locator.getSource(pointerIn("(שמות א, א)")).position.toString());
        // a book that is not bundled still resolves, to its own id
        assertEquals(201, locator.getSource(pointerIn("(תהלים א, א)")).id);
        // a known name with no book row has no source
        assertNull(locator.getSource(pointerIn("(משלי ג, ו)")));

        // a footnote paragraph is a source as a whole, without its note letter
        TextPointer footnote = pointerIn("א בראשית ב, א");
        assertTrue(SourceLocator.isMM(footnote));
        assertEquals("0.1.2.1.0", locator.getSource(footnote).position.toString());

        // the plain text before a reference is not
        assertFalse(SourceLocator.isMM(new TextPointer(body, genesis.getParagraph().start.getIndex() + 2)));
    }

    @Test
    public void hebrewNumeralsReadAndWriteTheSame() {
        // 15 and 16 are written tes-vav and tes-zayin; quotes and punctuation are ignored
        assertEquals("טו", Gematria.getGematria(15));
        assertEquals("טז", Gematria.getGematria(16));
        assertEquals("שסה", Gematria.getGematria(365));
        assertEquals(15, Gematria.getNumber("ט\"ו"));
        assertEquals(365, Gematria.getNumber("שס\"ה,"));
        assertEquals(0, Gematria.getNumber("אבג"));
    }
}
