/*
 * Runs a bundled ffmpeg binary as a child process to cut a time range out of a video and to find a
 * video's rotation. trimVideo marks the binary executable, launches the trim and reads ffmpeg's
 * merged output line by line, turning its time= stamps into percent progress reported through
 * OnProgressUpdate. getOrienation reads rotation from MediaMetadataRetriever and falls back to
 * scanning ffmpeg's stream info. getTranspose turns that angle into transpose filter text. A
 * lazily created shared instance holds the stdin writer of the running trim.
 */
package us.pelvalix.recorder.videotrim;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

@SuppressLint("NewApi")
public class FFMpegVideoRender {
	
	static public class RenderData {
		String filename;
		int duration;
		int type;
		int srcstart, start;
		int x, y, width, height;
		int volume;
		int rx, ry, rwidth, rheight;
	}
	
	/**
	 * trimVideo calls these on its own calling thread: onUpdate for each parsed progress line,
	 * then onFinish when ffmpeg exits with status 0, or onError on a non-zero status or any
	 * exception.
	 */
	public interface OnProgressUpdate {
		void onUpdate(int progress);
		void onError();
		void onFinish();
	};
	
	/**
	 * Wraps the running ffmpeg process's stdin during trimVideo and is reset to null after a
	 * normal exit.
	 */
	private BufferedWriter writer;
	
	public static FFMpegVideoRender mInstance = null;
	/**
	 * Creates the instance on the first call and returns that same object afterwards; mInstance is
	 * public, so other code can replace it.
	 */
	public static FFMpegVideoRender getInstance() {
		if (mInstance == null)
			mInstance = new FFMpegVideoRender();
		return mInstance;
	}
	
	 /**
	  * Blocks until ffmpeg exits; start and duration are in milliseconds, and the output is
	  * written to dstFileName.
	  */
	 public void trimVideo(String srcFileName, String dstFileName, int start, int duration, OnProgressUpdate onprogressupdate) {
    	// chmod ffmpeg file 
    	String[] chmodCommand = new String[] {"/system/bin/chmod", "755", "/data/data/us.pelvalix.recorder/ffmpeg"};
    	ProcessBuilder chmodBuilder = new ProcessBuilder(chmodCommand);
    	try {
			Process process = chmodBuilder.start();
			// Waiting here makes sure the mode change is done before the binary is executed below.
			process.waitFor();
			process.destroy();
	    	
	    	// trim video
	    	String[] ffmpegCommand = new String[]{
	    	   "/data/data/us.pelvalix.recorder/ffmpeg",
	    	   "-i", srcFileName, "-ss", "" + (float)start / 1000, 
	    	   "-t", "" + (float)duration / 1000, 
	    	   "-acodec", "copy", "-threads", "5", "-preset", "ultrafast", "-strict", "-2",
	    	   dstFileName
	    	};
	    	// Times are converted from milliseconds to seconds, so start 1500 becomes "-ss 1.5";
	    	// audio is copied unchanged while video is re-encoded with the ultrafast preset.
	    	ProcessBuilder ffmpegBuilder = new ProcessBuilder(ffmpegCommand);
	    	// ffmpeg writes its log and progress to standard error, so merging it into stdout lets
	    	// one reader see the time= lines.
	    	ffmpegBuilder.redirectErrorStream(true);
	    	
	    	process = ffmpegBuilder.start();
	    	
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(
	    	process.getInputStream()));
	    	writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
	    	String line = reader.readLine();
	    	while(line != null) {
	    		Log.e("renderbuffer", line);
	    		// The eleven characters after "time=" are taken as HH:MM:SS.ss; a match at index 0
	    		// is not counted.
	    		if(line.indexOf("time=")  > 0) {
	    			String time = line
							.substring(line.indexOf("time") + 5, line
									.indexOf("time") + 16);
	    			String[] parts = time.split(":");
	    			
	    			if(parts.length > 2) {
		    			try {
		    				float cur = Float.parseFloat(parts[2]) * 1000 
		    						+ Float.parseFloat(parts[1]) * 60000 
		    						+ Float.parseFloat(parts[0]) * 3600000;
		    				
		    				// Example: "time=00:00:05.00" gives parts 00, 00 and 05.00, so cur is
		    				// 5000; with duration 10000, round(5000)*100/10000 = 50.
		    				int progress = Math.round(cur) * 100 / duration;
		    				onprogressupdate.onUpdate(progress);
		    			} catch(Exception e) {
		    				// Bad numbers, or a zero duration dividing by zero, report 0 instead
		    				// of ending the trim.
		    				onprogressupdate.onUpdate(0);
		    			}
	    			}
	    			
	    		}
	    		line = reader.readLine();
	    	}
	    	// ffmpeg exits with a non-zero status when it can't read the source or write the result.
	    	int status = process.waitFor();
	    	process.destroy();
	    	if (status == 0) {
	    		onprogressupdate.onFinish();
	    	} else {
	    		onprogressupdate.onError();
	    	}
	    	writer = null;
		} catch (Exception e) {
			Log.e("trim error", e.toString());
			e.printStackTrace();
			// Any failure starting either process or reading output ends the trim with onError.
			onprogressupdate.onError();
		}
	 }
	 
	 /**
	  * Returns the filter text with a trailing comma when a rotation applies.
	  */
	 String getTranspose(String filename) {
		 return getTranspose(filename, false);
	 }
	 
	 /**
	  * Maps the rotation to ffmpeg transpose filters: 90 gives transpose=1 (clockwise), 180
	  * applies it twice, 270 gives transpose=2 (counterclockwise), and any other angle gives an
	  * empty string.
	  */
	 @SuppressLint("NewApi")
	String getTranspose(String filename, boolean bOnlyone) {
		String strTranspose = "";
		int nAngle = getOrienation(filename);
		// Folds angles such as 450 down to 90; negative angles stay negative and produce no
		// filter.
		nAngle %= 360;
		
		switch (nAngle) {
		case 90:
			strTranspose = "transpose=1";
			break;
		case 180:
			strTranspose = "transpose=1,transpose=1";
			break;
		case 270:
			strTranspose = "transpose=2";
			break;
		}
		
		// The trailing comma lets the result be prefixed to another filter, so 90 yields
		// "transpose=1,".
		if (!bOnlyone && !strTranspose.isEmpty())
			strTranspose += ",";
		
		return strTranspose;
	 }
	
	 /**
	  * Returns the rotation in degrees, or 0 when neither source gives a number.
	  */
	 @SuppressLint("NewApi")
	 public static int getOrienation(String path) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(path);
			
			String rotation = 
					retriever.extractMetadata(
							MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			int orient = 0;
			
			// no rotation metadata: read it from the ffmpeg stream info
			if (rotation == null) {
				// With only an input and no output, ffmpeg prints the stream info, including any
				// rotate tag, and exits.
				String[] ffmpegCommand = new String[] {
						"/data/data/us.pelvalix.recorder/ffmpeg", "-i", path
						};
		    	ProcessBuilder ffmpegBuilder = new ProcessBuilder(ffmpegCommand);
		    	ffmpegBuilder.redirectErrorStream(true);
		    	try {
					Process process = ffmpegBuilder.start();
					BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
					String line = reader.readLine();
					while (line != null) {
						// If several lines match, the last one with a number wins.
						if(line.indexOf("rotate") >= 0) {
							// A line such as "rotate : 90" splits into "rotate " and " 90", and
							// the trimmed second part is parsed.
							String[] parts = line.split(":");
							try {
								orient = Integer.parseInt(parts[1].trim());
							} catch (NumberFormatException e) {
								// another line holding the word, such as a title
							}
						}
						line = reader.readLine();
					}
					process.destroy();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				// The retriever reports rotation as a decimal string such as "90".
				orient = Integer.parseInt(rotation);
			}
			
			try { retriever.release(); } catch (IOException e) { }
			return orient;
	}
	 
}
