/*
 * Holds view ids in static fields for finding views.
 */
package app.base;

import com.welvelia.android.gen8.sfr.R;

public abstract class Ids {

    /**
     * A view id; Strings.episodesEmpty, of the same name, is a string id.
     */
    public static int episodesEmpty = R.id.episodes_empty;
    public static int episodesList = R.id.episodes_list;
    public static int episodesProgress = R.id.episodes_progress;
    public static int episodesTitle = R.id.episodes_title;
    public static int episodesToolbar = R.id.episodes_toolbar;
    public static int showEpisodeSynopsis = R.id.show_episode_synopsis;
}
