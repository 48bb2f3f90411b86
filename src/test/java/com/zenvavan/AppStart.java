/*
 * Starts the ClothServiceStub and PaymentGatewayStub servers on free loopback ports and publishes
 * their URLs as system properties. It then drives the app from SplashScreen into MainActivity
 * under Robolectric, with native graphics so that drawing produces real pixels. Once the services
 * list has filled, it renders MainActivity's window into a PNG in the build directory and prints
 * each group and child that the list shows. Both servers are stopped in the finally block whatever
 * the outcome.
 */
package com.zenvavan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zenvavan.constant.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import clothservice.ClothServiceStub;
import gateway.PaymentGatewayStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part of starting the app, as Android would, against the two
 * stand-ins on loopback, and writes a screenshot of the first screen. Not part of the normal test
 * run (the pom's surefire excludes it); run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets each server take any free port, so the URLs are only known after start. The
        // properties must therefore be set here, before any activity is built.
        ClothServiceStub clothService = ClothServiceStub.start(0);
        PaymentGatewayStub gateway = PaymentGatewayStub.start(0);
        try {
            System.setProperty("clothservice.url", clothService.baseUrl());
            System.setProperty("clothservice.aboutUs", clothService.aboutUsUrl());
            System.setProperty("gateway.tokens", gateway.tokensUrl());
            System.setProperty("gateway.orders", gateway.ordersUrl());

            // SplashScreen, then its 2 s timer
            Robolectric.buildActivity(SplashScreen.class).setup();
            // The main looper is paused, so advancing its clock by 2 s is what fires the splash's
            // delayed work. Without it no next activity would ever be recorded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            // Robolectric records started intents instead of launching them. The test takes the
            // intent off the application and builds MainActivity with it by hand.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("SplashScreen started nothing", next);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

            // the services list comes from the stand-in through a real AsyncTask thread
            long deadline = System.currentTimeMillis() + 10000;
            ExpandableListAdapter adapter = null;
            // The list is filled off the main thread, so each pass sleeps 50 ms for that work and
            // then idles the main looper so its result callback runs. The loop ends once the
            // adapter has at least one group, or fails 10 s after it began.
            while (adapter == null || adapter.getGroupCount() == 0) {
                if (System.currentTimeMillis() > deadline) {
                    fail("no services shown within 10 s");
                }
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                // Read from a static that stays null until the screen has created the list, hence
                // the null check.
                ExpandableListView list = GlobalVariable.expandableListView;
                adapter = list == null ? null : list.getExpandableListAdapter();
            }

            View decor = main.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and drawing the whole decor view
            // captures everything in the window.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(buildDir(), "app-start.png");
            OutputStream out = new FileOutputStream(png);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }

            System.out.println("Screenshot: " + png.getAbsolutePath());
            System.out.println("Services shown on " + main.getClass().getSimpleName() + ":");
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                System.out.println("  " + adapter.getGroup(g));
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    // A child's text is split on "ï". The first part prints as the name and a
                    // second part, if there is one, is printed after a pound sign. A child with no
                    // separator prints alone.
                    String[] item = String.valueOf(adapter.getChild(g, c)).split("ï");
                    System.out.println("    " + item[0] + (item.length > 1 ? "  £" + item[1] : ""));
                }
            }
        } finally {
            // The gateway is stopped before the cloth service, the reverse of the order they were
            // started.
            gateway.stop();
            clothService.stop();
        }
    }

    /** The build directory: where the build put the gateway's key store (target/ by default). */
    private static File buildDir() {
        // With no trust store property the result is "target" relative to the working directory.
        // Otherwise it is the absolute parent directory of the trust store file, for example
        // /x/build for /x/build/keys.jks.
        String store = System.getProperty("javax.net.ssl.trustStore");
        return store == null ? new File("target") : new File(store).getAbsoluteFile().getParentFile();
    }
}
