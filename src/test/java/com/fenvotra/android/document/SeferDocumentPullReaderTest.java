package com.fenvotra.android.document;

import android.content.Context;

import com.veltadex.document.engine.FixedDocument;
import com.veltadex.document.engine.Paragraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * How the reader turns a book's stored text into streams, pages and metadata (job 11).
 */
@RunWith(RobolectricTestRunner.class)
public class SeferDocumentPullReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void legacyMarkupOpensBodyAndPirushStreamsEachWithItsOwnStyles() {
        // No <body> container: the first element is the body's first paragraph, <pirush> ends it.
        String xml = "<sefer><meta><title>ספר</title><template>PRSH</template><direction>rtl</direction>"
                + "<css>.p { fontSize:12; } .h { fontSize:12; }</css><pirushcss>.p { fontSize:10; }</pirushcss></meta>"
                + "<p><h>א</h> ראשון</p><p>שני</p><pirush><p>פירוש</p></pirush></sefer>";
        PositionFlowDocument doc = (PositionFlowDocument) new SeferDocumentPullReader(context)
                .readDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        // metadata read before the template tag is kept
        assertEquals("ספר", doc.metadata.get("title"));
        assertEquals("rtl", doc.metadata.get("direction"));
        assertEquals(2, doc.streamCount());

        List<Paragraph> body = doc.getStreamByName("body").getBlocks();
        assertEquals(2, body.size());
        assertEquals("h", body.get(0).getInlines().get(0).tag);
        assertEquals(" ראשון", body.get(0).getInlines().get(1).text);
        // offsets count one separator after each paragraph: "א ראשון" is 7 long
        assertEquals(8, body.get(1).start.getIndex());

        Paragraph pirush = doc.getStreamByName("pirush").getBlocks().get(0);
        assertEquals("פירוש", pirush.getText());
        assertEquals(0, pirush.start.getIndex());
        assertEquals(12f, body.get(1).getFormat().defaultRun.getTextSize(), 0f);
        assertEquals(10f, pirush.getFormat().defaultRun.getTextSize(), 0f);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void talmudPagesSplitAtEachAmudInEveryStream() throws Exception {
        FixedDocument daf = (FixedDocument) new SeferDocumentPullReader(context)
                .readDocument(new FileInputStream("stubs/service-data/books/sefer_408.txt"));

        assertEquals(2, daf.pageCount());
        int[][] sizes = {{4, 3, 2}, {2, 2, 2}};
        String[] streams = {"body", "pirush", "pirush2"};
        for (int page = 0; page < 2; page++) {
            for (int s = 0; s < streams.length; s++) {
                List<Paragraph> blocks = daf.getPageStreams(page).getStream(streams[s]);
                assertEquals(sizes[page][s], blocks.size());
                assertEquals("amud", blocks.get(0).getTag());
                assertTrue(blocks.get(0).getText().endsWith(page == 0 ? "עמוד א" : "עמוד ב"));
            }
        }

        // places scale by density (2 here); widths are widened by 2 first
        Paragraph heading = daf.getPageStreams(0).getStream("body").get(1);
        assertEquals("190.0", heading.attributes.get("x"));
        assertEquals("52.0", heading.attributes.get("y"));
        assertEquals("304.0", heading.attributes.get("w"));
    }
}
