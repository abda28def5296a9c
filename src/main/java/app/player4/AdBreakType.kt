package app.player4

/**
 * The SCTE-35 segmentation type that opened an ad break: 0x22 break start, 0x30/0x32 provider and
 * distributor advertisement start, 0x34/0x36 provider and distributor placement opportunity start.
 */
enum class AdBreakType {
    BREAK_START,
    PROVIDER_ADVERTISEMENT_START,
    DISTRIBUTOR_ADVERTISEMENT_START,
    PROVIDER_PLACEMENT_OPPORTUNITY_START,
    DISTRIBUTOR_PLACEMENT_OPPORTUNITY_START
}
