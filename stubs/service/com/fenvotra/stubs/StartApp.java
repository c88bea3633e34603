/*
 * Start runner for the README's start command: it plays the host's part that Android plays on a
 * phone, and no more. It starts the stand-in BookService on 127.0.0.1, points the app's service
 * setting (fenvotra.service) at it, creates the manifest's content providers and starts its
 * launcher activity in Robolectric as Android would, lets its start-up finish, and writes a PNG
 * of the screen to target/splash.png.
 * It presses nothing. -Dhold=SECONDS keeps the service answering that long afterwards.
 *
 *   mvn -q test -Dtest=StartApp
 *   mvn -q test -Dtest=StartApp -Dflavor=dafYomi   (the Daf Yomi build)
 */
package com.fenvotra.stubs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = BookService.start(BookService.DEFAULT_PORT);
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("fenvotra.service", address);
        try (InputStream catalog = new URL(address + "catalog?version=7").openStream()) {
            System.out.println("Book service on " + address + ": catalog of " + catalog.readAllBytes().length + " bytes");
        }

        Context context = RuntimeEnvironment.getApplication();
        PackageInfo app = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : app.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/splash.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println(launcher.activityInfo.name + " started; its screen is in target/splash.png");

        Thread.sleep(1000L * Integer.getInteger("hold", 0));
        server.stop(0);
    }
}
