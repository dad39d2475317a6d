/*
 * Assigns the user an ad group, "0" or "1", at random on first use, saves it through StorageUtil,
 * and returns the saved value on every later call.
 */
package com.mivelor.gps.util;

import android.text.TextUtils;

import java.util.Random;

public class AdGroupHelper {

    /**
     * @return 是否是A组
     */
    public static boolean isGroupA() {
        return TextUtils.equals("0", getUserAdGroupNo());
    }

    /**
     * @return 用户广告分组
     */
    public static String getUserAdGroupNo() {
        String groupNo = StorageUtil.getAdGroup();
        if (TextUtils.isEmpty(groupNo)) {
            // A组(0)B组(1)概率为： 50%/50%
            // 从100中随机 0-49是A组 50-99是B组
            int numA = 50;
            Random random = new Random();
            int randomNo = random.nextInt(100);
            if (randomNo < numA) {
                groupNo = "0";
            } else {
                groupNo = "1";
            }
            // Saving here means the draw happens only while nothing is stored; later calls find a
            // non-empty value and skip it.
            StorageUtil.saveAdGroup(groupNo);
        }
        return groupNo;
    }


}
