package app.repository;

import app.content.ContentQuery;
import app.content.SortOrder;
import app.content.SortType;
import app.content.Universe;

import kotlin.coroutines.Continuation;

public interface ContentApi {
    Object getContentDetails(String contentId, Universe universe, boolean force, Continuation continuation);

    Object getContentEpisodes(String contentId, int offset, int limit, SortOrder sortOrder, SortType sortType, boolean force, Continuation continuation);

    Object getContentSearch(String contentId, String parentId, ContentQuery request, Continuation continuation);

    Object getContentTitles(String contentId, int offset, int limit, Continuation continuation);

    Object getNextEpisode(String contentId, String seasonId, String episodeId, SortOrder sortOrder, SortType sortType, boolean force, Continuation continuation);

    Object getPackMovies(String packId, int offset, int limit, boolean force, Continuation continuation);

    // Fills in the default argument values flagged in mask before delegating.
    abstract class ContentApiDefaults {
        /**
         * force is parameter 2, so mask bit 4 marks it omitted and it becomes false. A non-null
         * marker is rejected.
         */
        public static Object getContentDetailsDefault(ContentApi api, String contentId, Universe universe, boolean force, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getContentDetails");
            }
            if (((mask & 4) != 0)) {
                force = false;
            }
            Object result = api.getContentDetails(contentId, universe, force, continuation);
            return result;
        }

        /**
         * Bits 8, 16 and 32 map to sortOrder, sortType and force. For example, mask 24 sets ASC
         * and DEFAULT but keeps the passed force.
         */
        public static Object getContentEpisodesDefault(ContentApi api, String contentId, int offset, int limit, SortOrder sortOrder, SortType sortType, boolean force, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getContentEpisodes");
            }
            if (((mask & 8) != 0)) {
                sortOrder = SortOrder.ASC;
            }
            if (((mask & 16) != 0)) {
                sortType = SortType.DEFAULT;
            }
            if (((mask & 32) != 0)) {
                force = false;
            }
            Object result = api.getContentEpisodes(contentId, offset, limit, sortOrder, sortType, force, continuation);
            return result;
        }

        /**
         * Same bit layout as getContentEpisodes, but different defaults: an omitted sortType
         * becomes SEQUENCE and an omitted force becomes true.
         */
        public static Object getNextEpisodeDefault(ContentApi api, String contentId, String seasonId, String episodeId, SortOrder sortOrder, SortType sortType, boolean force, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getNextEpisode");
            }
            if (((mask & 8) != 0)) {
                sortOrder = SortOrder.ASC;
            }
            if (((mask & 16) != 0)) {
                sortType = SortType.SEQUENCE;
            }
            if (((mask & 32) != 0)) {
                force = true;
            }
            Object result = api.getNextEpisode(contentId, seasonId, episodeId, sortOrder, sortType, force, continuation);
            return result;
        }

        /**
         * force is parameter 3, so mask bit 8 marks it omitted and it becomes false.
         */
        public static Object getPackMoviesDefault(ContentApi api, String packId, int offset, int limit, boolean force, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPackMovies");
            }
            if (((mask & 8) != 0)) {
                force = false;
            }
            Object result = api.getPackMovies(packId, offset, limit, force, continuation);
            return result;
        }
    }
}
