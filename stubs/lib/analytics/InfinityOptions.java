// Stand-in for the options of the playback-quality reporting SDK (not served by Maven Central):
// what the app tells about the content and the player; every option set goes with the reports
// (see YouboraPlugin).
package analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class InfinityOptions {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The options set, by name (the parameters of the reports). */
    public Map<String, Object> getValues() {
        return values;
    }

    public void setAccountCode(String value) { values.put("accountCode", value); }
    public String getAccountCode() { return (String) values.get("accountCode"); }
    public void setAppName(String value) { values.put("appName", value); }
    public void setAdapterVersion(String value) { values.put("adapterVersion", value); }
    public void setPlayerVersion(String value) { values.put("playerVersion", value); }
    public void setEnabled(Boolean value) { values.put("enabled", value); }
    public Boolean getEnabled() { return (Boolean) values.get("enabled"); }
    public void setResourcePaths(java.util.List<String> value) { values.put("resourcePaths", value); }
    public void setCurrentTitle(String value) { values.put("currentTitle", value); }
    public void setTitle(String value) { values.put("title", value); }
    public String getTitle() { return (String) values.get("title"); }
    public void setSubtitle(String value) { values.put("subtitle", value); }
    public void setPlaying(Boolean value) { values.put("playing", value); }
    public void setActive(Boolean value) { values.put("active", value); }
    public void setBitrate(Double value) { values.put("bitrate", value); }
    public void setLanguage(String value) { values.put("language", value); }
    public void setLive(Boolean value) { values.put("live", value); }
    public void setSubtitleLabel(String value) { values.put("subtitleLabel", value); }
    public void setAudioLabel(String value) { values.put("audioLabel", value); }
    public void setVideoLabel(String value) { values.put("videoLabel", value); }
    public void setMediaType(String value) { values.put("mediaType", value); }
    public void setStreamUri(String value) { values.put("streamUri", value); }
    public void setStreamHost(String value) { values.put("streamHost", value); }
    public void setProtocol(String value) { values.put("protocol", value); }
    public void setStreamingProtocol(String value) { values.put("streamingProtocol", value); }
    public void setDrm(String value) { values.put("drm", value); }
    public void setDrmType(String value) { values.put("drmType", value); }
    public void setContentResource(String value) { values.put("contentResource", value); }
    public String getContentResource() { return (String) values.get("contentResource"); }
    public void setErrorMetadata(String value) { values.put("errorMetadata", value); }
    public void setLicenseUrl(String value) { values.put("licenseUrl", value); }
    public void setVolume(Long value) { values.put("volume", value); }
    public void setRequestUrl(String value) { values.put("requestUrl", value); }
    public void setSmiFarm(String value) { values.put("smiFarm", value); }
    public void setMacAddress(String value) { values.put("macAddress", value); }
}
