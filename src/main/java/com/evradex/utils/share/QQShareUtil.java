/*
 * Shares a link to QQ by sending plain text with a system intent aimed at the QQ package. When no
 * QQ activity takes the intent, it shows a toast instead.
 */
package com.evradex.utils.share;

import android.app.Activity;
import android.content.Intent;

import com.evradex.utils.Utils;

/**
 * Shares to QQ with a send intent; the QQ open SDK is not used.
 */
public class QQShareUtil {
    private static final String QQ = "com.tencent.mobileqq";
    private static String sQqAppId;

    public static void setQqAppId(String qqAppId) {
        sQqAppId = qqAppId;
    }

    public static void share(Activity activity, String url, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(QQ);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The text is the title, the content and the URL, one per line.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + url);
        // Null when QQ is not installed or takes no plain-text send; the toast replaces the share.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Utils.showToast(activity, "未安装QQ");
            return;
        }
        activity.startActivity(intent);
    }
}
