/*
 * Feeds small inline sefer XML strings and one stub file to SeferDocumentPullReader, then inspects
 * the document it returns. For flowing books, the checks cover streams, paragraph offsets, styles
 * and metadata. Text lines are set and drawn to verify line breaks and images. The engine's own
 * SeferDocumentReader and ShasDocumentReader are checked for decimal font sizes and for truncated
 * input. A talmud page file must come back as a FixedDocument, split into pages at each amud.
 */
package com.fenvotra.android.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;

import com.veltadex.document.engine.FixedDocument;
import com.veltadex.document.engine.LogicalDirection;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.core.LayoutDirection;
import com.veltadex.document.engine.core.TextLine;
import com.veltadex.document.engine.core.TextTypesetter;
import com.veltadex.document.engine.data.SeferDocumentReader;
import com.veltadex.document.engine.data.ShasDocumentReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.List;

import static com.fenvotra.android.TestSupport.stream;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
        // The PRSH template gives a PositionFlowDocument with body and pirush streams, each styled
        // by its own css block.
        PositionFlowDocument doc = (PositionFlowDocument) new SeferDocumentPullReader(context).readDocument(stream(xml));

        // metadata read before the template tag is kept
        assertEquals("ספר", doc.metadata.get("title"));
        assertEquals("rtl", doc.metadata.get("direction"));
        // Exactly two streams: body, and the pirush opened by the pirush element.
        assertEquals(2, doc.streamCount());

        List<Paragraph> body = doc.getStreamByName("body").getBlocks();
        assertEquals(2, body.size());
        assertEquals("h", body.get(0).getInlines().get(0).tag);
        // The h element becomes its own tagged inline, and the text after it becomes a separate
        // inline that keeps its leading space.
        assertEquals(" ראשון", body.get(0).getInlines().get(1).text);
        // offsets count one separator after each paragraph: "א ראשון" is 7 long
        assertEquals(8, body.get(1).start.getIndex());

        Paragraph pirush = doc.getStreamByName("pirush").getBlocks().get(0);
        assertEquals("פירוש", pirush.getText());
        // Offsets restart at 0 in each stream.
        assertEquals(0, pirush.start.getIndex());
        assertEquals(12f, body.get(1).getFormat().defaultRun.getTextSize(), 0f);
        // Body uses the .p size from css (12), while pirush uses the .p size from pirushcss (10).
        assertEquals(10f, pirush.getFormat().defaultRun.getTextSize(), 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lineBreaksImagesPointersAndBrokenFilesAsWritten() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The 1COL template with direction:ltr in the .p style makes paragraphs left to right.
        String xml = "<sefer><meta><title>t</title><template>1COL</template><css>.p { direction:ltr; fontSize:12; }</css></meta>"
                + "<body><p>a\n\nb</p><p>ab <img>" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "</img></p>"
                + "<p>x<img>AAAA</img></p></body></sefer>";
        PositionFlowDocument doc = (PositionFlowDocument) new SeferDocumentPullReader(context).readDocument(stream(xml));
        List<Paragraph> body = doc.getStreamByName("body").getBlocks();
        assertEquals(LayoutDirection.LTR, body.get(0).getFormat().direction);

        // two line breaks leave a blank line between the lines they end
        TextTypesetter typesetter = new TextTypesetter(body.get(0));
        int lines = 0;
        TextLine line;
        for (int i = 0; (line = typesetter.createTextLine(i, 300)) != null; i += line.getLength()) {
            lines++;
        }
        assertEquals(3, lines);

        // a left-to-right image is drawn in its own place, after the words before it
        line = new TextTypesetter(body.get(1)).createTextLine(0, 300);
        Bitmap page = Bitmap.createBitmap(300, 50, Bitmap.Config.ARGB_8888);
        line.draw(new Canvas(page), 0, 30);
        // Draws the line at y 30 and samples just inside its right end, where an image after the
        // words "ab " must sit, expecting the red pixel.
        assertEquals(Color.RED, page.getPixel((int) line.getWidth() - 2, 35));
        // data that is no image leaves a blank
        assertNotNull(new TextTypesetter(body.get(2)).createTextLine(0, 300));

        // a pointer past the end of the text has nothing after it
        Stream stream = doc.getStreamByName("body");
        // stream.length() + 1 lies beyond the last character, so reading forward gives an empty
        // string rather than an error.
        assertEquals("", new TextPointer(stream, stream.length() + 1).getTextInRun(LogicalDirection.FORWARD));

        // the engine's own readers: decimal sizes keep their point, a broken file gives no document
        float density = context.getResources().getDisplayMetrics().density;
        Paragraph decimal = new SeferDocumentReader(context).readDocument(stream(
                "<sefer><meta><css>.p { fontSize:1.5; }</css></meta><body><p>x</p></body></sefer>"))
                .getStreamByName("body").getBlocks().get(0);
        // The size 1.5 is scaled by screen density with its fraction kept. The 0.01 margin allows
        // for float rounding.
        assertEquals(1.5f * density, decimal.getFormat().defaultRun.getTextSize(), 0.01f);
        // Input cut off mid-element makes the engine's readers return null rather than throw.
        assertNull(new SeferDocumentReader(context).readDocument(stream("<sefer><meta>")));
        assertNull(new ShasDocumentReader(context).readDocument(stream("<shas>")));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void talmudPagesSplitAtEachAmudInEveryStream() throws Exception {
        // sefer_408 is a talmud page file, so the reader returns a FixedDocument instead of a
        // flowing one.
        FixedDocument daf = (FixedDocument) new SeferDocumentPullReader(context)
                .readDocument(new FileInputStream("stubs/service-data/books/sefer_408.txt"));

        assertEquals(2, daf.pageCount());
        // Rows are pages and columns follow the streams array: page 0 holds 4, 3 and 2 paragraphs
        // in body, pirush and pirush2.
        int[][] sizes = {{4, 3, 2}, {2, 2, 2}};
        String[] streams = {"body", "pirush", "pirush2"};
        for (int page = 0; page < 2; page++) {
            for (int s = 0; s < streams.length; s++) {
                List<Paragraph> blocks = daf.getPageStreams(page).getStream(streams[s]);
                assertEquals(sizes[page][s], blocks.size());
                // Every stream on every page starts with its amud paragraph, and its text names
                // that page's amud.
                assertEquals("amud", blocks.get(0).getTag());
                assertTrue(blocks.get(0).getText().endsWith(page == 0 ? "עמוד א" : "עמוד ב"));
            }
        }

        // places scale by density (2 here); widths are widened by 2 first
        Paragraph heading = daf.getPageStreams(0).getStream("body").get(1);
        // With xhdpi the density is 2, so 190 and 52 are 95 and 26 doubled. 304 is a width of 150,
        // widened to 152 and then doubled.
        assertEquals("190.0", heading.attributes.get("x"));
        assertEquals("52.0", heading.attributes.get("y"));
        assertEquals("304.0", heading.attributes.get("w"));
    }
}
