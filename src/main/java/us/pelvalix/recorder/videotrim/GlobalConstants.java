/*
 * Holds app-wide constants and a few mutable statics shared by the video-editing code. These
 * include screen and overlay sizes, file locations inside the app's data directory, asset folder
 * names, and numeric codes for clip types, add and change actions and filters. They also cover
 * default text styling and Bundle keys. Fields without final can be reassigned at runtime by any
 * class, so their values here are only starting values.
 */
package us.pelvalix.recorder.videotrim;

import android.graphics.Color;

public class GlobalConstants {
	/**
	 * Fixed reference size, kept apart from the reassignable SCREEN_WIDTH and SCREEN_HEIGHT below.
	 */
	public final static int DEFAULT_SCREEN_WIDTH = 1080;
	public final static int DEFAULT_SCREEN_HEIGHT = 1920;
	
	public static int SCREEN_WIDTH = 1080;
	public static int SCREEN_HEIGHT = 1920;
	
	public static int WATERMARK_WIDTH = 392,
					WATERMARK_HEIGHT = 300;
	
	public static int LOGOBG_WIDTH = 540,
			LOGOBG_HEIGHT = 314;
	
	/**
	 * Both image paths sit directly under PACKAGEPATH.
	 */
	public final static String WATERMARKPATH = "/data/data/us.pelvalix.recorder/watermark.png";
	public final static String LOGOBGPATH = "/data/data/us.pelvalix.recorder/logo_bg.png";
	
	/**
	 * Empty until some code assigns a base folder.
	 */
	public static String gBaseFolderPath = "";
	
	/**
	 * Clip type codes run from 1 to 4.
	 */
	public final static int CLIPTYPE_VIDEO = 1,
			CLIPTYPE_IMAGE = 2,
			CLIPTYPE_MUSIC = 3,
			CLIPTYPE_TEXT = 4;
	/**
	 * Folder names relative to the app's assets, with sticker images and their thumbnails in
	 * sibling subfolders.
	 */
	public final static String ASSETS_FONTS = "fonts", 
			ASSETS_SOUNDEFFECTS = "soundeffects", 
			ASSETS_MUSICCLIPS = "musicclips",
			ASSETS_STICKER_STICKERS = "stickers/stickers",
			ASSETS_STICKER_THUMB = "stickers/thumbs";
	public final static float STICKER_LIST_GAP = 0.6f;
	public final static int STICKER_LIST_ROWS = 2,
			STICKER_LIST_COLS = 3,
			ADDTYPE_MUSICCLIP = 12,
			ADDTYPE_SOUNDEFFECT = 15;
	
	public static int CLIP_CONTROL_ICON_WIDTH = 50,
			CLIP_CONTROL_ICON_HEIGHT = 50;
	
	public final static String KEY_MEDIA_ITEM_PATH = "media-item-path";
	/**
	 * The add, change and dialog codes 11, 12, 14, 15, 16, 20 and 31 are all distinct.
	 */
	public final static int TYPE_MUSICCLIPDIALOG_CLOSE = 20,
			ADDTYPE_STICKER = 11,
			ADDTYPE_PLAYMUSICCLIP = 14,
			ADDTYPE_PLAYSOUNDEFFECT = 16;
			
	public final static int CHANGETYPE_FONT = 31;
	
	public final static float FONTNAME_LIST_GAP = 0.85f;
	
	/* Text */
	public final static String DEFAULT_TEXT_FONTNAME = "Insan-Regular.ttf";
	public final static int DEFAULT_TEXT_COLOR = Color.WHITE;
	public final static int DEFAULT_TEXT_BGCOLOR = Color.TRANSPARENT;
	public final static float DEFAULT_TEXT_OPACITY = 1.0f;
	public final static float DEFAULT_TEXT_COLOR_BRIGHTNESS = 1.0f;
	public final static float DEFAULT_TEXT_BGCOLOR_BRIGHTNESS = 1.0f;
	public final static int DEFAULT_TEXT_FONTSIZE = 20;
	public final static float DEFAULT_TEXT_REFLECTION = 0.0f;
	public final static int DEFAULT_TEXT_ANGLE = 0;
	
	public final static int DEFAULT_TEXT_MINFONTSIZE = 30;
	
	/**
	 * Filter codes are not contiguous: 3 to 8 are unused here.
	 */
	public final static int FILTER_NONE = 0,
			FILTER_WHITEANDBLACK = 1,
			FILTER_MIRROR = 2,
			FILTER_FLIP = 9,
			FILTER_NEGATE = 10,
			FILTER_EDGEDETECT = 11;
	
	/**
	 * Keys for values passed in a Bundle.
	 */
	public final static String BUNDLE_NUMBER = "number",
			BUNDLE_IMAGECOUNT = "imageCount",
			BUNDLE_ITEMSIZE = "itemSize",
			BUNDLE_ITEMTYPE = "itemType",
			BUNDLE_FIRSTIMAGE = "firstImage";
	
	public final static String PACKAGEPATH = "/data/data/us.pelvalix.recorder/";
}
