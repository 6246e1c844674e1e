/*
 * Attaches helper views to an SDK login web view: a thin horizontal progress bar, a no-network
 * view whose button opens the system settings, and a timeout view whose button retries.
 * setupWebView applies all three, and each setup method can also be called on its own.
 */
package com.baidu.inote.account.c;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.baidu.inote.account.R;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.utils.L;
import com.baidu.sapi2.utils.SapiUtils;

public class LoginWebViewHelper {

    public static void setupWebView(Context context, SapiWebView webView) {
        setupProgressBar(context, webView);
        setupNetworkUnavailableView(context, webView);
        setupLoadingTimeoutView(context, webView);
    }

    public static void setupNetworkUnavailableView(final Context context, final SapiWebView webView) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the SDK web view decides where it is placed once it is handed
        // over by setNoNetworkView.
        View networkView = inflater.inflate(R.layout.layout_sapi_network_unavailable, null);
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when the given
                // context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            }
        };
        networkView.findViewById(R.id.btn_network_settings).setOnClickListener(buttonListener);
        webView.setNoNetworkView(networkView);
    }

    public static void setupLoadingTimeoutView(final Context context, final SapiWebView webView) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View loadingTimeoutView = inflater.inflate(R.layout.layout_sapi_loading_timeout, null);
        loadingTimeoutView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted to the web view's queue, so hiding the view and reloading run after the
                // click handler returns.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // INVISIBLE hides the timeout view but keeps its layout space while the
                        // page reloads.
                        loadingTimeoutView.setVisibility(View.INVISIBLE);
                        webView.reload();
                    }
                });
            }
        });
        webView.setTimeoutView(loadingTimeoutView);
    }

    public static void setupProgressBar(Context context, SapiWebView sapiWebView) {
        try {
            // Progress bar
            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            // Full width and 2dp tall (converted to pixels for this device), placed at the
            // top-left (0, 0) of the web view's AbsoluteLayout.
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, SapiUtils.dip2px(context, 2.0F), 0, 0);
            progressBar.setLayoutParams(layoutParams);
            sapiWebView.setProgressBar(progressBar);
        } catch (Throwable t) {
            // Any Throwable is logged, and the web view is left without a custom progress bar.
            L.e(t);
        }
    }
}
