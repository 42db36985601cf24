/*
 * Holds the state of one selectable row: its label, whether its check box is checked or hidden,
 * its text colour and a numeric id. The two constructors fill different subsets of these fields,
 * and the setters change them later.
 */
package com.telvibex.tmt.activity.other;

import android.content.res.ColorStateList;

/**
 * 添加item实体
 */

public class CheckableItem {
    private String text;      // TextView的text
    private boolean checked;  // CheckBox是否选中
    private boolean hiddenRadio;  // CheckBox是否隐藏
    private long id;//对应的id
    private ColorStateList textColor;

    /**
     * The id is not set here, so it stays 0 until setId is called.
     */
    public CheckableItem(String text, boolean checked,boolean hiddenRadio,ColorStateList mColor) {
        this.text = text;
        this.checked = checked;
        this.hiddenRadio = hiddenRadio;
        this.textColor=mColor;
    }

    /**
     * Only the id and text are set; checked and hiddenRadio stay false and textColor stays null.
     */
    public CheckableItem(long mId ,String text) {
        this.text = text;
        this.id=mId;
    }
    public void setText(String text){
        this.text=text;
    }
    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public long getId() {
        return id;
    }

    public boolean isHiddenRadio() {
        return hiddenRadio;
    }

    public void setHiddenRadio(boolean hiddenRadio) {
        this.hiddenRadio = hiddenRadio;
    }

    public ColorStateList getTextColor() {
        return textColor;
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
    }

    /**
     * Takes an int that widens into the long field, so ids outside the int range cannot be set
     * through this method.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
