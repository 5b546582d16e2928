/*
 * Starts a StubServer from stubs/services.json, points the lorvito system properties at its base
 * URL, builds MainActivity under Robolectric, and polls the main looper every 50 ms for up to 30 s
 * until the service tab's results are non-empty, contain no CHECKING entry and it is not
 * refreshing. It then prints the visible texts and button labels of the decor view and tries to
 * draw it to target/screen.png, and the finally block closes the server even if a step throws.
 */
package stubs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvito.chat.MainActivity;
import com.lorvito.chat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.chat.ui.HealthStatus;
import service.ChatFragment;

import static org.robolectric.Shadows.shadowOf;

/**
 * START, not a test: starts the stubs server (services config, health answers, mobile-auth API), points the app's
 * settings at it, launches MainActivity under Robolectric, waits for the service tab's first health check, prints
 * what the screen shows and writes target/screen.png. Run it with
 * {@code mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w390dp-h844dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start(Paths.get("stubs/services.json"));
        try {
            System.setProperty("lorvito.servicesConfigUrl", server.baseUrl() + "/services.json");
            System.setProperty("lorvito.mobileAuthOrigin", server.baseUrl());
            AndroidKeyStoreProvider.register();
            System.out.println("stubs server: " + server.baseUrl());

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ChatFragment serviceTab = null;
            long deadline = System.currentTimeMillis() + 30_000;
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                serviceTab = (ChatFragment) activity.findFragmentForTab(R.id.tab_service);
                if (serviceTab != null && firstCheckDone(serviceTab)) {
                    break;
                }
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(serviceTab != null && firstCheckDone(serviceTab)
                    ? "first health check finished: " + serviceTab.healthResults
                    : "first health check still running after 30 s");

            View decor = activity.getWindow().getDecorView();
            System.out.println("---- screen (" + decor.getWidth() + "x" + decor.getHeight() + " px) ----");
            printTexts(decor, activity.getResources());
            System.out.println("----");
            writePng(decor, new File("target/screen.png"));
        } finally {
            server.close();
        }
    }

    private static boolean firstCheckDone(ChatFragment serviceTab) {
        Map<?, ?> results = serviceTab.healthResults;
        synchronized (results) {
            return !serviceTab.refreshing && !results.isEmpty() && !results.containsValue(HealthStatus.CHECKING);
        }
    }

    /**
     * Every text on the screen with its view id, in drawing order, and the labels of buttons without text (the page
     * off screen is left out).
     */
    private static void printTexts(View view, Resources resources) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = idName(view, resources);
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(id + ": " + ((TextView) view).getText());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            System.out.println(id + " (button" + (view.isActivated() ? ", selected" : "") + "): "
                    + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), resources);
            }
        }
    }

    /** The id's resource name; ids made at run time (no package byte) have none. */
    private static String idName(View view, Resources resources) {
        int id = view.getId();
        return id == View.NO_ID ? "(no id)" : (id >>> 24) == 0 ? "#" + id : resources.getResourceEntryName(id);
    }

    private static void writePng(View decor, File file) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("no PNG: " + e);
        }
    }
}
