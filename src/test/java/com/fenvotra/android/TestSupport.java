package com.fenvotra.android;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.fenvotra.android.activities.TabActivity;
import com.fenvotra.android.db.DBOpenHelper;
import com.fenvotra.android.document.Sefer;
import com.fenvotra.android.document.SeferDocumentPullReader;
import com.fenvotra.stubs.BookService;
import com.squareup.picasso.PicassoProvider;
import com.veltadex.document.engine.data.AnnotationDB;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in book service, started once for the whole run with the app's
 * service setting pointed at it, and a wait that keeps the main looper turning.
 */
public final class TestSupport {

    private TestSupport() {}

    public static void startService() throws IOException {
        mainThreadCallbacks();
        if (System.getProperty("fenvotra.service") == null) {
            int port = BookService.start(0).getAddress().getPort();
            System.setProperty("fenvotra.service", "http://127.0.0.1:" + port + "/");
        }
    }

    /**
     * On a device Retrofit delivers its callbacks on the main looper, where the app's presenters
     * touch views; it chooses that when its Platform class loads on Android's VM. Loading the class
     * under that VM name gives the tests the device's threads (else the callbacks run on OkHttp's
     * threads and views throw CalledFromWrongThreadException at random).
     */
    private static void mainThreadCallbacks() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * What a new process of the app starts with: Picasso's provider, which Android creates from the
     * manifest, and no book or annotation database yet (both are process-wide singletons that keep
     * the first context they were given). Called before and after each test that opens them.
     */
    public static void freshProcess() {
        for (Class<?> helper : Arrays.asList(DBOpenHelper.class, AnnotationDB.class)) {
            SQLiteOpenHelper instance = ReflectionHelpers.getStaticField(helper, "instance");
            if (instance != null) {
                instance.close();
            }
            ReflectionHelpers.setStaticField(helper, "instance", null);
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Each test as a new start of the app: a fresh process before and after it, and the book service up. */
    public static class FreshApp extends ExternalResource {
        @Override
        protected void before() throws IOException {
            freshProcess();
            startService();
        }

        @Override
        protected void after() {
            freshProcess();
        }
    }

    /** The tabs as Start opens them, with the given tab's button pressed. */
    public static TabActivity openTab(int tabButton) {
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        activity.findViewById(tabButton).performClick();
        return activity;
    }

    /** A book read from its stored text, as the reader reads a book's file. */
    public static Sefer sefer(String text) {
        return new Sefer(new SeferDocumentPullReader(RuntimeEnvironment.getApplication()).readDocument(stream(text)));
    }

    /** A book file's text as the stream that the readers take. */
    public static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
