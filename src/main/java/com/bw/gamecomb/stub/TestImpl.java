/*
 * Simulates the SDK without a real channel: login and payment open dialogs in which the tester
 * picks success, failure or cancel, and each choice is reported through Callback.onFinished.
 * init() stores the Context that showToast() needs, so toasts requested before it are skipped, and
 * it initializes GameCombLite. A chosen successful payment goes through launchPayment(). That
 * method builds an order id with createOrderId() and hands a UserPayInfo to PayTask, whose finish
 * code is forwarded. Lifecycle hooks do nothing.
 */
package com.bw.gamecomb.stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bw.gamecomb.lite.GameCombLite;
import com.bw.gamecomb.lite.task.PayTask;
import com.bw.gamecomb.lite.model.UserPayInfo;
import com.bw.gamecomb.lite.util.LogUtil;
import com.bw.gamecomb.lite.util.NumberUtil;
import com.bw.gamecomb.lite.util.TimeUtil;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class TestImpl extends GameCombSDK {
    /**
     * One shared formatter for log timestamps: fourteen digits of date and time, a dot, then
     * milliseconds.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss.SSS");

    private Callback logoutCallback;
    private Context context;
    private int orientation;
    private String gameId;

    /**
     * Skips the call when cb is null, so callers may pass no callback.
     */
    void notifyCallback(Callback cb, int code, String extJson, String mContent) {
        if (cb != null)
            cb.onFinished(code, extJson, mContent);
    }

    /**
     * Logs under the GCSDK tag with a timestamp, then shows the same text as a toast once init()
     * has set the context.
     */
    void logAndToast(String log_message) {
        Log.i("GCSDK", String.format("[INK][%s][%s]", dateFormat.format(new Date()), log_message));
        showToast(log_message);
    }

    void showToast(final String toastMessage) {
        if (context != null) Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both fields start with fixed sample values. On login the callback gets code 0, a message and
     * JSON such as {"userId":"userName001"}; cancel dismisses the dialog and then reports code 1
     * with nulls. The only callers, startLogin and this method itself, pass a non-null
     * loginCallback.
     */
    void showLoginDialog(final Activity curActivity, final Callback loginCallback) {
        LinearLayout content = new LinearLayout(curActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        
        final EditText userNameInput = new EditText(curActivity);
        userNameInput.setHint("登录帐号");
        userNameInput.setText("userName001");
        content.addView(userNameInput);

        final EditText passwordInput = new EditText(curActivity);
        passwordInput.setHint("登录密码");
        passwordInput.setText("password");
        content.addView(passwordInput);

        AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);
        builder.setTitle("登录");
        builder.setView(content);
        builder.setCancelable(false);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String userName = userNameInput.getText().toString();
                String password = passwordInput.getText().toString();
                // Empty input shows a toast and the login dialog again; nothing is reported yet.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    Toast.makeText(curActivity, "请输入帐号和密码后继续!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    showLoginDialog(curActivity, loginCallback);
                    return;
                }
                JSONObject cbData = new JSONObject();
                try {
                    cbData.put("userId", userName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loginCallback.onFinished(0, "登陆成功", cbData.toString());
                dialog.dismiss();
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loginCallback.onFinished(1, null, null);
            }

        });
        builder.create().show();
    }

    /**
     * Pads with leading zeros to the given length. Longer input is returned unchanged, not
     * truncated; for example, padLeft("42", 4) gives "0042".
     */
    protected final String padLeft(String number, int length) {
        String resultStr = "";
        int zeroCount = length - number.length();
        if (zeroCount > 0) {
            for (int i = 0; i < zeroCount; i++)
                resultStr += "0";
            resultStr += number;
            return resultStr;
        } else {
            return number;
        }
    }
    
    // Builds an order id from the current time and a random serial, both in base 62.
    protected final String createOrderId() {
        // new BigInteger(time) needs TimeUtil's formatted text to be all digits, otherwise it
        // throws NumberFormatException.
        String time = TimeUtil.format(TimeUtil.now());
        // Math.random() * 1000000 gives 0 to 999999, which is padded to six digits.
        String random = padLeft(String.valueOf((int) (Math.random() * 1000000)), 6);

        String type = "1";
        String spId = padLeft("3", 4);
        String userId = padLeft(NumberUtil.toRadixString(new BigInteger(time), 62), 9);
        // The leading zeros of spId vanish in the BigInteger. For example, random 42 gives
        // "0003000042", the number 3000042, which is then converted and padded to six characters.
        String serialId = padLeft(NumberUtil.toRadixString(new BigInteger(spId + random), 62), 6);
        // The id is "1" followed by at least 9 and then at least 6 characters; padLeft never
        // truncates, so longer conversions make a longer id.
        String orderId = type + userId + serialId;
        LogUtil.log("getSingleOrder = " + orderId);
        return orderId;
    }

    /**
     * Runs the simulated payment through PayTask with a fresh order id. cbData is the JSON built
     * by startPayment and goes back unchanged as the callback's third argument, while the second
     * argument is the content PayTask reports.
     */
    private void launchPayment(final Activity curActivity, final int amount, final String prodId,
            final String cpOrderId, final String cpExt, final int paytype, final Callback paymentCallback, final String cbData) {
        LogUtil.log("TEstImpl doStartPayment with payType");
        UserPayInfo userInfo = new UserPayInfo(createOrderId(), cpOrderId, "type", "", amount + "",
                prodId, cpExt);
        PayTask payoff = new PayTask(curActivity, userInfo, new PayTask.OnPayFinishedListener() {
            @Override
            public void onFinished(final int paymentFinishCode, final String mContent) {
                // Every finish code, including 0 and 0x20, is passed on as it arrives.
                if (paymentFinishCode == 0) {
                    notifyCallback(paymentCallback, paymentFinishCode, mContent, cbData);
                } else if (paymentFinishCode == 0x20) {
                    notifyCallback(paymentCallback, paymentFinishCode, mContent, cbData);
                } else {
                    notifyCallback(paymentCallback, paymentFinishCode, mContent, cbData);
                }
            }
        });
        payoff.execute();
    }

    /**
     * Returns a new single-entry list on each call, so bitmaps cached through getLogoBitmap's
     * iterator last only for that iterator's list.
     */
    @Override
    protected List<LogoBitmap> getLogoList(Activity curActivity) {
        List<LogoBitmap> result = new Vector<LogoBitmap>();
        result.add(new LogoBitmap("gclogo.png", 3));
        return result;
    }

    @Override
    public String getChannelId() {
        return GameCombLite.getInstance().getChannelId();
    }

    /**
     * The second argument is kept as gameId and passed to GameCombLite together with the fixed
     * values "3" and true. The callback gets code 0 and JSON {"paytype_supported":"2"}, which is
     * KEY_PAYMENT_PAYTYPE_ALL as text.
     */
    @Override
    public void init(Activity curActivity, final String gid, int orientation, final Callback initCallback) {
        context = curActivity;
        this.orientation = orientation;
        this.gameId = gid;
        logAndToast("init");
        GameCombLite.getInstance().init(curActivity, gid, "3", true);
        JSONObject cbData = new JSONObject();
        try {
            cbData.put("paytype_supported", GameCombSDK.KEY_PAYMENT_PAYTYPE_ALL+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (initCallback != null) {
            initCallback.onFinished(0, null, cbData.toString());
        }
    }

    @Override
    public void onActivityResult(Activity curActivity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Activity curActivity) {

    }

    @Override
    public void onDestory(Activity curActivity) {

    }

    @Override
    public void onNewIntent(Activity curActivity, Intent newIntent) {

    }

    @Override
    public void onPause(Activity curActivity) {

    }

    @Override
    public void onRestart(Activity curActivity) {

    }

    @Override
    public void onResume(Activity curActivity) {

    }

    @Override
    public void onStart(Activity curActivity) {

    }

    @Override
    public void onStop(Activity curActivity) {

    }

    @Override
    public void setLogoutCallback(Callback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    /**
     * Does nothing if loginCallback is null. The chooser offers login, login failure and cancel:
     * the first opens showLoginDialog, the second reports code 16 with a message, and any other
     * choice reports 1.
     */
    @Override
    public void startLogin(final Activity curActivity, final Callback loginCallback) {
        if (loginCallback != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);
            builder.setCancelable(false).setTitle("请选择登录流程")
                    .setItems(new String[] { "登录", "登录失败", "用户取消" }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                showLoginDialog(curActivity, loginCallback);
                            } else if (which == 1) {
                                loginCallback.onFinished(16, "登录失败", null);
                            } else {
                                loginCallback.onFinished(1, null, null);
                            }
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Succeeds at once with code 0 and shows no dialog.
     */
    @Override
    public void startLogout(Activity curActivity, final Callback logoutCallback) {
        notifyCallback(logoutCallback, 0, "注销成功", null);
    }

    /**
     * Builds the JSON returned with every outcome: cpExt under cbData, amount, cpOrderId,
     * channelId and PayType. The tester then picks the result: success runs launchPayment, failure
     * reports 0x20 and cancel reports 1.
     */
    @Override
    public void startPayment(final Activity curActivity, final int amount, final String prodId, final String cpOrderId,
            final String cpExt, final int paytype, final Callback paymentCallback) {
        logAndToast("startPayment with payType");

        JSONObject cbData = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null cpExt or cpOrderId is
            // left out of the JSON.
            cbData.put("cbData", cpExt);
            cbData.put("amount", amount);
            cbData.put("cpOrderId", cpOrderId);
            cbData.put("channelId", getChannelId());
            // SMS and ALL both map to "SMZYouxijidi"; ONLINE and any other code map to "CGC".
            if (paytype == KEY_PAYMENT_PAYTYPE_ALL || paytype == KEY_PAYMENT_PAYTYPE_SMS)
                cbData.put("PayType", "SMZYouxijidi");
            else
                cbData.put("PayType", "CGC");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mContent = cbData.toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);
        builder.setCancelable(false).setTitle("请选择要模拟的下单结果")
                .setItems(new String[] { "下单成功", "下单失败", "用户取消" }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.log("TestImpl startPayment swich = " + which);
                        if (which == 0) {
                            launchPayment(curActivity, amount, prodId, cpOrderId, cpExt, paytype, paymentCallback,
                                    mContent);
                        } else if (which == 1) {
                            notifyCallback(paymentCallback, 0x20, "下单失败", mContent);
                        } else {
                            notifyCallback(paymentCallback, 1, null, mContent);
                        }
                    }
                });
        builder.create().show();
    }
}
