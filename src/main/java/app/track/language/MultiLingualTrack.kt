package app.track.language

/**
 * Represents a media track with optional language identification components.
 *
 * This class models both text and audio tracks (e.g., for subtitles and audio streams).
 *
 * @property technicalName The technical identifier for the track (often a language code such as "fr", "en-US", etc.).
 * @property readableName A human-readable label for the track (such as "Français", "English").
 * @property index The index of the track within its stream. Defaults to `-1` if not applicable.
 * @property groupIndex An optional identifier used to group related tracks.
 */
data class MultiLingualTrack(
    val technicalName: String,
    val readableName: String,
    val index: Int = -1,
    val groupIndex: String? = null,
    val hasEnhancedDialogIntelligibilityRoleFlag: Boolean = false,
   
) {
    /**
     * Checks whether this track is the same as another, based solely on core identifying fields.
     *
     * This comparison ignores track index and group information,
     * focusing instead on `technicalName`, `readableName`, and the presence
     * of the enhanced dialog intelligibility role.
     */
    fun isSameTrackAs(other: MultiLingualTrack?): Boolean {
        // A null track never matches.
        if (other == null) return false
        // The data-class equals also compares index and groupIndex. This check ignores them, so
        // the same language from another stream or group still matches.
        return this.technicalName == other.technicalName
                && this.readableName == other.readableName
                && this.hasEnhancedDialogIntelligibilityRoleFlag == other.hasEnhancedDialogIntelligibilityRoleFlag
    }
}
