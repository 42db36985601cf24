/*
 * Reads device identifiers from TelephonyManager for one or two SIM slots and filters out
 * placeholder values. getIMEI(Context, String[]) is the entry point. After the READ_PHONE_STATE
 * check it uses countSims, which counts getDeviceId methods by reflection, to choose between
 * getDuoIMEI and the single-SIM getIMEI. Each slot of the caller's two-element array ends up
 * holding an accepted identifier or an empty string, and getFirstIMEI wraps this to return slot 0.
 * Errors are printed and swallowed.
 */
package com.telvibex.tmt.utils;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ImeiUtils {
    /**
     * Values are matched by exact string equality, and any value listed here is stored as an empty
     * string.
     */
    public static final List<String> INVALID_IMEIS = new ArrayList<String>();

    static
    {
        INVALID_IMEIS.add("0");
        INVALID_IMEIS.add("000000000000000");
        INVALID_IMEIS.add("null");
        INVALID_IMEIS.add("");
    }

    public static boolean isMultiSimCard(Context mContext){
        return countSims(mContext) > 1;
    }



    public static String getFirstIMEI(Context ctx) {
        // A fresh array is used, so if the permission is missing or a call throws, slot 0 stays
        // null and is turned into "" below.
        String[] imei = new String[2];
        getIMEI(ctx, imei);
        if (TextUtils.isEmpty(imei[0])) {
            imei[0] = "";
        }
        return imei[0];
    }

    public static void getIMEI(Context ctx, String[] imei) {

        try {

            // Without the permission nothing is written, and the caller's array is left unchanged.
            if(PermissionUtil.checkSelfPermission(ctx,Manifest.permission.READ_PHONE_STATE)) {

                if (isMultiSimCard(ctx)) {
                    String[] imeis = getDuoIMEI(ctx);
                    // imei[i] is written for each index of imeis, so the caller's array needs as
                    // many slots as getDuoIMEI returns, which is two.
                    for (int i=0; i<imeis.length; i++) {
                        // Nulls and values of three characters or fewer become "". For example,
                        // "0" fails this length test before the invalid list is even checked.
                        if (imeis[i] != null && imeis[i].length() > 3) {
                            if(!INVALID_IMEIS.contains(imeis[i]))
                            {
                                imei[i] = imeis[i];

                            }
                            else
                            {
                                imei[i] = "";
                            }
                        } else {
                            imei[i] = "";
                        }
                    }

                } else {
                    // The single-SIM path has no length test, only the invalid list, and slot 1 is
                    // always cleared.
                    String _imei = getIMEI(ctx);
                    if(!INVALID_IMEIS.contains(_imei))
                    {
                        imei[0] = _imei;
                    }
                    else
                    {
                        imei[0] = "";
                    }
                    imei[1] = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static String getIMEI(Context context){
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = mTelephonyMgr.getDeviceId();
        if (TextUtils.isEmpty(imei)){
            imei = "";
        } return imei;
    }

    /**
     * Counts public methods whose names start with getDeviceId, so overloads and variants all add
     * to the count. For example, a class with getDeviceId() and getDeviceId(int) gives 2, which
     * isMultiSimCard reads as multi-SIM.
     */
    private static int countSims(Context context){
        TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> c = mTelephonyMgr.getClass();
        Method[] methods = c.getMethods();
        int count = 0;
        for(Method m: methods)
        {
            if(m.getName().startsWith("getDeviceId"))
            {
                count++;
            }
        }
        // 只找到一个getDeviceId方法时，再检查第二个电话服务
        if(count <= 1)
        {
            // A second service is looked up under the name phone.1. getSystemService returns null
            // for unknown names, which the check below handles.
            mTelephonyMgr = (TelephonyManager)context.getSystemService("phone.1");
            if(mTelephonyMgr != null)
            {
                methods = mTelephonyMgr.getClass().getMethods();
                for(Method m: methods)
                {
                    if(m.getName().startsWith("getDeviceId"))
                    {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private static boolean isGeminiDevice(Context context){
        TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> c = mTelephonyMgr.getClass();
        Method[] methods = c.getMethods();
        boolean isGemini = false;
        for(Method m: methods) {
            // A getDeviceId...Gemini method selects getDeviceIdGemini(int) as the per-slot getter
            // below.
            if(m.getName().startsWith("getDeviceId") && m.getName().endsWith("Gemini")) {
                isGemini = true;
                break;
            }
        } return isGemini;
    }

    public static String[] getDuoIMEI(Context context){
        TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> c = mTelephonyMgr.getClass();
        String[] IMEI = new String[2];
        try
        {
            try
            { if(isGeminiDevice(context))
            {
                Method getDeviceId = c.getMethod("getDeviceIdGemini", int.class);
                IMEI[0] = (String) getDeviceId.invoke(mTelephonyMgr, 0);
                IMEI[1] = (String)getDeviceId.invoke(mTelephonyMgr, 1);
            }
            else
            {
                Method getDeviceId = c.getMethod("getDeviceId", int.class);
                IMEI[0] = (String) getDeviceId.invoke(mTelephonyMgr, 0);
                IMEI[1] = (String)getDeviceId.invoke(mTelephonyMgr, 1);
            } }
            catch(Throwable t)
            {
                // 按卡槽读取失败时，分别从两个电话服务读取
                Method getDeviceId = c.getMethod("getDeviceId");
                IMEI[0] = (String) getDeviceId.invoke(mTelephonyMgr);
                // If no phone.1 service exists, getClass on null throws. The outer catch prints
                // it, and IMEI[1] stays null.
                mTelephonyMgr = (TelephonyManager)context.getSystemService("phone.1");
                c = mTelephonyMgr.getClass();
                getDeviceId = c.getMethod("getDeviceId");
                IMEI[1] = (String)getDeviceId.invoke(mTelephonyMgr);
            }
        }catch(NoSuchMethodException noe) {
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }catch(Throwable t)
        {
            t.printStackTrace();
        } return IMEI;
    }

}
