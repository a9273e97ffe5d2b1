/*
 * Bootstraps the payment SDK and keeps its shared state in static fields. loadResources stores the
 * Activity as the static context and reads push ids from assets/tompay.properties, then
 * startUpNotify starts the loader thread, the startup task and the push service. requestStartup
 * parses the startup reply and, while no products are cached, chains into requestProductInfo,
 * which also fills cardConfig once; screens read these cached values. Each request goes through
 * PaymentRequest and returns null when resultcode is not "00000" or the reply does not parse.
 * checkVersion must run before updateVersion because it saves the download URL the dialog uses.
 */
package com.norvavel.gpointpayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.norvavel.payment.ui.BackKeyBlockingListener;
import com.norvavel.payment.ui.DialogDismissListener;
import com.norvavel.payment.ui.HttpConnectInterface;
import com.norvavel.payment.ui.NameCodeExtra;
import com.norvavel.payment.ui.PaymentRequest;
import com.norvavel.payment.ui.PropertiesLoader;
import com.norvavel.payment.ui.ResourceIds;
import com.norvavel.payment.ui.SdkLog;
import com.norvavel.payment.ui.StartupTask;
import com.norvavel.payment.ui.StringQuad;
import com.norvavel.payment.ui.TaskClickListener;
import com.norvavel.payment.ui.ValueHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付SDK的启动入口: 读取配置, 向支付服务器获取启动信息、支付点信息和充值卡配置, 检查版本并开启消息推送服务
 */
public class TomPaymentStartup {
    private static final String TAG = "TomPaymentStartup";

    /**
     * Set by loadResources. getServerUrl, reportDeviceInfo and checkVersion read settings through
     * it, and updateVersion builds its dialog on it, so it must be an Activity set before any of
     * them runs.
     */
    public static Context context;
    /** 支付点信息, 启动时或第一次支付时获取 */
    public static ProductInfo allProductInfo;
    /** 充值卡配置, 与支付点信息一同获取 */
    public static CardConfig cardConfig;
    /**
     * loadGofferInfo returns a GofferInfo but does not store it in this field.
     */
    public static GofferInfo gofferInfo;
    /**
     * Replaced by requestStartup on each successful startup reply, before the product request
     * runs.
     */
    public static Settings settings;
    public static StartupInfo startupInfo;
    /** 游戏列表与消息推送所用的标识 */
    public static GameIds gameIds;
    /**
     * Extra query text appended to the startup request; null means nothing is appended.
     */
    private static String deviceInfo;
    /**
     * Saved by checkVersion and handed to the dialog's download button in updateVersion; it stays
     * null until checkVersion finds a different version.
     */
    private static String updateUrl;

    /** 支付点信息 */
    public static final class ProductInfo {
        /**
         * requestProductInfo fills each entry this way: name holds payId, code holds price, url
         * holds flowerPrice and extra holds coinPrice.
         */
        public List<StringQuad> products = new ArrayList<StringQuad>();
        public List<String> payTypes = new ArrayList<String>();
        public String currencyName;
        /**
         * Both flags are true only when the server sends the string "1"; any other value, such as
         * "0", gives false.
         */
        public boolean gofferEnabled;
        public boolean gCoinEnabled;
    }

    /** 充值卡配置: name 卡类型, code 面值(分), extra 可获得的G币 */
    public static final class CardConfig {
        /**
         * Filled from the cards array: name from type, code from value, extra from coins.
         */
        public List<NameCodeExtra> cardOptions = new ArrayList<NameCodeExtra>();
        public String currencyName;
    }

    /** 账户中心的标题文字 */
    public static final class GofferInfo {
        public String infoTabText;
        public String gameTabText;
        public String titleText;
    }

    /** 账户绑定的提示文字 */
    public static final class Settings {
        public String bindRewardHint;
        public String unboundHint;
        public String activatedHint;
    }

    public static final class StartupInfo {
        public String appId;
    }

    /** 队列号, 合作方号, 游戏组号 */
    public static final class GameIds {
        public String queueId;
        public String partnerId;
        public String groupId;
    }

    public static void startUpNotify(Activity activity) {
        // Runs first so the static context, resource ids and push ids exist before the loader
        // thread, the startup task and the push service start.
        loadResources(activity);
        new Thread(new PropertiesLoader()).start();
        new StartupTask().execute(new Object[0]);
        activity.startService(new Intent(activity, MsgPushInfoService.class));
    }

    /** SDK界面所需的上下文、资源id和推送的游戏号; 游戏未启动的进程里由打开的界面自己加载 */
    public static void loadResources(Activity activity) {
        context = activity;
        ResourceIds.loadResourceIds(activity);
        Properties props = getSettings(activity);
        gameIds = new GameIds();
        // Missing keys fall back to "00", "00" and "1", so the push ids are set even when the
        // properties file is absent.
        gameIds.queueId = props.getProperty("tompushmsgqid", "00");
        gameIds.partnerId = props.getProperty("tompushmsgpartnerid", "00");
        gameIds.groupId = props.getProperty("tompushmsggid", "1");
    }

    /** 本机的用户号, 第一次使用时生成并保存 */
    public static String getUserId(Context context) {
        // Private preferences keep the id across launches; the three id getters below return this
        // same value.
        SharedPreferences prefs = context.getSharedPreferences("payAndReg_info", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", "");
        // An empty stored value triggers generation, whether the key is absent or was saved empty.
        if (userId.length() == 0) {
            // A random UUID with its dashes removed, which leaves 32 hexadecimal characters.
            userId = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is stored before it is returned and later
            // calls read the same value.
            prefs.edit().putString("userId", userId).commit();
        }
        return userId;
    }

    public static String getDeviceUserId(Context context) {
        return getUserId(context);
    }

    public static String getClientId(Context context) {
        return getUserId(context);
    }

    public static String getGameUserId(Context context) {
        return getUserId(context);
    }

    /** assets下的tompay.properties */
    public static Properties getSettings(Context context) {
        // Reopens and parses the asset file on each call. A missing or unreadable file is logged
        // and an empty Properties is returned, so callers get their getProperty defaults.
        Properties props = new Properties();
        try {
            InputStream in = context.getAssets().open("tompay.properties");
            props.load(in);
            in.close();
        } catch (IOException e) {
            SdkLog.logError(TAG, e.getMessage());
        }
        return props;
    }

    public static String getServerUrl() {
        // Returns an empty string when the key is missing, and then every PaymentRequest URL
        // starts with "/".
        return getSettings(context).getProperty("tompayserverurl", "");
    }

    public static String getTag() {
        return TAG;
    }

    public static String getDeviceInfo(Context context) {
        try {
            // Lower-cases the model, then URL-encodes it and the OS release; model "Pixel 3" and
            // release "9" give "ua=pixel+3&os=9". The result is query text meant to be appended
            // after "&".
            return "ua=" + URLEncoder.encode(Build.MODEL.toLowerCase(), "UTF-8") + "&os="
                    + URLEncoder.encode(String.valueOf(Build.VERSION.RELEASE), "UTF-8");
        } catch (IOException e) {
            // UnsupportedEncodingException is an IOException; when it is thrown, the device part
            // is left empty.
            return "";
        }
    }

    public static void setDeviceInfo(String info) {
        deviceInfo = info;
    }

    /** 向统计接口上报设备信息 */
    public static void reportDeviceInfo(String info, String type) {
        // info is appended without encoding, so it must already be query text like the result of
        // getDeviceInfo. The user id comes from getUserId and is created here if needed.
        HttpConnectInterface.fetchText(getSettings(context).getProperty("tompaystatsurl", "https://pay-stats.example/pay/log.jsp")
                + "?userId=" + getUserId(context) + "&type=" + type + "&" + info);
    }

    /** 获取启动信息, 成功时一并获取支付点信息 */
    public static StartupInfo requestStartup(String serverUrl, PaymentRequest request) {
        try {
            // A failed request yields "-1", which is not a JSON object, so the constructor throws
            // and the method returns null; a missing key fails the same way.
            JSONObject o = new JSONObject(request.getStartupData(serverUrl, deviceInfo));
            if (!"00000".equals(o.getString("resultcode"))) {
                return null;
            }
            StartupInfo info = new StartupInfo();
            info.appId = o.getString("appId");
            Settings hints = new Settings();
            hints.bindRewardHint = o.getString("bindRewardHint");
            hints.unboundHint = o.getString("unboundHint");
            hints.activatedHint = o.getString("activatedHint");
            // The hints are published before the product fetch, so they stay set even if that
            // fetch fails.
            settings = hints;
            // Products are fetched only while nothing is cached; a failed fetch leaves null, and
            // the next successful startup tries again.
            if (allProductInfo == null) {
                allProductInfo = requestProductInfo(getUserId(context), request);
            }
            return info;
        } catch (JSONException e) {
            SdkLog.logError(TAG, e.getMessage());
            return null;
        }
    }

    /** 获取支付点信息, 充值卡配置尚未获取时一并获取 */
    public static ProductInfo requestProductInfo(String userId, PaymentRequest request) {
        try {
            JSONObject o = new JSONObject(request.getProductInfo(userId));
            if (!"00000".equals(o.getString("resultcode"))) {
                return null;
            }
            ProductInfo info = new ProductInfo();
            info.currencyName = o.getString("currencyName");
            info.gofferEnabled = "1".equals(o.getString("goffer"));
            info.gCoinEnabled = "1".equals(o.getString("gcoin"));
            JSONArray types = o.getJSONArray("payTypes");
            for (int i = 0; i < types.length(); i++) {
                info.payTypes.add(types.getString(i));
            }
            JSONArray products = o.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                StringQuad product = new StringQuad();
                product.name = p.getString("payId");
                product.code = p.getString("price");
                product.url = p.getString("flowerPrice");
                product.extra = p.getString("coinPrice");
                info.products.add(product);
            }
            if (cardConfig == null) {
                // A malformed card reply throws into the catch below, so the whole call returns
                // null and the products parsed above are dropped.
                JSONObject c = new JSONObject(request.getCardConfig());
                CardConfig cards = new CardConfig();
                cards.currencyName = c.getString("currencyName");
                JSONArray options = c.getJSONArray("cards");
                for (int i = 0; i < options.length(); i++) {
                    JSONObject p = options.getJSONObject(i);
                    NameCodeExtra option = new NameCodeExtra();
                    option.name = p.getString("type");
                    option.code = p.getString("value");
                    option.extra = p.getString("coins");
                    cards.cardOptions.add(option);
                }
                // Assigned only after every card parses, so a partial list is never published.
                cardConfig = cards;
            }
            return info;
        } catch (JSONException e) {
            SdkLog.logError(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Uses the same success rule as the other requests; the result is returned and not cached.
     */
    public static GofferInfo loadGofferInfo(String userId, PaymentRequest request) {
        try {
            JSONObject o = new JSONObject(request.getGofferInfo(userId));
            if (!"00000".equals(o.getString("resultcode"))) {
                return null;
            }
            GofferInfo info = new GofferInfo();
            info.infoTabText = o.getString("infoTab");
            info.gameTabText = o.getString("gameTab");
            info.titleText = o.getString("title");
            return info;
        } catch (JSONException e) {
            SdkLog.logError(TAG, e.getMessage());
            return null;
        }
    }

    /** 账户中心新消息数, 格式为 "数目,是否有新消息(1为有)" */
    public static String GetGofferManInfo(Context context) {
        // Builds its own request from businessId and payId in tompay.properties. It returns the
        // raw reply, or "-1" on failure, without parsing it.
        Properties props = getSettings(context);
        return new PaymentRequest(props.getProperty("tompaybusinessId", ""), props.getProperty("tompayPayId", ""))
                .getNoticeCount(getUserId(context));
    }

    /** 服务器上的版本与本地tompayversion不同时返回新版本号, 否则返回null */
    public static ValueHolder checkVersion() {
        Properties props = getSettings(context);
        PaymentRequest request = new PaymentRequest(props.getProperty("tompaybusinessId", ""), props.getProperty("tompayPayId", ""));
        try {
            // Reuses the startup endpoint. Its resultcode is not checked; only version and apkUrl
            // are read.
            JSONObject o = new JSONObject(request.getStartupData(getServerUrl(), deviceInfo));
            String version = o.getString("version");
            // A missing tompayversion key makes any server version count as new. An equal string
            // returns null and leaves updateUrl unchanged.
            if (version.equals(props.getProperty("tompayversion"))) {
                return null;
            }
            updateUrl = o.getString("apkUrl");
            ValueHolder holder = new ValueHolder();
            holder.value = version;
            return holder;
        } catch (JSONException e) {
            SdkLog.logError(TAG, e.getMessage());
            return null;
        }
    }

    /** 提示升级, 确定后下载新版本 */
    public static void updateVersion(String newVersion) {
        // context must still be an Activity here. The download button receives the updateUrl saved
        // by the latest checkVersion.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("版本更新")
                .setMessage("发现新版本" + newVersion + ", 是否下载更新?")
                .setPositiveButton("下载", new TaskClickListener(updateUrl)).create();
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogDismissListener(dialog));
        // Back, search and menu keys are swallowed, so the dialog closes only through its buttons.
        dialog.setOnKeyListener(new BackKeyBlockingListener());
        dialog.show();
    }
}
