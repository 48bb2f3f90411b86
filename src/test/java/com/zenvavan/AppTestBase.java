package com.zenvavan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import clothservice.ClothServiceStub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvavan.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Starts the ClothService stand-in on loopback for each test, points APIFile at it, and offers the
 * waits and look-ups that the screen tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The customer seeded in stubs/clothservice/clothservice-data.json. */
    static final String EMAIL = "jane.doe@example.com";
    static final String PASSWORD = "Passw0rd!";

    protected ClothServiceStub server;

    /** Every activity a test launched; destroyed after it, as leaving the screen would. */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = ClothServiceStub.start(0);
        System.setProperty("clothservice.url", server.baseUrl());
        System.setProperty("clothservice.aboutUs", server.aboutUsUrl());
    }

    @After
    public void stopServer() {
        closeActivities();
        server.stop();
    }

    /** Destroys the launched activities, the latest first, so fragment singletons start clean. */
    protected void closeActivities() {
        for (ActivityController<?> controller : launched) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished or destroyed by the test itself
            }
        }
        launched.clear();
        idle();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The session that CustomerLogin_V1 leaves for the seeded customer, as LoginFragment stores it. */
    protected void loggedIn() {
        context().getSharedPreferences("Pref", Context.MODE_PRIVATE).edit()
                .putString("CustomerID", "1").putString("CustomerName", "Jane")
                .putString("CustomerToken", "t").putString("CartCount", "0").commit();
        Prefs.setPostalCode("SW1A 1AA", context());
        Prefs.setAreaCode(1, context());
        Prefs.setInviteCode("JANE10", context());
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(context(), type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(0, controller);
        idle();
        return controller.get();
    }

    /** Runs the main looper and lets the app's AsyncTasks finish until the condition holds (10 s). */
    protected void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the screen to update");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until an alert (not a progress dialog) shows and answers its message. */
    protected String waitForAlert() {
        waitFor(() -> alertMessage() != null);
        return alertMessage();
    }

    protected String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        View message = dialog.findViewById(android.R.id.message);
        return message instanceof TextView && !(dialog instanceof android.app.ProgressDialog)
                ? ((TextView) message).getText().toString() : null;
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity that the app started last, launched as Android would. */
    protected Activity followStartedActivity(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail("no activity was started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a request to the stand-in as the app does, to read its state back. */
    protected JsonObject post(String name, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/" + name).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return JsonParser.parseString(scanner.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }
}
