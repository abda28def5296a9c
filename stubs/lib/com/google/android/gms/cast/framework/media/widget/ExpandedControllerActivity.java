// Stand-in for com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
// (play-services-cast-framework, not served by Maven Central): the full-screen controls of the media
// of the current Cast session: its title and subtitle, the background image the options' ImagePicker
// picks (kept as the image view's tag; nothing is downloaded) and a play/pause button that drives the
// session's RemoteMediaClient. It closes when there is no session or the session ends.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

/**
 * Unlike the library's expanded controller, which also shows a seek bar, more control buttons and
 * a Cast button, this screen has only the image view, the two texts and the button built in
 * onCreate.
 */
public class ExpandedControllerActivity extends AppCompatActivity {
    private TextView title;
    private TextView subtitle;
    private ImageView background;
    private Button playPause;
    private RemoteMediaClient client;

    private final RemoteMediaClient.Callback mediaCallback = new RemoteMediaClient.Callback() {
        @Override public void onStatusUpdated() { refresh(); }

        @Override public void onMetadataUpdated() { refresh(); }
    };

    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override public void onSessionStarting(CastSession s) {}
        @Override public void onSessionStarted(CastSession s, String id) {}
        @Override public void onSessionStartFailed(CastSession s, int e) {}
        @Override public void onSessionEnding(CastSession s) {}
        @Override public void onSessionEnded(CastSession s, int e) { finish(); }
        @Override public void onSessionResuming(CastSession s, String id) {}
        @Override public void onSessionResumed(CastSession s, boolean w) {}
        @Override public void onSessionResumeFailed(CastSession s, int e) {}
        @Override public void onSessionSuspended(CastSession s, int r) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (getSupportActionBar() == null) {
            Toolbar toolbar = new Toolbar(this);
            root.addView(toolbar);
            setSupportActionBar(toolbar);
        }
        background = new ImageView(this);
        title = new TextView(this);
        subtitle = new TextView(this);
        playPause = new Button(this);
        playPause.setOnClickListener(v -> { if (client != null) client.togglePlayback(); });
        root.addView(background);
        root.addView(title);
        root.addView(subtitle);
        root.addView(playPause);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CastContext cast = CastContext.getSharedInstance();
        CastSession session = cast == null ? null : cast.getSessionManager().getCurrentCastSession();
        client = session == null ? null : session.getRemoteMediaClient();
        if (client == null) {
            finish();
            return;
        }
        cast.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        client.registerCallback(mediaCallback);
        refresh();
    }

    @Override
    protected void onPause() {
        CastContext cast = CastContext.getSharedInstance();
        if (cast != null) cast.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        if (client != null) client.unregisterCallback(mediaCallback);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows an empty menu, while the library puts a Cast route button in it.
        return true;
    }

    private void refresh() {
        MediaInfo info = client == null ? null : client.getMediaInfo();
        if (info == null) {
            finish();
            return;
        }
        MediaMetadata metadata = info.getMetadata();
        title.setText(metadata == null ? "" : metadata.getString(MediaMetadata.KEY_TITLE));
        subtitle.setText(metadata == null ? "" : metadata.getString(MediaMetadata.KEY_SUBTITLE));
        CastMediaOptions options = CastContext.getSharedInstance().getCastOptions().getCastMediaOptions();
        ImagePicker picker = options == null || options.getImagePicker() == null ? new ImagePicker() : options.getImagePicker();
        WebImage image = picker.onPickImage(metadata, new ImageHints(ImagePicker.IMAGE_TYPE_EXPANDED_CONTROLLER_BACKGROUND, 0, 0));
        background.setTag(image == null ? null : image.getUrl());
        String action = client.isPlaying() || client.isBuffering() ? "Pause" : "Play";
        playPause.setText(action);
        playPause.setContentDescription(action);
    }
}
