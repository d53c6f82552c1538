package com.evradex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.evradex.model.bean.UpgradeBean;

/**
 * The app's dialogs. Each is shown on the activity's UI thread, as the JS bridge calls some of
 * them from its own thread; none is closed by back or an outside tap.
 */
public class DialogUtil {

    public static void showPrivacy(Activity activity, String content, OnDialogListener listener) {
        show(activity, new AlertDialog.Builder(activity).setTitle("用户协议与隐私政策")
                .setMessage(Utils.isStringEmpty(content) ? "请阅读并同意用户协议与隐私政策后使用本应用" : content)
                .setPositiveButton("同意", (d, w) -> listener.onOkClick(null))
                .setNegativeButton("不同意", (d, w) -> listener.onCancelClick(null)));
    }

    public static void showTipDlg(Activity activity, String tip, OnDialogListener listener) {
        show(activity, new AlertDialog.Builder(activity).setTitle("提示").setMessage(tip)
                .setPositiveButton("确定", (d, w) -> listener.onOkClick(null))
                .setNegativeButton("取消", (d, w) -> listener.onCancelClick(null)));
    }

    /**
     * Asks for a charger number typed by hand.
     */
    public static void showInputDialog(Activity activity, OnInputDialogListener listener) {
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        show(activity, new AlertDialog.Builder(activity).setTitle("请输入终端编号").setView(input)
                .setPositiveButton("确定", (d, w) -> listener.onInput(input.getText().toString().trim()))
                .setNegativeButton("取消", null));
    }

    /**
     * At start-up "later" also remembers that this version was skipped.
     */
    public static void showUpdateDialog(Activity activity, UpgradeBean upgrade, OnUpgradeListener listener) {
        showUpdateDialog(activity, upgrade, true, listener);
    }

    /**
     * A forced update ("1") offers no "later".
     */
    public static void showUpdateDialog(final Activity activity, final UpgradeBean upgrade, final boolean saveSkip,
                                        final OnUpgradeListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 V" + upgrade.getVersionNo()).setMessage(upgrade.getDescription())
                .setPositiveButton("立即更新", (d, w) -> listener.goUpgrade(upgrade.getDownloadUrl()));
        if (!"1".equals(upgrade.getIsForceUpdateFlag())) {
            builder.setNegativeButton("以后再说", (d, w) -> {
                if (saveSkip) {
                    PreferencesUtil.saveBoolean(activity, "skip_" + upgrade.getVersionNo(), true);
                }
                listener.skipUpgrade();
            });
        }
        show(activity, builder);
    }

    private static void show(Activity activity, AlertDialog.Builder builder) {
        activity.runOnUiThread(() -> builder.setCancelable(false).show());
    }
}
