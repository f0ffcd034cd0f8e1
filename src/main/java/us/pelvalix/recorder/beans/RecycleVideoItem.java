/*
 * Holds one row of the home list. Only type is final; the other fields are set once by the full
 * constructor and then only read through getters.
 */
package us.pelvalix.recorder.beans;

import android.graphics.Bitmap;

/**
 * One row of the home list: a recording's card, or the Pro row (type NONE).
 */
public class RecycleVideoItem {

    /**
     * NONE marks the Pro row, VIDEO_TRIAL a trial recording kept as .xtp, and VIDEO a normal
     * recording.
     */
    public enum FileType { NONE, VIDEO, VIDEO_TRIAL, IMAGE }

    private final FileType type;
    private String path;
    private String name;
    private Bitmap preview;
    private String size;
    private String date;
    private boolean first;
    private boolean last;

    /**
     * For the Pro row: every field except type stays null or false.
     */
    public RecycleVideoItem(FileType type) {
        this.type = type;
    }

    public RecycleVideoItem(FileType type, String path, String name, Bitmap preview, String size, String date, boolean first, boolean last) {
        this.type = type;
        this.path = path;
        this.name = name;
        this.preview = preview;
        this.size = size;
        this.date = date;
        this.first = first;
        this.last = last;
    }

    public FileType getType() { return type; }
    public String getPath() { return path; }
    public String getName() { return name; }
    public Bitmap getPreview() { return preview; }
    public String getSize() { return size; }
    public String getDate() { return date; }
    public boolean isFirst() { return first; }
    public boolean isLast() { return last; }
}
