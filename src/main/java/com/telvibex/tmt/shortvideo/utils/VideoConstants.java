/*
 * Shared string keys for values passed around the video features, plus numeric codes, modes, types
 * and int tables for sizes and rates. Any caller can reassign the array entries, and every other
 * reader then sees the change.
 */
package com.telvibex.tmt.shortvideo.utils;

public class VideoConstants {
    /**
     * Every key is a distinct string. KEY_START, KEY_END and KEY_TIME differ from KEY_START_TIME
     * and KEY_END_TIME, so a value stored under one is not found under the other.
     */
    public static final String KEY_START_TIME = "start_time";

    public static final String KEY_END_TIME = "end_time";

    public static final String KEY_RESOLUTION = "resolution";

    public static final String KEY_TIME = "time";

    public static final String KEY_NETWORK = "network";

    public static final String KEY_EDIT_FROM_DRAFT = "edit_from_draft";


    public static final String KEY_WIDTH = "width";

    public static final String KEY_HEIGHT = "height";

    public static final String KEY_START = "start";

    public static final String KEY_END = "end";

    public static final String KEY_RATIO = "ratio";

    /**
     * The three add-music keys share the video_add_music_ prefix.
     */
    public static final String KEY_ADD_MUSIC_NAME = "video_add_music_name";
    public static final String KEY_ADD_MUSIC_ID = "video_add_music_id";
    public static final String KEY_ADD_MUSIC_PATH = "video_add_music_path";

    public static final String KEY_BEAUTY_STYLE = "video_beauty_style";

    public static final String KEY_AUDIO_SAMPLE_RATE = "audio_sample_rate";

    public static final String KEY_MULTI_PIC_LIST = "key_multi_pic_list";

    public static final String KEY_VIDEO_EDITER_PATH = "key_video_editer_path";

    public static final String KEY_GALLERY_INFO = "key_video_gallery_info";

    /**
     * Consecutive values from 7 to 11.
     */
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;

    public static final String RTMP_PROTOCOL_PREFIX = "txrtmp";

    /**
     * MODE_ZERO and MODE_ONE reuse the values 0 and 1 of TYPE_ZERO and TYPE_ONE, so a number alone
     * does not tell which set it came from.
     */
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;

    public static final int DEFAULT_FPS_360 = 360;

    /**
     * Written in hex, but equal to the decimal values 0, 1 and 2.
     */
    public static final int TYPE_ZERO = 0x00000000;
    public static final int TYPE_ONE = 0x00000001;
    public static final int TYPE_TWO = 0x00000002;


    public static final String KEY_TYPE = "type";
    public static final String KEY_VIDEO_JOINED_ID = "video_joined_id";
    public static final String KEY_VIDEO_JOINED_SOURCE_ID = "video_joined_source_id";
    public static final String KEY_VIDEO_JOINED_SOURCE_PATH = "video_joined_source_path";
    public static final String KEY_RESULT = "result";
    public static final String KEY_DESC_MSG = "descmsg";
    public static final String KEY_PATH = "path";
    public static final String KEY_COVER_PATH = "coverpath";
    /**
     * The stored key is "rite_rate", so readers must use this constant rather than a "bitrate"
     * literal.
     */
    public static final String KEY_BITRATE = "rite_rate";
    public static final String KEY_RECORD_CONFIG_FPS = "record_config_fps";
    public static final String KEY_DURATION = "duration";

    /**
     * PORTRAIT_SIZES, PORTRAIT_SIZES_ALT and DEFAULT_SIZES hold the same two values but are
     * separate arrays, so changing an entry in one leaves the others as they are.
     */
    public static final int[] PORTRAIT_SIZES = {544, 720};
    public static final int[] LANDSCAPE_SIZES = {960, 1280};
    public static final int[] PORTRAIT_SIZES_ALT = {544, 720};
    public static final int[] PORTRAIT_LARGE_SIZES = {720, 960};
    public static final int[] SQUARE_SIZES_720 = {720, 720};
    public static final int[] SQUARE_SIZES_640 = {640, 640};
    public static final int[] ASPECT_PAIRS = {1, 2};
    /**
     * Indexed by network type (1 on wifi, else 0), like ASPECT_PAIRS and PORTRAIT_SIZES in the
     * gallery: the resolution handed to the editor and the square size used when a draft's size
     * can't be read.
     */
    public static final int[] RESOLUTIONS = {1, 2};
    public static final int[] DEFAULT_SIZES = {544, 720};

    /**
     * BITRATE_TABLE_3 gives 360 for every index from 0 to 2. BITRATE_TABLE_LOW gives 480, 640 and
     * 360 for indexes 0, 1 and 2.
     */
    public static final int[] BITRATE_TABLE_3 = {360, 360, 360};
    public static final int[] BITRATE_TABLE_LOW = {480, 640, 360};
}
