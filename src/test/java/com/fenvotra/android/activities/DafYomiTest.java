/*
 * Runs the Daf Yomi build from splash to reader against the book service. The first splash start
 * downloads book 408's row and file. A second start finds that book local and does not load the
 * catalog. The reader for 408 shows the tractates button, lists the tractates from the catalog,
 * and a tap on one that is not local downloads it, stores its row and starts a new reader for id
 * 421.
 */
package com.fenvotra.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.fenvotra.android.R;
import com.fenvotra.android.TestSupport;
import com.fenvotra.android.config.Constants;
import com.fenvotra.android.db.BookDataSource;
import com.fenvotra.android.db.DBOpenHelper;
import com.fenvotra.android.tools.CatalogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DafYomiTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startService();
        // SplashActivity reads this static field in onCreate, so it must be set before any splash
        // is built. tearDown puts back STANDARD for later tests in the same JVM.
        SplashActivity.flavor = Constants.DAF_YOMI;
        freshProcessState();
    }

    @After
    public void tearDown() {
        SplashActivity.flavor = Constants.STANDARD;
        freshProcessState();
    }

    /**
     * DBOpenHelper and CatalogManager keep their state for the process: the test starts from, and
     * leaves, the bundled database and an unloaded catalog.
     */
    private void freshProcessState() {
        TestSupport.freshProcess();
        // Clearing the catalog's library is what lets the assertion after the second start expect
        // getCatalog to be null.
        ReflectionHelpers.setField(CatalogManager.getInstance(), "library", null);
    }

    @Test
    public void splashDownloadsBrachosAndTheReaderOpensATractate() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Button start = splash.findViewById(R.id.start_button);
        // Start is enabled only once assetsLoaded has run. waitFor keeps the main looper turning
        // so the presenter's network callbacks can get there.
        TestSupport.waitFor(start::isEnabled);
        assertNotNull(new BookDataSource(splash).getBook("408"));
        assertTrue(new File(splash.getFilesDir(), "sefer_408.txt").length() > 0);

        // the next start: ברכות is local, so it is ready at once, and the catalog is not loaded
        ReflectionHelpers.setField(CatalogManager.getInstance(), "library", null);
        // The same process is reused, so the book downloaded above is in the database and on disk.
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(next.findViewById(R.id.start_button).isEnabled());
        assertNull(CatalogManager.getInstance().getCatalog());

        Intent intent = new Intent(splash, SeferActivity.class).putExtra(Constants.BOOK_ID, "408");
        SeferActivity reader = Robolectric.buildActivity(SeferActivity.class, intent).setup().get();
        View tractates = reader.findViewById(R.id.daf_yomi_button);
        assertEquals(View.VISIBLE, tractates.getVisibility());
        tractates.performClick();
        // loadDafYomi answers asynchronously, so the test waits for the dialog instead of reading
        // it at once.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> titles = Arrays.asList(shadowOf(list).getItems());
        // containsAll checks only that the three tractates are present, not their order or that
        // nothing else is listed.
        assertTrue(titles.containsAll(Arrays.asList("תלמוד בבלי ברכות", "תלמוד בבלי שבת", "תלמוד בבלי עירובין")));

        // שבת is not local: the tap downloads it, then opens it
        shadowOf(list).clickOnItem(titles.indexOf("תלמוד בבלי שבת"));
        // peek leaves the intent in place, so the next line can still take it.
        TestSupport.waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
        assertEquals("421", shadowOf(reader).getNextStartedActivity().getStringExtra(Constants.BOOK_ID));
        assertNotNull(new BookDataSource(reader).getBook("421"));
    }
}
