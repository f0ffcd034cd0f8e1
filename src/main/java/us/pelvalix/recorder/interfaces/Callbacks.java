/*
 * Declares the two recording controls, start and stop, that a listener implements.
 */
package us.pelvalix.recorder.interfaces;

public interface Callbacks {
	void startRecording();
	void stopRecording();
}
