// Stand-in for com.google.android.gms.cast.framework.media.widget.MiniControllerFragment
// (play-services-cast-framework, not served by Maven Central): a strip with the title of the media
// cast and a play/pause button; a tap on the title opens the options' expanded controller.
// It shows only while a Cast session has a media.
package com.google.android.gms.cast.framework.media.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Unlike the library's mini controller, it shows no thumbnail, subtitle or progress bar, and it
 * takes no layout attributes to choose its buttons.
 */
public class MiniControllerFragment extends Fragment {
    private LinearLayout root;
    private TextView title;
    private Button playPause;
    private RemoteMediaClient client;

    private final RemoteMediaClient.Callback mediaCallback = new RemoteMediaClient.Callback() {
        @Override public void onStatusUpdated() { refresh(); }

        @Override public void onMetadataUpdated() { refresh(); }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new LinearLayout(inflater.getContext());
        title = new TextView(inflater.getContext());
        playPause = new Button(inflater.getContext());
        title.setOnClickListener(v -> openExpandedController());
        playPause.setOnClickListener(v -> { if (client != null) client.togglePlayback(); });
        root.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(playPause);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        CastContext cast = CastContext.getSharedInstance();
        CastSession session = cast == null ? null : cast.getSessionManager().getCurrentCastSession();
        // The client is fetched only here and no session listener is added, so a session that
        // starts while the fragment is resumed stays hidden until the next onResume; the library
        // follows session changes.
        client = session == null ? null : session.getRemoteMediaClient();
        if (client != null) client.registerCallback(mediaCallback);
        refresh();
    }

    @Override
    public void onPause() {
        if (client != null) client.unregisterCallback(mediaCallback);
        super.onPause();
    }

    private void refresh() {
        MediaInfo info = client == null ? null : client.getMediaInfo();
        root.setVisibility(info == null ? View.GONE : View.VISIBLE);
        if (info == null) return;
        MediaMetadata metadata = info.getMetadata();
        title.setText(metadata == null ? "" : metadata.getString(MediaMetadata.KEY_TITLE));
        playPause.setText(client.isPlaying() ? "Pause" : "Play");
    }

    private void openExpandedController() {
        CastContext cast = CastContext.getSharedInstance();
        CastMediaOptions options = cast == null ? null : cast.getCastOptions().getCastMediaOptions();
        if (options == null || options.getExpandedControllerActivityClassName() == null) return;
        Intent intent = new Intent().setClassName(requireContext(), options.getExpandedControllerActivityClassName());
        startActivity(intent);
    }
}
