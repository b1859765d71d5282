package app.core.main.base.shared.common.module.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.util.ClickableLinkSpan;

/**
 * Opens a tapped link of a text in the browser.
 */
public class LinkClickListener implements ClickableLinkSpan.LinkClickListener {

    public final Activity activity;

    public LinkClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLinkClick(String link) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
