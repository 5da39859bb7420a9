package com.obleno;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stub server's record of requests, waiting while the main looper runs,
 * and forgetting the singletons that a JVM keeps from one test's application to the next.
 */
public final class TestSupport {

    private static final String STUB = "http://127.0.0.1";

    /** The requests the stub has answered since the last reset, one a line. */
    public static String stubRequests() {
        return get(STUB + "/__requests");
    }

    public static void resetStub() {
        get(STUB + "/__reset");
    }

    /** How often the stub has answered a request whose line contains text. */
    public static int stubCount(String text) {
        int count = 0;
        for (String line : stubRequests().split("\n")) {
            if (line.contains(text)) {
                count++;
            }
        }
        return count;
    }

    private static String get(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError("the stub server does not answer at " + url + " (start it: java stubs/StubServer.java)", e);
        }
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Forgets the SDK's singletons, so the next OblenoSDK.init starts anew on this test's application. */
    public static void resetSdk() {
        clearStatic(com.obleno.sdk.OblenoSDK.class, "mStaticInstance", "mStaticContext");
        clearStatic(com.obleno.sdk.Foreground.class, "mInstance");
        clearStatic(com.obleno.sdk.ZCSettings.class, "mInstance");
        clearStatic(com.obleno.sonar.OblenoSonar.class, "mInstance");
        com.obleno.sdk.OblenoCompanionView.companionBannerTimeout = 1200;
    }

    /** Sets a static field to null, so the next call builds the singleton anew. */
    public static void clearStatic(Class<?> type, String... fields) {
        try {
            for (String name : fields) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
