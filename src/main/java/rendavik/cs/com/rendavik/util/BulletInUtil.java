/*
 * Fetches the game's announcement list, decides whether to show an announcement dialog, and then
 * moves on to a gift-code request, so the gift dialog can follow the announcement. bulletin posts
 * the announcement query; on an empty list, a failed check, a parse error, a cancelled request or
 * the dialog being dismissed, it calls requeGitCode. requeGitCode posts the gift query and hands
 * any non-empty result to getGitCode. getGitCode parses the first gift entry and posts a second
 * request to claim a card, which it shows in CSGitCodeDialog. Parsed values are kept in static
 * fields shared by all calls, so a later call overwrites an earlier one's values.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.dialog.CSGitCodeDialog;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告判断类，合并公告和礼包请求达到同时弹出
 */

public class BulletInUtil {
    /**
     * 公告标题和富文本
     */
    private static String bulletintitle,bulletinext,bulletinurl;
    /**
     * 总时长
     */
    private static int closeSecond;

    private static final String TAG = "-----BulletInUtil-----";
    /**
     * 活动开始时间和结束时间
     */
    private static String startTime,endTime;
    /**
     * 显示公告所需的最低充值金额
     */
    private static float money;
    /**
     * 公告对应的版本号和当前版本号
     */
    private static int version,oldversion;
    /**
     * 是否显示，1为显示
     */
    private static int open;
    /**
     * 按钮的名称
     */
    private static  String btName;
    /**
     * 礼包cardType 
     */
    private static String gitCode;
    /**
     * 礼包标题
     */
    private static String title;
    /**
     *gameId 
     */
    private static String gameId;
    private static String gitMsg;
    /**
     * 礼包名字
     */
    private static String gitName;
    /**
     * 渠道id
     */
    private static String referer;
    private static int limitMoney;

    /**
     * 请求公告
     * @param activity
     * @param registerTime
     * @param referer
     * @param session
     * @param allmoney
     */
    public static void bulletin(final Activity activity, final String registerTime, final String referer, final String session, final float allmoney) {
        final HashMap<String, Object> mapnr = new HashMap<>();
        mapnr.put("do", "filter_data");
        mapnr.put("name","安卓sdk分游戏公告");
        // Filters announcements by the gameId from the h5game.properties asset, which is an empty
        // string when the asset cannot be read.
        mapnr.put("map[thumb]", ChannelUtil.loadConfig(activity));
        mapnr.put("postfix", "android_sdk_notice");
        CSHttpRequestAsyTask.newInstance().doPost(Constants.BULLETIN, mapnr, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // A null response counts as a failed request, and the flow goes on to the gift
                // request.
                if (response != null) {
                    // Only the exact text "[]" counts as "no announcements"; any other text is
                    // parsed as a JSON array.
                    if (response.equals("[]")){
                        requeGitCode(activity,referer,session);
                    }else {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Each element overwrites the same static fields, so after the loop
                            // only the last entry's values reach the display check.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objCode = jsonArray.optJSONObject(i);
                                bulletintitle=objCode.optString("title");
                                bulletinurl=objCode.optString("url");
                                bulletinext=objCode.optString("ext4");
                                startTime=objCode.optString("ext1");
                                endTime=objCode.optString("ext2");
                                // ext7, ext6 and ext5 must be integer strings; an empty or
                                // non-numeric value throws NumberFormatException, which the catch
                                // below turns into a direct gift request.
                                closeSecond=Integer.valueOf(objCode.optString("ext7"));
                                open=Integer.valueOf(objCode.optString("ext6"));
                                version=Integer.valueOf(objCode.optString("ext5"));
                                // An empty ext3 means no minimum top-up. For example, ext3 "30"
                                // with allmoney 25 gives money 30, so the money<=allmoney check
                                // below fails and no announcement is shown.
                                if (objCode.optString("ext3").equals("")){
                                    money=0;
                                }else {
                                    money=Float.valueOf(objCode.optString("ext3"));
                                }

                                btName=objCode.optString("ext8");

                                LogUtil.getInstance(TAG).e(startTime+"==="+endTime+"time="+closeSecond);

                                // The app's own version code; the announcement is shown only when
                                // it equals the ext5 value from the server.
                                oldversion = DevicesUtil.getVersionCode(activity);
                            }

                            // All three must hold. For example, with open 1, version 12,
                            // oldversion 12, money 0 and allmoney 0, the dialog is built; an open
                            // of 0 or a version mismatch goes straight to the gift request.
                            if (open==1 && version==oldversion && money<=allmoney){
                                // Empty rich text leaves nothing to render, so the dialog is
                                // skipped.
                                if (bulletinext.equals("")){
                                    requeGitCode(activity,referer,session);
                                }else {
                                CSBulletinDialog bulletin = new CSBulletinDialog(activity, bulletintitle, bulletinurl, bulletinext, btName, closeSecond);
                                // Registered before show(), so closing the announcement starts the
                                // gift request; this is what puts the gift dialog after the
                                // announcement.
                                bulletin.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        requeGitCode(activity,referer,session);
                                    }
                                });
                                // Checks the ext1/ext2 window against registerTime; outside it the
                                // unshown dialog is dropped and the gift request runs at once.
                                if (DateCompareUtil.isShowBulletin(startTime, endTime, registerTime)) {//判断时间
                                    bulletin.show();
                                } else {
                                    requeGitCode(activity,referer,session);
                                }
                                }
                            }else {
                                requeGitCode(activity,referer,session);
                            }

                        } catch (JSONException | NumberFormatException e) {
                            // A parse failure still falls through to the gift request, so one bad
                            // announcement does not block gifts.
                            LogUtil.getInstance(TAG).e("公告解析报错:"+e.toString());
                            requeGitCode(activity,referer,session);
                        }
                    }
                } else {
                    LogUtil.getInstance(TAG).e("获取公告失败");
                    requeGitCode(activity,referer,session);
                }

            }

            @Override
            public void onCancel() {
                // A cancelled announcement request still triggers the gift request.
                requeGitCode(activity,referer,session);
            }
        });
    }

    /**
     * 礼包请求
     */
    public static void requeGitCode(final Activity activity,final String referer,final String session){
        // Gift query; it filters by channel (referer) and by the gameId from the properties asset.
        final HashMap<String, Object> paramsgit = new HashMap<>();
        paramsgit.put("do", "filter_data");
        paramsgit.put("postfix", "sdk_gift");
        paramsgit.put("name","SDK%E6%B8%B8%E6%88%8F%E7%A4%BC%E5%8C%85");
        paramsgit.put("map[ext2]", referer);
        paramsgit.put("map[url]", ChannelUtil.loadConfig(activity));
        CSHttpRequestAsyTask.newInstance().doPost(Constants.REQUEST_GIT_CODE, paramsgit, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    // An empty response or the exact text "[]" means no gift, and the flow ends
                    // here with nothing shown.
                    if (!TextUtils.isEmpty(response)&&!response.equals("[]")) {
                        getGitCode(activity,response,session);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
           // A cancelled gift query only logs; no dialog is shown.
           LogUtil.getInstance(TAG).e("请求中断");
            }
        });
    }

    /**
     * 获取礼包码
     */
    public static void getGitCode(final Activity activity,final String reqresponse,final String session){
        // Reads only the first array element; getString throws on any missing key, which ends the
        // method before the claim request is sent.
        try {
            JSONArray jsonArray = new JSONArray(reqresponse);
            JSONObject objCode = jsonArray.getJSONObject(0);
            gameId = objCode.getString("url");
            gitCode = objCode.getString("ext1");
            title = objCode.getString("title");
            gitName = objCode.getString("thumb");
            gitMsg = objCode.getString("ext4");
            // Overwrites the static referer with the value from the response.
            referer = objCode.getString("ext2");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Claim request: the card type and game id come from the gift entry, and the session
        // identifies the player.
        final HashMap<String, Object> map = new HashMap<>();
        map.put("cardType", gitCode);
        map.put("gid", gameId);
        map.put("session_id", session);
        CSHttpRequestAsyTask.newInstance().doPost(Constants.GET_GIT_CODE, map, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws if "card" is absent; the catch below swallows it and no
                        // dialog appears.
                        String card = jsonObject.getString("card");
                        if (card != null && !card.equals("")) {
                            // The preference is keyed by the card value itself and defaults to
                            // false; the dialog is shown only while it is false.
                            boolean isFirst = (boolean) SharedPreferenceUtil
                                    .getPreference(activity, card, false);
                            if (!isFirst) {
                                CSGitCodeDialog gitDialog = new CSGitCodeDialog(activity);
                                // The dialog receives the raw gift-query response together with
                                // the claimed card.
                                gitDialog.addContent(reqresponse, card);
                                gitDialog.show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                LogUtil.getInstance(TAG).e("请求中断");
            }
        });
    }
}
