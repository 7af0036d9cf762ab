// Stand-in for the Alipay SDK (outside SDK that can't be had here): there is no Alipay cashier,
// so pay(...) takes no money and answers "unpaid" — resultStatus 6001 (the user left the cashier)
// in the SDK's result form resultStatus={..};memo={..};result={..}. Only a test's own call to
// setNextResultStatusForTest may make the next payment answer otherwise (e.g. "9000" paid); the app
// never calls it.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String TAG = "PayTask";

    private static final String STATUS_PAID = "9000";
    private static final String STATUS_PENDING = "8000";
    private static final String STATUS_FAILED = "4000";
    private static final String STATUS_CANCELLED = "6001";

    private static String nextResultStatusForTest;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests only: the status the next pay(...) answers ("9000" paid, "8000" pending, "4000"
     * failed, "6001" cancelled, ...). It is used once; null goes back to "unpaid".
     */
    public static synchronized void setNextResultStatusForTest(String resultStatus) {
        nextResultStatusForTest = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatusForTest;
        nextResultStatusForTest = null;
        return status == null ? STATUS_CANCELLED : status;
    }

    /**
     * 支付一个已签名的订单串（如 partner=..&out_trade_no=..&total_fee=..&sign=".."&sign_type="RSA"）。
     * 在工作线程调用；showLoading 是否显示收银台加载提示（这里没有收银台）。
     */
    public String pay(String orderInfo, boolean showLoading) {
        // This stub returns at once and ignores showLoading, whereas the SDK's pay blocks its
        // worker thread while the Alipay cashier is open.
        String status;
        if (orderInfo == null || orderInfo.length() == 0) {
            status = STATUS_FAILED; // 没有订单串
        } else {
            status = takeResultStatus();
        }
        String memo;
        String result = "";
        if (STATUS_PAID.equals(status)) {
            memo = "";
            result = orderInfo + "&success=\"true\"";
        } else if (STATUS_PENDING.equals(status)) {
            memo = "正在处理中";
            result = orderInfo;
        } else if (STATUS_CANCELLED.equals(status)) {
            memo = "用户中途取消";
        } else {
            memo = "订单支付失败";
        }
        Log.i(TAG, "pay " + (activity == null ? "" : "from " + activity.getClass().getSimpleName() + " ")
                + "answered resultStatus " + status + " for order " + outTradeNo(orderInfo));
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }

    private static String outTradeNo(String orderInfo) {
        if (orderInfo == null) {
            return "(none)";
        }
        for (String part : orderInfo.split("&")) {
            if (part.startsWith("out_trade_no=")) {
                return part.substring("out_trade_no=".length()).replace("\"", "");
            }
        }
        return "(unknown)";
    }
}
