/*
 * Stand-in for the LAME MP3 recorder library's listener (com.clam314.lame, not served).
 */
package com.clam314.lame;

/** Called on the main thread. */
public interface MediaRecorderListener {
    /** The MP3 at filePath is finished; state 0. */
    void onRecorderFinish(int state, String filePath);

    /** state 1: the recorder or the file could not be set up; 2: recording or writing failed. */
    void onRecorderError(int state, String message);

    /** The level of the buffer just read, in decibels × 100. */
    void onRecorderDecibels(int db);
}
