/*
 * Declares the operations a host object offers to the rest of the app. These cover recording start
 * and stop, alerts, premium and trimming purchases, fragment switching and back-stack cleanup, and
 * file-path helpers for video length, duration, thumbnails, bitmap storage and sharing. It also
 * exposes the support FragmentManager and the IabHelper to implementations and their callers.
 */
package us.pelvalix.recorder.interfaces;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import us.pelvalix.recorder.util.IabHelper;

public interface Bridge {
	
	void startApp(boolean isVersion, boolean isRooted);
	FragmentManager getMainSupportFragmentManager();
	void cleanBackStack();
	void saveFirstPart(String path);
	
	void showAlert(int textId);
	void showAlert(String text);
	
	void showPremiumDialog();
	void purchasePro();
	
	void startRecording();
	void stopRecording();
	boolean isRecording();
	boolean isAvailableAction();
	
	void playVideo(String path);
	void trimVideo(String path);
	
	void showTrimmingDialog();
	boolean isSupportedDevice();
	boolean canStoping();
	
	void purchaseTrimmingTool();
	void switchTo(Fragment fragment, boolean restore);
	
	void alignCommonButton(int pos);
	
	long getVideoLength(String path);
	void writeBitmapToFile(String path, Bitmap bi);
	Bitmap loadBitmapFromFile(String path);
	
	String getVideoDuration(String path);
	Bitmap getVideoThumbnail(String path);
	Bitmap getImageThumbnail(String path);
	String getThumbnailPath(String path);
	void openScreenshot(String path);
	
	void updateDrawer();
	void launchShareIntent(String path);
	
	void finishTrimming();
	void refreshFragment(int viewPagerId);
	
	IabHelper getHelper();
}
