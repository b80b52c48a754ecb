/*
 * Builds a FileProvider authority by appending ".provider" to the package name, e.g. "a.b" gives
 * "a.b.provider".
 */
package com.fenvavia.batougongyi.utils;

import android.content.Context;

public class ProviderUtil {
    /**
     * 获取FileProvider的name
     */
    public static String getFileProviderName(Context context){
        return context.getPackageName() + ".provider";
    }

}
