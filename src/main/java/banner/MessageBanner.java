/*
 * Holds a banner's fixed title, message, colour and start padding, and can show it on any
 * activity. Each show inflates a new view into the activity's content frame. The banner leaves on
 * a tap, reporting undo as true, or when its delayed timeout runs, reporting undo as false.
 */
package banner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletor.commonsettings.R;

/**
 * A bar with a title and a message at the bottom of the activity. A tap on it undoes; otherwise it
 * goes by itself after the given time.
 */
public class MessageBanner {
    private final CharSequence title;
    private final CharSequence message;
    private final int color;
    private final int paddingStart;

    public interface MessageBannerListener {
        void onMessageBannerDismissed(boolean undo);
    }

    private MessageBanner(CharSequence title, CharSequence message, int color, int paddingStart) {
        this.title = title;
        this.message = message;
        this.color = color;
        this.paddingStart = paddingStart;
    }

    public static MessageBanner create(CharSequence title, CharSequence message, int color, int paddingStart) {
        return new MessageBanner(title, message, color, paddingStart);
    }

    public void show(Activity activity, final MessageBannerListener listener, long durationMs) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final View view = LayoutInflater.from(activity).inflate(R.layout.message_banner, content, false);
        view.setBackgroundColor(color);
        // Only the start padding is replaced; top, end and bottom keep the layout's values, and
        // start follows right-to-left layouts.
        view.setPaddingRelative(paddingStart, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
        ((TextView) view.findViewById(R.id.message_banner_title)).setText(title);
        ((TextView) view.findViewById(R.id.message_banner_message)).setText(message);
        content.addView(view);

        final Runnable timeout = () -> dismiss(content, view, listener, false);
        view.setOnClickListener(v -> {
            // Cancel the pending timeout first, or it would fire later and report undo false after
            // the undo.
            view.removeCallbacks(timeout);
            dismiss(content, view, listener, true);
        });
        // Posted on the view itself, so the click handler's removeCallbacks on that view can
        // cancel it.
        view.postDelayed(timeout, durationMs);
    }

    private void dismiss(ViewGroup content, View view, MessageBannerListener listener, boolean undo) {
        content.removeView(view);
        // The listener is optional; with null, the banner is just removed.
        if (listener != null) {
            listener.onMessageBannerDismissed(undo);
        }
    }
}
