package app.util;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Custom Span for links that calls the
 * onLinkClick method of the LinkClickListener
 */
public class ClickableLinkSpan extends ClickableSpan {

    public String text;
    public LinkClickListener listener;

    /**
     * text is handed back unchanged on click; replaceLinks passes the span's URL here.
     */
    public ClickableLinkSpan(String text, LinkClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener the click does nothing.
        if (listener != null) {
            listener.onLinkClick(text);
        }
    }

    /**
     * Listener for the click on the link
     */
    public interface LinkClickListener {

        void onLinkClick(String link);
    }

}
