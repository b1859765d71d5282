/*
 * Wraps a loaded URL; hasData is true only when url is non-empty.
 */
package app.player.video;

import android.text.TextUtils;

public class ParsedInfo {
    public String url;

    public ParsedInfo(String url) {
        this.url = url;
    }

    public boolean isValid() {
        return false;
    }

    public boolean hasData() {
        return !TextUtils.isEmpty(url);
    }
}
