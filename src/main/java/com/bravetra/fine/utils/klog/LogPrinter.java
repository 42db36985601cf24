/*
 * Writes a message to the Android log at a numeric level, cutting text longer than 4000 characters
 * into consecutive pieces that each go out as a separate log call; printDefault does the cutting
 * and passes every piece to printByType, which picks the Log method.
 */
package com.bravetra.fine.utils.klog;

import android.util.Log;

/**
 * Log本地类
 */
class LogPrinter {
    /**
     * 单段日志的最大长度
     */
    private static final int MAX_LENGTH=4000;

    /**
     * 输出log日志信息
     * @param type  log级别
     * @param tag   log标签
     * @param msg   log信息
     */
    public static void printDefault(int type,String tag,String msg){
        int index=0; //当前日志开始下标
        // A null msg throws NullPointerException here.
        int length=msg.length(); //当前日志总长度
        // For 9000 characters this gives 2, so the loop prints 0–4000 and 4000–8000.
        int countOfSub=length/MAX_LENGTH; //获得分段数量
        if (countOfSub>0){
            for (int i=0;i<countOfSub;i++){
                String sub = msg.substring(index, index + MAX_LENGTH);
                //输出一段完整长度的日志
                printByType(type, tag, sub);
                //更新起始下标位置
                index+=MAX_LENGTH;
            }
            // Prints what is left after the last full piece; when the length is an exact multiple
            // of 4000, this is an empty string.
            printByType(type,tag,msg.substring(index,length));
        }else{
            printByType(type,tag,msg);
        }
    }

    /**
     * 按级别输出一段日志，type为1到6时分别对应v、d、i、w、e、wtf，其他值不输出
     * @param type  log级别
     * @param tag   log标签
     * @param sub   log信息
     */
    private static void printByType(int type, String tag, String sub) {
        switch (type) {
            case 1:
                Log.v(tag,sub);
                break;
            case 2:
                Log.d(tag,sub);
                break;
            case 3:
                Log.i(tag,sub);
                break;
            case 4:
                Log.w(tag,sub);
                break;
            case 5:
                Log.e(tag,sub);
                break;
            case 6:
                Log.wtf(tag,sub);
                break;
        }
    }
}
