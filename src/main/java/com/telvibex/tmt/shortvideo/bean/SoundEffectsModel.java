/*
 * Mutable value object for one sound effect: its local file path, display name, icon reference and
 * a duration held as a long. It has no validation, so any field may be null or zero when the
 * no-argument constructor is used and the setters are never called.
 */
package com.telvibex.tmt.shortvideo.bean;

/**
 * Function: 音效实体类
 */
public class SoundEffectsModel {
    /*
       音效本地地址
     */
    private String soundEffectsPath;
    /*
        音效名称
     */
    private String soundEffectsName;
    /*
        音效图标
    */
    private String soundEffectsIcon;

    /*
        音效时长
     */
    private long soundEffectsTime;

    /**
     * Leaves the three strings null and the duration 0, so readers must handle unset fields.
     */
    public SoundEffectsModel() {
    }

    /**
     * Arguments are stored exactly as given; nothing checks for null paths or negative durations.
     */
    public SoundEffectsModel(String mSoundEffectsPath, String mSoundEffectsName, String mSoundEffectsIcon, long mSoundEffectsTime) {
        this.soundEffectsPath = mSoundEffectsPath;
        this.soundEffectsName = mSoundEffectsName;
        this.soundEffectsIcon = mSoundEffectsIcon;
        this.soundEffectsTime = mSoundEffectsTime;
    }

    public String getSoundEffectsPath() {
        return soundEffectsPath;
    }

    public void setSoundEffectsPath(String mSoundEffectsPath) {
        this.soundEffectsPath = mSoundEffectsPath;
    }

    public String getSoundEffectsName() {
        return soundEffectsName;
    }

    public void setSoundEffectsName(String mSoundEffectsName) {
        this.soundEffectsName = mSoundEffectsName;
    }

    public String getSoundEffectsIcon() {
        return soundEffectsIcon;
    }

    public void setSoundEffectsIcon(String mSoundEffectsIcon) {
        this.soundEffectsIcon = mSoundEffectsIcon;
    }

    public long getSoundEffectsTime() {
        return soundEffectsTime;
    }

    public void setSoundEffectsTime(long mSoundEffectsTime) {
        this.soundEffectsTime = mSoundEffectsTime;
    }

    /**
     * The printed labels differ from the class and field names (for example "mSoundEffectsPath"
     * for soundEffectsPath), so anything matching this text in logs must use the printed labels.
     */
    @Override
    public String toString() {
        return "TCSoundEffectsModel{" +
                "mSoundEffectsPath='" + soundEffectsPath + '\'' +
                ", mSoundEffectsName='" + soundEffectsName + '\'' +
                ", mSoundEffectsIcon='" + soundEffectsIcon + '\'' +
                ", mSoundEffectsTime=" + soundEffectsTime +
                '}';
    }
}
