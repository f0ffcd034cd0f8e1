/*
 * Immutable record of one scanned recording; every field is set once by the constructor. type
 * tells a normal recording from a trial. info is the card's detail line, such as "00:09, 720x1280,
 * 30 FPS", joining the stored length, resolution and fps.
 */
package us.pelvalix.recorder.model;

import android.graphics.Bitmap;

import us.pelvalix.recorder.beans.RecycleVideoItem.FileType;

/**
 * A scanned recording: its file, how it is shown and when it was made.
 */
public class VideoItem {
    private final FileType type;
    private final String path;
    private final String name;
    private final String date;
    private final String info;
    private final long time;
    private final Bitmap thumb;

    public VideoItem(FileType type, String path, String name, String date, String info, long time, Bitmap thumb) {
        this.type = type;
        this.path = path;
        this.name = name;
        this.date = date;
        this.info = info;
        this.time = time;
        this.thumb = thumb;
    }

    public FileType getType() { return type; }
    public String getPath() { return path; }
    public String getName() { return name; }
    public String getDate() { return date; }
    public String getInfo() { return info; }
    public long getTime() { return time; }
    public Bitmap getThumb() { return thumb; }
}
