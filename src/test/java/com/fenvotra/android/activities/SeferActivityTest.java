/*
 * Tests the reader, drawn with native graphics so that page bitmaps hold real pixels. Before each
 * test the splash copies the bundled books. A test then opens a book through open, which builds
 * SeferActivity with the book id and waits until the page viewer has a text pointer. The activity
 * and viewer fields point at the reader under test and are replaced whenever another reader is
 * opened. Helpers draw the viewer into bitmaps and count pixels, send timed touch events, and read
 * the drawer's list rows. Other tests lay out documents directly with the engine's paginators to
 * check templates, title bars and overlapping lines.
 */
package com.fenvotra.android.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.TestSupport;
import com.fenvotra.android.config.Constants;
import com.fenvotra.android.db.BookDataSource;
import com.fenvotra.android.document.BookmarkProvider;
import com.fenvotra.android.document.Sefer;
import com.fenvotra.android.document.SeferProvider;
import com.fenvotra.android.document.layout.BilingualTemplate;
import com.fenvotra.android.document.layout.ColumnTemplate;
import com.fenvotra.android.document.layout.DualPirushTemplate;
import com.fenvotra.android.document.layout.HagahTemplate;
import com.fenvotra.android.document.layout.PirushColumnTemplate;
import com.fenvotra.android.document.layout.PirushWrapTemplate;
import com.fenvotra.android.document.layout.SeferTemplate;
import com.fenvotra.android.document.layout.SimplePirushTemplate;
import com.fenvotra.android.document.layout.TargumTemplate;
import com.fenvotra.android.tools.CatalogManager;
import com.fenvotra.android.views.SourceDialog;
import com.veltadex.document.engine.FixedDocument;
import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.core.TextLine;
import com.veltadex.document.engine.data.AnnotationDB;
import com.veltadex.document.engine.display.PageImage;
import com.veltadex.document.engine.display.SinglePageDocumentViewer;
import com.veltadex.document.engine.display.StreamImage;
import com.veltadex.document.engine.layout.DoubleFlowDocumentPaginator;
import com.veltadex.document.engine.layout.FixedDocumentPaginator;
import com.veltadex.document.engine.layout.FlowDocumentPaginator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.fenvotra.android.TestSupport.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader, jobs 11 to 16: the books are copied by the splash's first run, served books are
 * downloaded from the stand-in service, and everything else goes through the reader's own views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeferActivityTest {

    /**
     * Used to build intents and providers and to reach the app's files and databases.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SeferActivity activity;
    private SinglePageDocumentViewer viewer;
    /**
     * Starts at the current uptime; swipe and tap move it one second ahead per gesture so event
     * times keep rising, while longPress reads the real uptime instead.
     */
    private long clock = SystemClock.uptimeMillis();

    @Rule
    public final TestSupport.FreshApp freshApp = new TestSupport.FreshApp();

    @Before
    public void copyBundledBooks() throws Exception {
        // The splash's first run copies the bundled books; its start button enables once the copy
        // is done.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.findViewById(R.id.start_button).isEnabled());
    }

    @Test
    public void opensBookTurnsPagesZoomsAndSpreadsTwoPagesInLandscape() throws Exception {
        // Book 101 opened with no extra, so it starts at its first page.
        open("101", null, null);
        assertEquals("ספר בראשית", title().trim());
        // More than 1000 dark pixels across the whole width show the page was drawn with text.
        assertTrue(ink(draw(), 0, viewer.getWidth()) > 1000);

        // Swiping forward moves to page index 1, whose heading adds the chapter to the book title.
        swipe(true);
        assertEquals(1, viewer.getCurrentIndex());
        assertEquals("ספר בראשית א", title());
        // The text index where page 1 begins, kept to compare with the zoomed layout.
        int secondPage = viewer.getCurrentTextPointer().getIndex();
        swipe(false);
        assertEquals(0, viewer.getCurrentIndex());

        // Zoomed in, the page is redrawn bigger and holds less text, so the next page starts earlier.
        Bitmap unzoomed = draw();
        activity.findViewById(R.id.zoom_in).performClick();
        waitFor(() -> !draw().sameAs(unzoomed));
        swipe(true);
        // Bigger text fits fewer characters, so the second page starts at a lower text index than
        // before.
        assertTrue(viewer.getCurrentTextPointer().getIndex() < secondPage);

        // In landscape two pages stand side by side with an empty gutter between them.
        RuntimeEnvironment.setQualifiers("+land");
        open("101", null, null);
        Bitmap spread = draw();
        int width = spread.getWidth();
        // Each outer third needs over 500 dark pixels, one page per side. A 40-pixel band at the
        // center must have none; for a width of 800 that is columns 380 to 419.
        assertTrue(ink(spread, 0, width / 3) > 500);
        assertTrue(ink(spread, width * 2 / 3, width) > 500);
        assertEquals(0, ink(spread, width / 2 - 20, width / 2 + 20));
    }

    @Test
    public void templateFollowsStreamsAndMetadata() throws Exception {
        // These books are not bundled; download fetches each of them from the catalog before the
        // templates are checked.
        List<String> served = Arrays.asList("201", "202", "203", "204", "205", "206", "408");
        download(served);

        // The template class expected for each book at the default, phone-sized configuration.
        Map<String, Class<?>> phone = new HashMap<>();
        phone.put("102", SeferTemplate.class);
        phone.put("201", SeferTemplate.class);
        phone.put("101", SimplePirushTemplate.class);
        phone.put("103", HagahTemplate.class);
        phone.put("202", SimplePirushTemplate.class);
        phone.put("206", SimplePirushTemplate.class);
        phone.put("203", BilingualTemplate.class);
        phone.put("204", TargumTemplate.class);
        phone.put("205", DualPirushTemplate.class);
        assertTemplates(phone);
        // Every line of every stream is on the pages, and none is drawn over another: HAGA's and
        // TRGM's full-width body lines, and the spread of two pages in landscape.
        assertAllLinesApart("103", new FlowDocumentPaginator(), 360, 536);
        assertAllLinesApart("204", new FlowDocumentPaginator(), 360, 536);
        assertAllLinesApart("101", new DoubleFlowDocumentPaginator(), 640, 264);
        // BLNG and DUAL pick up where the body or the commentaries were rewound to.
        assertAllLinesApart("203", new FlowDocumentPaginator(), 360, 536);
        assertAllLinesApart("205", new FlowDocumentPaginator(), 360, 536);

        // The large-screen map starts as a copy of the phone map, and only the three books below
        // differ.
        Map<String, Class<?>> tablet = new HashMap<>(phone);
        tablet.put("201", ColumnTemplate.class);
        tablet.put("202", PirushColumnTemplate.class);
        tablet.put("206", PirushWrapTemplate.class);
        // Adding the large qualifier makes the same books resolve to the tablet templates.
        RuntimeEnvironment.setQualifiers("+large");
        assertTemplates(tablet);
        // 2COL's balanced columns, and PWRP's four Rashi comments around the body
        assertAllLinesApart("201", new FlowDocumentPaginator(), 600, 842);
        assertAllLinesApart("206", new FlowDocumentPaginator(), 600, 842);
        // A book whose metadata names no template gets the plain one for its streams.
        Path text = new File(app.getFilesDir(), "sefer_202.txt").toPath();
        Files.write(text, new String(Files.readAllBytes(text), UTF_8).replace("<template>PCOL</template>", "").getBytes(UTF_8));
        assertTemplates(Collections.singletonMap("202", SimplePirushTemplate.class));

        // SDAF: fixed Talmud pages, one per amud, each stream styled by its raw shas_* sheet.
        FixedDocument daf = (FixedDocument) new SeferProvider(app).getSefer("408").getDocument();
        // Two pages, one for each amud.
        assertEquals(2, daf.pageCount());
        List<String> fonts = new ArrayList<>();
        for (String stream : Arrays.asList("body", "pirush", "pirush2")) {
            // Paragraph index 1 of each stream on the first page supplies the default font name
            // checked below.
            Paragraph p = daf.getPageStreams(0).getStream(stream).get(1);
            fonts.add(p.getFormat().defaultFont.fontFamily);
        }
        assertEquals(Arrays.asList("FrankRuehl", "Rashi", "David"), fonts);
        FixedDocumentPaginator paginator = new FixedDocumentPaginator();
        paginator.setDocument(daf);
        // Laying out the second page must produce at least one stream image.
        assertFalse(paginator.pageAtIndex(1).getImages().isEmpty());
    }

    @Test
    public void titleBarSplitsTheWholeTitleBesideTheHeading() throws Exception {
        // right side, left side and the heading (none before the first chapter): a one-word
        // title, and every word of a long one
        assertEquals(Arrays.asList("מסילה", "", ""), titleBar("102", "מסילה"));
        // A long title is split into a right part and a left part; the heading stays empty on the
        // first page.
        assertEquals(Arrays.asList("ספר מסילת", "ישרים לרבי משה", ""), titleBar("102", "ספר מסילת ישרים לרבי משה"));
    }

    @Test
    public void tocListsMajorEntriesThatExpandAndTapJumps() throws Exception {
        // The table of contents opens in the drawer with only the two top-level entries.
        open("101", null, null);
        activity.findViewById(R.id.toc_button).performClick();
        assertTrue(drawerOpen());
        assertEquals(Arrays.asList("ספר בראשית", "ספר שמות"), rowTitles());

        // Tapping an entry expands it, inserting its first child right after it.
        row(1).performClick();
        assertEquals(Arrays.asList("ספר בראשית", "ספר שמות", "ספר שמות א"), rowTitles());
        // Tapping the child jumps to it. waitFor lasts until the heading shows that book, and the
        // drawer closes.
        row(2).performClick();
        waitFor(() -> title().startsWith("ספר שמות"));
        assertTrue(viewer.getCurrentIndex() > 1);
        assertFalse(drawerOpen());
    }

    @Test
    public void searchListsSnippetsHighlightsAndTapJumps() throws Exception {
        // Opening with a search term makes the reader search right away and show the results in
        // the drawer.
        open("102", Constants.KEY_SEARCH_TERM, "עבודתו");
        waitFor(() -> header().equals("1 results"));
        assertTrue(drawerOpen());
        assertEquals(Arrays.asList("1. פרק א - בביאור כלל חובת האדם בעולמו"), rowTitles());
        // The reference letter after the hit stays out of the snippet.
        assertEquals("...בשביל האדם ובשביל עבודתו....", snippet(row(0)));

        // Tapping the result jumps to page index 2 and closes the drawer.
        row(0).performClick();
        waitFor(() -> viewer.getCurrentIndex() == 2);
        assertFalse(drawerOpen());
        // The search hit is highlighted on the page in this exact color, so more than 100 such
        // pixels must appear.
        waitFor(() -> pixels(draw(), 0xFFFFCC80) > 100);

        ((EditText) activity.findViewById(R.id.search_bar)).setText("הארץ");
        // A new query typed into the drawer's bar replaces the earlier result.
        activity.findViewById(R.id.search_btn).performClick();
        waitFor(() -> snippet(row(0)).contains("ואת הארץ (בראשית א, א), ללמדך"));
        assertEquals("1 results", header());
    }

    @Test
    public void bookmarksTabListsStoredBookmarksAndTapJumps() throws Exception {
        // A bookmark is set on page 1 and the viewer is then turned back to page 0, so the later
        // jump can be seen.
        open("101", null, null);
        swipe(true);
        select(viewer.getHeight() / 2);
        activity.findViewById(R.id.bookmark).performClick();
        swipe(false);

        activity.findViewById(R.id.toc_button).performClick();
        activity.findViewById(R.id.bookmark_btn).performClick();
        // The bookmarks button changes the drawer header to the bookmarks string.
        assertEquals(app.getString(R.string.bookmarks), header());
        // The word pressed is in Rashi's stream, which the heading names.
        assertEquals(Arrays.asList("ספר בראשית א (רש\"י)"), rowTitles());
        // Tapping the bookmark jumps back to page index 1 and closes the drawer.
        row(0).performClick();
        waitFor(() -> viewer.getCurrentIndex() == 1);
        assertFalse(drawerOpen());

        // A bookmark before more than 70 characters with no space (an address) keeps the 70.
        String address = "www.example.org/" + "sefarim/".repeat(8);
        // A minimal one-paragraph book; its text begins with "ראו " and then the address.
        String xml = "<sefer><meta><title>ת</title><template>1COL</template><heading>{h}</heading>"
                + "<css>.p { fontSize:12; }</css></meta><body><p>ראו " + address + "</p></body></sefer>";
        Sefer sefer = TestSupport.sefer(xml);
        // The document's ID is set to match the docID of the decoration row inserted below.
        sefer.getDocument().ID = 9901;
        ContentValues bookmark = new ContentValues();
        // Each column is put as a string; start 4 falls right after "ראו ", where the address
        // begins.
        for (String[] column : new String[][] {{"docID", "9901"}, {"stream", "0"}, {"start", "4"}, {"end", "8"}, {"type", "3"}, {"color", "0"}}) {
            bookmark.put(column[0], column[1]);
        }
        AnnotationDB.getDatabase(app).getWritableDatabase().insert("decorations", null, bookmark);
        // The snippet is "..." + "ראו " + the first 70 characters of the address + "...".
        assertEquals("...ראו " + address.substring(0, 70) + "...", new BookmarkProvider(app).getBookmarksForSefer(sefer).get(0).getSnippet().toString());
    }

    @Test
    public void decorationsAreSavedDrawnAndBackAfterReopening() throws Exception {
        open("102", null, null);
        // One page y position and one button for each of the four decorations, applied in pairs.
        int[] lines = {180, 207, 234, 261};
        int[] buttons = {R.id.highlight, R.id.underline, R.id.note, R.id.bookmark};
        for (int i = 0; i < lines.length; i++) {
            select(lines[i]);
            activity.findViewById(buttons[i]).performClick();
            // The note button opens a dialog for the note's text, which is typed in and confirmed.
            if (buttons[i] == R.id.note) {
                AlertDialog noteDialog = (AlertDialog) ShadowDialog.getLatestDialog();
                ((EditText) shadowOf(noteDialog).getView()).setText("עיין שם");
                noteDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }

        // Rows are sorted by type; the test expects the note's row to be third, at position 2,
        // holding the typed text.
        Cursor saved = AnnotationDB.getDatabase(app).getReadableDatabase().rawQuery(
                "SELECT type, text FROM decorations WHERE docID = ? ORDER BY type", new String[] {"102"});
        assertEquals(4, saved.getCount());
        saved.moveToPosition(2);
        assertEquals("עיין שם", saved.getString(1));
        saved.close();

        // The reader is closed and opened again, so the decorations drawn next must come back from
        // the database.
        activity.finish();
        open("102", null, null);
        Bitmap page = draw();
        // Each decoration's color must cover more than 20 pixels exactly.
        for (int color : new int[] {0xFFFFF176, 0xFFC62828, 0xFFC5E1A5, 0xFFB3E5FC}) {
            assertTrue(pixels(page, color) > 20);
        }
        // A long press on the note's line shows the stored note text.
        longPress(viewer.getWidth() / 2, lines[2]);
        assertEquals("עיין שם", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void sourceTapShowsPreviewOrDownloadAndOpenLandsAtSource() throws Exception {
        // The catalog is loaded first, since the source dialogs below look books up in it.
        CatalogManager.getInstance().loadCatalog(library -> { });
        waitFor(() -> CatalogManager.getInstance().getCatalog() != null);
        open("102", null, null);
        // Two forward swipes reach page index 2, the third page.
        swipe(true);
        swipe(true);

        // Page 3 of the book: a reference to a local book, then a footnote source.
        List<Dialog> sources = tapEveryLine();
        // Two lines on this page open a source dialog: the local reference first, then the
        // footnote.
        assertEquals(2, sources.size());
        SourceDialog footnote = (SourceDialog) sources.get(1);
        // For the footnote source, the preview is visible and holds one image.
        assertEquals(View.VISIBLE, footnote.findViewById(R.id.source_layout).getVisibility());
        assertEquals(1, ((ViewGroup) footnote.findViewById(R.id.image_view_holder)).getChildCount());
        // Open starts the reader for book 101 at the source's position.
        footnote.findViewById(R.id.open_source).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("101", opened.getStringExtra(Constants.BOOK_ID));
        assertEquals("0.1.2.1.0", opened.getStringExtra(Constants.SEFER_SOURCE_POSITION));

        // A reference to a book that is not local offers its download, then shows the preview.
        for (Dialog dialog : sources) {
            dialog.dismiss();
        }
        swipe(true);
        sources = tapEveryLine();
        SourceDialog psalms = (SourceDialog) sources.get(0);
        // The referenced book is not local, so the dialog offers a download and hides the preview.
        assertEquals(app.getString(R.string.download_source_message), ((TextView) psalms.findViewById(R.id.source_message)).getText().toString());
        assertEquals(View.GONE, psalms.findViewById(R.id.source_layout).getVisibility());
        // After the download finishes, the same dialog shows the preview with one image.
        psalms.findViewById(R.id.download_source).performClick();
        waitFor(() -> psalms.findViewById(R.id.source_layout).getVisibility() == View.VISIBLE);
        assertEquals(1, ((ViewGroup) psalms.findViewById(R.id.image_view_holder)).getChildCount());
        // A book with no place in the sources table has no link.
        assertEquals("No Source Link Available", ((TextView) sources.get(1).findViewById(R.id.source_message)).getText().toString());

        // Open starts the reader at the source's position.
        SeferActivity source = Robolectric.buildActivity(SeferActivity.class, opened).setup().get();
        // The fields now point at the new reader, so title() and the viewer checks read it.
        activity = source;
        viewer = viewerOf(source);
        // The source position puts the reader past its first page.
        waitFor(() -> viewer.getCurrentIndex() > 0);
        assertEquals(View.VISIBLE, source.findViewById(R.id.back_to_book).getVisibility());
        assertTrue(title().startsWith("ספר בראשית"));
    }

    // --- helpers ---

    private void open(String bookId, String key, String value) throws Exception {
        // The book id is always set; the optional key and value add one more extra.
        Intent intent = new Intent(app, SeferActivity.class).putExtra(Constants.BOOK_ID, bookId);
        if (key != null) {
            intent.putExtra(key, value);
        }
        // setup() runs the reader through create, start and resume.
        activity = Robolectric.buildActivity(SeferActivity.class, intent).setup().get();
        viewer = viewerOf(activity);
        // The text pointer is set once the first page has been laid out.
        waitFor(() -> viewer.getCurrentTextPointer() != null);
    }

    private static SinglePageDocumentViewer viewerOf(SeferActivity activity) {
        // The page viewer is the first child of the viewer container.
        return (SinglePageDocumentViewer) ((FrameLayout) activity.findViewById(R.id.viewer_container)).getChildAt(0);
    }

    private void download(List<String> ids) throws Exception {
        // The catalog must be loaded before its books can be looked up by id.
        CatalogManager catalog = CatalogManager.getInstance();
        catalog.loadCatalog(library -> { });
        waitFor(() -> catalog.getCatalog() != null);
        // As the download tab does, the library is read first: that installs the book database.
        new BookDataSource(app).getAllBooks();
        List<String> done = new ArrayList<>();
        for (String id : ids) {
            // Each download's completion callback adds its id; the wait lasts until every id has
            // reported.
            catalog.downloadBook(catalog.getBook(id), app, () -> done.add(id));
        }
        waitFor(() -> done.size() == ids.size());
    }

    /** The lines of the first page's title bar, with the book's title replaced when one is given. */
    private List<String> titleBar(String bookId, String title) {
        // A new provider is used on each call, so the book is read again from its stored text.
        Sefer sefer = new SeferProvider(app).getSefer(bookId);
        FlowDocument document = (FlowDocument) sefer.getDocument();
        // Replacing the title also means building the template again, so that the title bar uses
        // the new title.
        if (title != null) {
            document.metadata.put("title", title);
            document.setTemplate(new SeferTemplate(app, sefer));
        }
        FlowDocumentPaginator paginator = new FlowDocumentPaginator();
        paginator.setDocument(document);
        List<String> lines = new ArrayList<>();
        // Only images of the title stream count. Each laid-out line adds the text of its
        // paragraph, one entry per line.
        for (StreamImage image : paginator.pageAtIndex(0).getImages()) {
            for (TextLine line : "title".equals(image.start.getStream().getStreamID()) ? image.getLines() : new ArrayList<TextLine>()) {
                lines.add(line.getParagraph().getText());
            }
        }
        return lines;
    }

    /**
     * For each book, a new provider loads it, its template class is compared (the id is the
     * failure message), and the first page must lay out with at least one image.
     */
    private void assertTemplates(Map<String, Class<?>> expected) {
        for (Map.Entry<String, Class<?>> book : expected.entrySet()) {
            Sefer sefer = new SeferProvider(app).getSefer(book.getKey());
            FlowDocument document = (FlowDocument) sefer.getDocument();
            assertEquals(book.getKey(), book.getValue(), document.getTemplate().getClass());
            FlowDocumentPaginator paginator = new FlowDocumentPaginator();
            paginator.setDocument(document);
            assertFalse(book.getKey(), paginator.pageAtIndex(0).getImages().isEmpty());
        }
    }

    /**
     * Lays out every page of the book at the given size: each paragraph of its streams is on them
     * whole, in lines that together hold all its characters, and no line's box meets another's on
     * the same page.
     */
    private void assertAllLinesApart(String bookId, FlowDocumentPaginator paginator, float width, float height) {
        // Each part of this helper has its own check. The page boxes must not overlap, and the
        // character totals of each paragraph must add up.
        paginator.setSize(width, height);
        FlowDocument document = (FlowDocument) new SeferProvider(app).getSefer(bookId).getDocument();
        paginator.setDocument(document);
        List<Stream> streams = new ArrayList<>();
        // Only the named streams the book actually has are checked; other streams, such as the
        // title, are skipped.
        for (String name : Arrays.asList("body", "pirush", "pirush2")) {
            if (document.getStreamByName(name) != null) {
                streams.add(document.getStreamByName(name));
            }
        }
        Map<Paragraph, Integer> shown = new HashMap<>();
        PageImage page;
        // Pages are laid out one by one until pageAtIndex returns null.
        for (int index = 0; (page = paginator.pageAtIndex(index)) != null; index++) {
            List<RectF> boxes = new ArrayList<>();
            for (StreamImage image : page.getImages()) {
                for (TextLine line : streams.contains(image.start.getStream()) ? image.getLines() : new ArrayList<TextLine>()) {
                    float left = image.x + line.x;
                    float baseline = image.y + line.y;
                    // Each line's box runs from baseline plus ascent to baseline plus descent. It
                    // is shrunk by one pixel on every side, so boxes that only share an edge are
                    // not counted as overlapping.
                    RectF box = new RectF(left + 1, baseline + line.getAscent() + 1, left + line.getWidth() - 1, baseline + line.getDescent() - 1);
                    for (RectF other : boxes) {
                        assertFalse(bookId + " page " + index + ": " + box + " on " + other, RectF.intersects(box, other));
                    }
                    boxes.add(box);
                    // Adds each line's length to its paragraph's total; a paragraph split over
                    // several lines or pages is summed.
                    shown.merge(line.getParagraph(), line.getLength(), Integer::sum);
                }
            }
        }
        for (Stream stream : streams) {
            for (Paragraph paragraph : stream.getBlocks()) {
                // Each paragraph's total must equal its length; a 50-character paragraph laid out
                // as 30 + 20 passes, but lost or repeated lines fail.
                assertEquals(bookId + " " + paragraph.getText(), paragraph.getLength(), (int) shown.getOrDefault(paragraph, 0));
            }
        }
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.sefer_title)).getText().toString();
    }

    private String header() {
        return ((TextView) activity.findViewById(R.id.header)).getText().toString();
    }

    /** Lets the drawer's slide play (it moves as the screen is drawn), then tells whether it is open. */
    private boolean drawerOpen() {
        // Twenty steps of 50 ms advance the looper by one second in all, and the screen is drawn
        // after each step.
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(activity.findViewById(R.id.sefer_drawer));
    }

    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Position counts the list's attached children, not adapter positions.
        return ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(position);
    }

    private List<String> rowTitles() {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        // Only attached rows are read, that is, the ones laid out in the drawer.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.toc_title)).getText().toString());
        }
        return titles;
    }

    private static String snippet(View row) {
        return ((TextView) row.findViewById(R.id.toc_snippet)).getText().toString();
    }

    private Bitmap draw() {
        // Renders the viewer at its current size into a new ARGB bitmap.
        Bitmap bitmap = Bitmap.createBitmap(viewer.getWidth(), viewer.getHeight(), Bitmap.Config.ARGB_8888);
        viewer.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Dark (text) pixels from column fromX to toX, below the page's title bar. */
    private static int ink(Bitmap bitmap, int fromX, int toX) {
        // A pixel counts as dark when its red channel is under 100. For example, 0xFF505050 has
        // red 80 and is counted. Rows above y = 40 are skipped.
        int count = 0;
        for (int x = fromX; x < toX; x++) {
            for (int y = 40; y < bitmap.getHeight(); y++) {
                if ((bitmap.getPixel(x, y) >> 16 & 0xFF) < 100) {
                    count++;
                }
            }
        }
        return count;
    }

    private static int pixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only exact ARGB matches count, so blended edge pixels are left out.
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Drags a finger across the page (a right-to-left book turns forward to the right) and lets the turn play. */
    private void swipe(boolean forward) {
        // the page is on screen before a finger can touch it
        draw();
        // Forward runs from 20 px off the left edge to 20 px off the right; for a width of 360
        // that is 20 to 340, and back is the reverse.
        int from = forward ? 20 : viewer.getWidth() - 20;
        int to = viewer.getWidth() - from;
        int y = viewer.getHeight() / 2;
        // Moves the clock a second ahead, so this gesture starts after any earlier one.
        clock += 1000;
        touch(MotionEvent.ACTION_DOWN, from, y, clock);
        touch(MotionEvent.ACTION_MOVE, (from + to) / 2, y, clock + 50);
        touch(MotionEvent.ACTION_MOVE, to, y, clock + 100);
        touch(MotionEvent.ACTION_UP, to, y, clock + 150);
        // The viewer moves the turn on as it draws, so repeated drawing lets it finish.
        for (int i = 0; i < 30; i++) {
            draw();
        }
    }

    /**
     * DOWN and UP 50 ms apart, well short of a long press.
     */
    private void tap(int x, int y) {
        clock += 1000;
        touch(MotionEvent.ACTION_DOWN, x, y, clock);
        touch(MotionEvent.ACTION_UP, x, y, clock + 50);
    }

    /**
     * Idles the looper first, then holds the finger down for one second of looper time, longer
     * than the platform's long-press timeout, before lifting it.
     */
    private void longPress(int x, int y) {
        shadowOf(Looper.getMainLooper()).idle();
        long time = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, x, y, SystemClock.uptimeMillis());
    }

    /** Long-presses the word in the middle of a line; the selection bar shows over the page, which keeps its size. */
    private void select(int y) {
        // The height is kept to check that showing the selection bar does not resize the viewer.
        int height = viewer.getHeight();
        longPress(viewer.getWidth() / 2, y);
        assertNotNull(viewer.getSelection());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selection_bar).getVisibility());
        assertEquals(height, viewer.getHeight());
    }

    /** Taps across each line of the page; returns the source dialogs that opened, top to bottom. */
    private List<Dialog> tapEveryLine() {
        List<Dialog> opened = new ArrayList<>();
        // Taps a grid 40 px in from the edges, with rows 9 px apart and columns 15 px apart. When
        // a tap opens a new dialog, y also gains 18, so the next row checked is 27 px lower and
        // the same line is not opened twice.
        for (int y = 40; y < viewer.getHeight(); y += 9) {
            for (int x = 40; x < viewer.getWidth() - 40; x += 15) {
                Dialog before = ShadowDialog.getLatestDialog();
                tap(x, y);
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest != before) {
                    opened.add(latest);
                    y += 18;
                    break;
                }
            }
        }
        return opened;
    }

    private void touch(int action, int x, int y, long time) {
        // Down time and event time are both set to the given time; the event is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        viewer.dispatchTouchEvent(event);
        event.recycle();
    }
}
