/*
 * Two report kinds, ReportLiveAudience and ReportVodAudience, with no attached values.
 */
package app.streaming;

public enum AudienceReportType {
    ReportLiveAudience,
    ReportVodAudience;

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(AudienceReportType.values());
}
