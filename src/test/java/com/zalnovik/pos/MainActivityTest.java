/*
 * Robolectric tests that start MainActivity and check what its Capacitor bridge sets up: the
 * ThermalPrinter plugin, the loaded page and the WebView settings. They also check the error
 * dialogs for a failed bridge start and for a crash on a worker thread, and that crashes on the
 * main thread are passed on to the handler that was there before. Each test that needs a working
 * bridge calls installWebView before building the activity. Both dialog tests finish through
 * closeAndCheckFinished.
 */
package com.zalnovik.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The device's installed WebView, which the bridge checks before it starts. */
    static void installWebView() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.0.0";
        // ShadowWebView returns this package from WebView.getCurrentWebViewPackage, which is how
        // the WebView check finds an installed provider under Robolectric.
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    @Test
    public void startRegistersThePluginAndSetsUpTheWebView() {
        installWebView();
        // setup() drives the activity through create, start, resume and visible, so the bridge is
        // fully built before anything is asserted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.getBridge().getPlugin("ThermalPrinter"));
        WebView webView = activity.getBridge().getWebView();
        // The shadow records each loadUrl, so this shows the bridge loaded its local start
        // address.
        assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getDatabaseEnabled());
        assertTrue(settings.getAllowFileAccess());
        assertTrue(settings.getAllowContentAccess());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
    }

    @Test
    public void bridgeFailureShowsTheCompatibilityDialog() {
        // With no WebView package the bridge cannot start, and the activity shows a dialog instead
        // of crashing.
        ShadowWebView.setCurrentWebViewPackage(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lỗi tương thích hệ thống", shadowOf(dialog).getTitle().toString());
        // Only the prefix is fixed; the rest is the failure's own message, which depends on what
        // went wrong.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Không thể khởi động Bridge: "));
        closeAndCheckFinished(activity, dialog);
    }

    @Test
    public void uncaughtExceptionOnAWorkerThreadShowsTheCrashDialog() throws Exception {
        installWebView();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Only a thread other than the main one should lead to the crash dialog.
        Thread worker = new Thread(() -> { throw new IllegalStateException("printer gone"); });
        worker.start();
        worker.join();
        // join() makes sure the uncaught handler has run. The dialog is raised through the main
        // looper, so the looper is idled only after that.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lỗi khởi chạy", shadowOf(dialog).getTitle().toString());
        // The message is the exception's simple class name, a colon and its message.
        assertEquals("IllegalStateException: printer gone", shadowOf(dialog).getMessage().toString());
        closeAndCheckFinished(activity, dialog);
    }

    @Test
    public void uncaughtExceptionOnTheMainThreadGoesToThePlatformHandler() {
        List<Throwable> platformCrashes = new ArrayList<>();
        // This is installed before the activity is built, so the handler that the activity
        // installs finds it as the earlier default.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> platformCrashes.add(throwable));
        installWebView();
        Robolectric.buildActivity(MainActivity.class).setup();

        IllegalStateException crash = new IllegalStateException("looper stopped");
        // This calls the activity's handler directly, naming the main thread as the source.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);

        // Exceptions compare by identity, so this proves the same single crash was forwarded and
        // no dialog path swallowed it.
        assertEquals(List.of(crash), platformCrashes);
    }

    private static void closeAndCheckFinished(MainActivity activity, AlertDialog dialog) {
        assertEquals("Đóng", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
