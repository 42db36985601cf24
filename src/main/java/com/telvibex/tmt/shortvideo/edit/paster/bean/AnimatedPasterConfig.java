package com.telvibex.tmt.shortvideo.edit.paster.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The config.json of an animated sticker folder: its name, the number of frames (count), the
 * duration of one cycle (period), the frame size, the index of the key frame, and the frames, each
 * naming a png in the folder (without ".png").
 */
public class AnimatedPasterConfig {

    public String name;
    public int count;
    public int period;
    public int width;
    public int height;
    public int keyframe;
    public List<PasterFrame> frameArray = new ArrayList<>();

    public AnimatedPasterConfig() {
    }

    public static class PasterFrame {

        public String picture;

        public PasterFrame() {
        }
    }
}
