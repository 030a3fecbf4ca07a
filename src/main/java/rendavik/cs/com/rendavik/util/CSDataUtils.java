/*
 * Sends a one-time device activation report. While the "data_active" preference is false, it
 * builds a signed parameter map of URL-encoded device details and posts it. The flag is set only
 * when a non-null response arrives, so a cancelled or failed post is sent again on the next call.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * desc
 * 数据统计 ----》 激活统计
 */

public class CSDataUtils {
    private static final String TAG = "-----CSDataUtils-----";

    /**
     * 激活数据包
     * @param context
     */
    public static void active(final Context context, String game, final String device_imei, String referer) {
        Boolean isFirstActive = (Boolean) SharedPreferenceUtil.getPreference(context, "data_active", false);
        if (!isFirstActive) {
            // Keeps the first 10 digits of the epoch milliseconds, giving seconds: 1700000000123
            // becomes "1700000000".
            String time = System.currentTimeMillis() + "";
            time = time.substring(0, 10);
            final String key = "YOUR_SIGN_KEY";
            // The signature is MD5 over key, game, imei, referer and time joined with no
            // separators, in exactly that order; the receiver must rebuild the same string to
            // check it.
            String sign = MD5.getMD5(key + game + device_imei + referer + time);
            String device_model = null;
            String device_carrier = null;
            String device_resolution = null;
            String device_os = null;
            String device_network = null;
            // If encoding fails, the remaining device fields stay null. UTF-8 is a charset every
            // Java platform must support, so this catch is not expected to run.
            try {
                device_model = URLEncoder.encode(DevicesUtil.getPhoneModel(), "UTF-8");
                device_carrier = URLEncoder.encode(DevicesUtil.getCarrierType(context), "UTF-8");
                // The OS version is sent without URL encoding, unlike the other device fields.
                device_os = DevicesUtil.getSysVersion();
                device_resolution = URLEncoder.encode(DevicesUtil.getDisplay(context), "UTF-8");
                device_network = URLEncoder.encode(DevicesUtil.buildNetworkState(context), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //签名：加密key+游戏参数+imei+渠道+时间戳

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("game", game);
            map.put("ad_param", "");
            map.put("device_model", device_model);
            map.put("sign", sign);
            map.put("do", "device_data");
            map.put("device_carrier", device_carrier);
            map.put("device_os", device_os);
            map.put("platform", 3);
            map.put("device_imei", device_imei);
            map.put("device_resolution", device_resolution);
            map.put("time", time);
            map.put("device_network", device_network);
            map.put("referer", referer);

            CSHttpRequestAsyTask.newInstance().doPost(Constants.URL_ACTIVE, map, new CSMasterHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    LogUtil.getInstance(TAG).e("激活成功" + response);
                    // Any non-null response, whatever its content, marks activation as done and
                    // stops future reports.
                    if (response != null) {
                        SharedPreferenceUtil.savePreference(context, "data_active", true);
                    }
                }

                @Override
                public void onCancel() {
                    LogUtil.getInstance(TAG).e("激活失败");
                }
            });

        }

    }
}
