/*
 * A panel that shows the signed-in user's cloud storage use as a progress bar and "used/total"
 * text. refreshQuota checks login and network, then asks the application's net disk client for the
 * quota. The callback either hides the panel on failure or fills it through showQuota.
 */
package com.baidu.inote.ui.user;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.account.AccountManager;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.baidu.inote.service.NetDiskCallback;
import com.baidu.inote.service.bean.QuotaInfo;

/**
 * 网盘容量的界面元素
 */
public class CloudDiskPanel extends RelativeLayout {
    /**
     * ButterKnife.bind in initView fills both fields, and it must run after the layout is
     * inflated.
     */
    @BindView(R.id.cloud_disk_percentage)
    ProgressBar cloudDiskPercentage;

    @BindView(R.id.cloud_text)
    TextView cloudText;

    public CloudDiskPanel(Context context) {
        this(context, null);
    }

    public CloudDiskPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cloud_disk_panel, this);
        ButterKnife.bind(this, this);
    }

    public void refreshQuota() {
        AccountManager am = AccountManager.getInstance(getContext());
        // A logged-out user hides the panel, while having no network returns early and leaves the
        // visibility as it was.
        if (!am.isLoggedIn()) {
            this.setVisibility(GONE);
            return;
        }
        boolean networkConnected = NetworkUtils.isNetworkConnected((Application) getContext().getApplicationContext());
        if (!networkConnected) {
            return;
        }
        NoteApplication noteApplication = (NoteApplication) NoteApplication.getInstance();
        // Shown before the query so it is visible while waiting; a failure hides it again.
        this.setVisibility(VISIBLE);
        noteApplication.getNetDiskClient().queryQuota(new NetDiskCallback<QuotaInfo>() {
            @Override
            public void onSuccess(QuotaInfo result) {
                CloudDiskPanel.this.setVisibility(VISIBLE);
                showQuota(result);
            }

            @Override
            public void onFailure(QuotaInfo errorResult, Throwable e) {
                CloudDiskPanel.this.setVisibility(GONE);
            }
        });
    }

    private void showQuota(QuotaInfo quotaInfo) {
        // Used over total, scaled to the bar's maximum, computed in double and then truncated to
        // int: used 512, quota 2048 and max 100 give 25.
        int quota = (int) (1.0 * quotaInfo.used / quotaInfo.quota * cloudDiskPercentage.getMax());
        // The animated setProgress overload exists only from API 24 (N); older devices set the
        // value without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cloudDiskPercentage.setProgress(quota, true);
        } else {
            cloudDiskPercentage.setProgress(quota);
        }
        String quotaText = StringUtils.formatSize(quotaInfo.used) + "/" + StringUtils.formatSize(quotaInfo.quota);
        cloudText.setText(quotaText);
    }
}
