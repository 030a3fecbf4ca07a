/*
 * Dialog that shows a gift code together with a title and description taken from the first element
 * of a JSON array. addContent must be called before the dialog is first shown, because onCreate
 * copies the fields into the views only once. The confirm button copies the code, stores it as a
 * true boolean preference and dismisses the dialog; the cancel button only dismisses it.
 */
package rendavik.cs.com.rendavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.util.LogUtil;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包码弹窗
 */
public class CSGitCodeDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "-----CSGitCodeDialog-----";
    private Activity activity;
    /**
     * 礼包标题
     */
    private String title = "";
    /**
     * 礼包说明
     */
    private String description = "";
    /**
     * 礼包码
     */
    private String card = "";

    private TextView tvGitTitle;
    private TextView tvGitCode;
    private TextView tvGitDes;
    private TextView tvSubmit;
    private TextView tvCancel;

    /**
     * The activity is kept so the clipboard, toasts and preferences can be reached from onClick.
     */
    public CSGitCodeDialog(Activity activity) {
        super(activity, R.style.MyDialogStyle);
        this.activity = activity;
    }

    /**
     * 设置礼包内容
     *
     * @param giftListJson 礼包列表json，取第一个礼包的标题及说明
     * @param card 礼包码
     */
    public void addContent(String giftListJson, String card) {
        // The code is stored before parsing, so it is still shown if the JSON is malformed.
        this.card = card;
        try {
            JSONArray jsonArray = new JSONArray(giftListJson);
            // Only index 0 is read. An empty or malformed array throws JSONException, which is
            // caught and leaves title and description unchanged, "" by default.
            JSONObject gift = jsonArray.getJSONObject(0);
            // optString returns "" for a missing key, so absent fields show as empty text rather
            // than failing.
            title = gift.optString("title");
            description = gift.optString("ext4");
        } catch (JSONException e) {
            LogUtil.getInstance(TAG).e("礼包解析出错：" + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_show_gitcode);
        // Touches outside the dialog don't close it, so the buttons are the on-screen way to close
        // it.
        setCanceledOnTouchOutside(false);
        tvGitTitle = findViewById(R.id.tv_gittitle);
        tvGitCode = findViewById(R.id.tv_gitcode);
        tvGitDes = findViewById(R.id.tv_gitdes);
        tvSubmit = findViewById(R.id.tv_submit);
        tvCancel = findViewById(R.id.tv_cancle);
        tvSubmit.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        // Runs after all the views are found. Fields changed after this point don't appear unless
        // showContent runs again.
        showContent();
    }

    private void showContent() {
        tvGitTitle.setText(title);
        tvGitCode.setText(card);
        //礼包说明可能是富文本
        if (description.contains("<")) {
            tvGitDes.setText(Html.fromHtml(description));
        } else {
            tvGitDes.setText(description);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {//复制礼包码
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("card", card));
            Toast.makeText(activity, "礼包码已复制", Toast.LENGTH_SHORT).show();
            //标记该礼包码已显示过
            SharedPreferenceUtil.savePreference(activity, card, true);
            dismiss();
        } else if (v.getId() == R.id.tv_cancle) {
            dismiss();
        }
    }
}
