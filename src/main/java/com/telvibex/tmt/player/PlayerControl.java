/*
 * Playback operations an overlay calls on a player: start, restart, pause, seek, stop and state
 * queries.
 */
package com.telvibex.tmt.player;

public interface PlayerControl {
    void start(String videoPath);

    /**
     * In NiceVideoPlayer, true resumes the current player and false stops and replays the stored
     * path.
     */
    void restart(boolean start);

    void pause();
    void seek(int newPositionMs);
    boolean isPlaying();
    boolean isPaused();
    boolean isError();
    boolean isCompleted();

    void stopPlay(boolean isClear);


}
