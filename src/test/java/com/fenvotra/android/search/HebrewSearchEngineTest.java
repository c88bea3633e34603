package com.fenvotra.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvotra.android.TestSupport;
import com.fenvotra.android.document.Sefer;
import com.fenvotra.android.document.SeferDocumentPullReader;
import com.fenvotra.android.tools.SeferStringUtils;
import com.veltadex.document.engine.TextRange;
import com.veltadex.document.engine.search.SearchQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.util.List;

/**
 * The in-book search (job 13) over the bundled Torah with Rashi: its body is pointed, its css
 * names the SBL font, so niqqud is left out of the index and plain terms find pointed words.
 */
@RunWith(RobolectricTestRunner.class)
public class HebrewSearchEngineTest {
    private HebrewSearchEngine engine;

    @Before
    public void readBook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        engine = new HebrewSearchEngine(new Sefer(new SeferDocumentPullReader(context)
                .readDocument(context.getAssets().open("powerUserFiles/sefers/sefer_101.txt"))));
    }

    private static List<TextRange> search(HebrewSearchEngine engine, String terms) {
        SearchQuery query = new SearchQuery();
        query.terms = terms;
        return engine.search(query);
    }

    private List<TextRange> search(String terms) {
        return search(engine, terms);
    }

    @Test
    public void plainTermFindsEveryPointedOccurrenceInBothStreams() {
        List<TextRange> hits = search("אלהים");
        // nine pointed in the body (Gen 1:1-2:3), two plain in Rashi's opening words
        assertEquals(11, hits.size());
        int pointed = 0;
        for (TextRange hit : hits) {
            assertEquals("אלהים", SeferStringUtils.stripNikkud(hit.text()));
            assertTrue(hit.getStart().getParagraph().getText().contains(hit.text()));
            pointed += hit.text().equals("אֱלֹהִים") ? 1 : 0;
        }
        assertEquals(9, pointed);
    }

    @Test
    public void termsMatchInOrderWithinTheDistance() {
        // one hit, spanning both words as written in the book
        List<TextRange> hits = search("בראשית ברא");
        assertEquals(1, hits.size());
        assertEquals("בְּרֵאשִׁית בָּרָא", hits.get(0).text());
        // two words between them is within the default distance, three is not
        assertEquals(1, search("בראשית את").size());
        assertEquals(0, search("בראשית השמים").size());
        // out of order
        assertEquals(0, search("ברא בראשית").size());
        // punctuation alone has no terms
        assertEquals(0, search(" . , ").size());
    }

    @Test
    public void lastWordOfAOneParagraphStreamIsFound() throws Exception {
        // the served Ruth with Rashi: its body is one paragraph ending "ומאישה."
        HebrewSearchEngine ruth = new HebrewSearchEngine(new Sefer(new SeferDocumentPullReader(
                RuntimeEnvironment.getApplication()).readDocument(
                new FileInputStream("stubs/service-data/books/sefer_206.txt"))));
        assertEquals(1, search(ruth, "ומאישה").size());
        // and of a stream that ends in a letter, with no stop after it
        String xml = "<sefer><meta><title>רות</title><template>1COL</template><css>.p { fontSize:12; }</css></meta>"
                + "<body><p>ויהי בימי שפט השפטים</p></body></sefer>";
        HebrewSearchEngine noStop = new HebrewSearchEngine(TestSupport.sefer(xml));
        assertEquals(1, search(noStop, "השפטים").size());
    }
}
