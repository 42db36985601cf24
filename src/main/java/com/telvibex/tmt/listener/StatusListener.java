/*
 * Declares a status callback, with or without an extra object, and integer status codes 1, 2 and 4
 * through 7.
 */
package com.telvibex.tmt.listener;

public interface StatusListener {


    int STATUS_1 = 1;
    int STATUS_2 = 2;
    int STATUS_4 = 4;
    int STATUS_5 = 5;
    int STATUS_6 = 6;
    int STATUS_7 = 7;


    void onStatusChange(int status);

    void onStatusChange(int status, Object extraInfo);


}
