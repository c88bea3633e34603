package com.fenvotra.android.document;

import android.content.Context;

import com.fenvotra.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The table of contents forms that the bundled books' "toc" metadata names (job 12); the nested
 * form is shown in the reader's drawer test.
 */
@RunWith(RobolectricTestRunner.class)
public class TOCProviderTest {

    private List<TOCEntry> toc(String book) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return new Sefer(new SeferDocumentPullReader(context).readDocument(
                context.getAssets().open("powerUserFiles/sefers/sefer_" + book + ".txt"))).tableOfContents();
    }

    @Test
    public void majorSlashMinorAndSingleTagForms() throws Exception {
        // "h2/number": simanim hold their se'ifim, which point at their number and carry a snippet
        List<TOCEntry> shulchanAruch = toc("103");
        assertEquals(2, shulchanAruch.size());
        TOCEntry siman = shulchanAruch.get(0);
        assertEquals("סימן א", siman.title);
        assertEquals("", siman.getSnippet());
        assertEquals(4, siman.entries.size());
        TOCEntry seif = siman.entries.get(1);
        assertEquals("ב", seif.title);
        assertTrue(seif.index.getParagraph().getText().startsWith("ב המשכים"));
        assertTrue(seif.getSnippet().toString().startsWith(" המשכים להתחנן"));

        // "h2": chapters alone, each with the start of the text after it
        List<TOCEntry> mesilas = toc("102");
        assertEquals(2, mesilas.size());
        assertEquals("פרק ב - בביאור מדת הזהירות", mesilas.get(1).title);
        assertTrue(mesilas.get(1).entries.isEmpty());
        assertTrue(mesilas.get(1).getSnippet().toString().startsWith("ענין הזהירות"));
        // after the 11-letter title and its separator
        assertEquals(12, mesilas.get(0).index.getIndex());

        // "h1+h" with the book's title inside its first paragraph: only the chapters are prefixed
        String xml = "<sefer><meta><title>תורה</title><template>1COL</template><toc>h1+h</toc>"
                + "<css>.p { fontSize:12; } .h { fontSize:12; } .h1 { fontSize:14; }</css></meta><body>"
                + "<p><h1>ספר שמות</h1> <h>א</h> ואלה שמות</p><p><h>ב</h> וילך איש</p><p><h1>ספר ויקרא</h1> <h>א</h> ויקרא</p></body></sefer>";
        List<TOCEntry> nested = TestSupport.sefer(xml).tableOfContents();
        assertEquals(2, nested.size());
        assertEquals("ספר ויקרא", nested.get(1).title);
        assertEquals("ספר שמות ב", nested.get(0).entries.get(1).title);
    }
}
