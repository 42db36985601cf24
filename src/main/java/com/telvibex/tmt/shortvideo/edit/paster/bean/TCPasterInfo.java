package com.telvibex.tmt.shortvideo.edit.paster.bean;

/**
 * A sticker as the editor's layer views hand it to the edit screen; it is a PasterInfo.
 */
public class TCPasterInfo extends PasterInfo {

    public TCPasterInfo() {
    }
}
