/*
 * Contract for adding a Callable task under a key and handing back a result for that key.
 */
package com.telvibex.tmt.listener;

import java.util.concurrent.Callable;

public interface TaskCallback {
     <T> void addTask(String key, Callable<T> task);
    void doTaskCallBackInUI(String key, Object result);
}
