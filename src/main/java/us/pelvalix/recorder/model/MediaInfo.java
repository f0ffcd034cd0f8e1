/*
 * Plain holder of one recording's settings, all as text as MainActivity stores them, e.g. fps "30"
 * and resolution "720x1280". The path is the key, so setting a new path on a copy that was read
 * and inserting it files the same settings under that path.
 */
package us.pelvalix.recorder.model;

/**
 * A recording's settings as RecorderDatabase stores them, by path.
 */
public class MediaInfo {
    private String path;
    private String fps;
    private String quality;
    private String resolution;
    private String length;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getFps() { return fps; }
    public void setFps(String fps) { this.fps = fps; }
    public String getQuality() { return quality; }
    public void setQuality(String quality) { this.quality = quality; }
    public String getResolution() { return resolution; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public String getLength() { return length; }
    public void setLength(String length) { this.length = length; }
}
