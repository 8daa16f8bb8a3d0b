package com.zalnovik.pos;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    private static final String TAG = "ZalnovikMainActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 1. Thiết lập trình bắt lỗi toàn cục để tránh App bị văng ngay lập tức
        Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Log.e(TAG, "Uncaught Exception on Android 5.1: ", throwable);
            // A main-thread crash has stopped the looper, so no dialog could show: the platform
            // handler ends the app as usual.
            if (thread == Looper.getMainLooper().getThread()) {
                platformHandler.uncaughtException(thread, throwable);
                return;
            }
            // A worker thread's crash leaves the UI thread running, so the dialog is posted to it.
            // If the dialog cannot be shown, the activity just finishes.
            runOnUiThread(() -> {
                try {
                    new AlertDialog.Builder(this)
                        .setTitle("Lỗi khởi chạy")
                        .setMessage(throwable.getClass().getSimpleName() + ": " + throwable.getMessage())
                        .setPositiveButton("Đóng", (dialog, which) -> finish())
                        .show();
                } catch (Exception e) {
                    // Fallback if dialog cannot be shown
                    finish();
                }
            });
        });

        // 2. Đăng ký plugin bắt lỗi riêng
        try {
            // This must be registered before super.onCreate, which builds the bridge. A failure is
            // only logged, so the app still starts without printing.
            registerPlugin(ThermalPrinterPlugin.class);
        } catch (Throwable t) {
            Log.e(TAG, "Failed to register ThermalPrinterPlugin", t);
        }

        // 3. Gọi super.onCreate() trong khối try-catch để chụp lại lỗi khởi tạo lớp cha
        try {
            super.onCreate(savedInstanceState);
        } catch (Throwable t) {
            Log.e(TAG, "Error in super.onCreate", t);
            new AlertDialog.Builder(this)
                .setTitle("Lỗi tương thích hệ thống")
                .setMessage("Không thể khởi động Bridge: " + t.getMessage())
                .setPositiveButton("Đóng", (dialog, which) -> finish())
                .show();
            // Returning skips the WebView setup below, because the bridge may not exist after a
            // failed start.
            return;
        }

        // 4. Thiết lập an toàn cho WebView
        try {
            if (this.bridge != null) {
                WebView webView = this.bridge.getWebView();
                if (webView != null) {
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    // Compatibility mode lets a secure page load some insecure subresources
                    // instead of blocking all of them.
                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    settings.setDomStorageEnabled(true);
                    settings.setDatabaseEnabled(true);
                    settings.setAllowFileAccess(true);
                    settings.setAllowContentAccess(true);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error setting up WebView settings", t);
        }
    }
}
