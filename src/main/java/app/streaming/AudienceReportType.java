package app.streaming;

public enum AudienceReportType {
    /**
     * There are no attached values, so only the names identify the two kinds.
     */
    ReportLiveAudience,
    ReportVodAudience;

    private static final im.a_2 ENTRIES = im.b_2.a(AudienceReportType.values());
}
