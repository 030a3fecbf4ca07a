/*
 * Posts a parameter map to a URL on a background thread with up to three attempts, then reports to
 * a CSMasterHttpCallBack on the UI thread. It follows the same steps as CSMasterAsyTask but waits
 * longer to connect, and it turns a null result into onCancel, so onResponse only receives a
 * non-null body. doPost stores the callback and calls execute, and doInBackground retries.
 * onPostExecute or onCancelled then calls the callback at most once and clears it.
 */
package rendavik.cs.com.rendavik.http;

import android.os.AsyncTask;

import rendavik.cs.com.rendavik.common.http.CSMasterAsyTask;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 基于AsyncTask开发的网络请求
 */
public class CSHttpRequestAsyTask extends AsyncTask<Object, Void, String> {

    /**
     * 日志
     */
    private static final String TAG = "-----CSHttpRequestAsyTask-----";

    private static final int BUFFER_SIZE = 8 * 1024;

    private static final int MAX_RETRY_TIME = 3;

    /**
     * Connect timeout of 50 s, longer than the 20 s in CSMasterAsyTask; no read timeout is set.
     */
    private static final int TIME_OUT = 50 * 1000;

    private static final String SERVLET_POST = "POST";

    private int retryCount;

    private CSMasterHttpCallBack callBack;

    /**
     * Returns a new CSMasterAsyTask, not an instance of this class, so requests made through it
     * follow that class's callback rules, where a failure reaches onResponse as null.
     */
    public static CSMasterAsyTask newInstance() {
        return new CSMasterAsyTask();
    }

    /**
     * @param url 请求地址
     * @param paramMap 请求参数
     * @param callBack 请求回调
     */
    public void doPost(String url, Map<String, Object> paramMap,
                       CSMasterHttpCallBack callBack) {
        this.callBack = callBack;
        if (paramMap == null) {
            paramMap = new HashMap<String, Object>();
        }
        LogUtil.getInstance(TAG).e("请求URL:" + url);
        // An AsyncTask executes only once; a second doPost on the same instance throws
        // IllegalStateException.
        this.execute(url, paramMap);
    }

    @Override
    protected String doInBackground(Object... arg0) {
        String result = null;
        // Each pass is one attempt; a non-200 status or any caught exception leaves result null,
        // so the loop runs again until a body arrives or three attempts have been made (retryCount
        // 0, 1, 2).
        while (result == null && retryCount < MAX_RETRY_TIME) {
            // Checked only at the start of each attempt, so a request already in progress finishes
            // before cancellation is noticed.
            if (isCancelled()) {
                result = null;
                break;
            }

            HttpURLConnection urlConn = null;
            try {
                URL url = new URL((String) arg0[0]);
                urlConn = (HttpURLConnection) url
                        .openConnection();

                urlConn.setConnectTimeout(TIME_OUT);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);

                urlConn.setRequestMethod(SERVLET_POST);
                urlConn.setInstanceFollowRedirects(true);
                urlConn.setRequestProperty("Charset", "UTF-8");
                urlConn.connect();
                // Parameters go in the request body after connect(); doPost supplied the map as
                // the second execute argument.
                String paramStr = prepareParam((Map<String, Object>) arg0[1]);
                LogUtil.getInstance(TAG).e("请求参数：" + paramStr);
                DataOutputStream dos = new DataOutputStream(
                        urlConn.getOutputStream());
                dos.write(paramStr.getBytes("UTF-8"));
                dos.flush();
                dos.close();

                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    byte[] data = readStream(urlConn.getInputStream());
                    result = new String(data, "UTF-8");
                    LogUtil.getInstance(TAG).e("Post请求方式成功，返回数据如下：" + result);
                } else {
                    result = null;
                    LogUtil.getInstance(TAG).e("Post方式请求失败");
                }
            } catch (ProtocolException e) {
                LogUtil.getInstance(TAG).e("CSMasterAsyTask-ProtocolException");
                result = null;
            } catch (IOException e) {
                LogUtil.getInstance(TAG).e("CSMasterAsyTask-IOException");
                result = null;
            } catch (Exception e) {
                result = null;
                LogUtil.getInstance(TAG).e("CSMasterAsyTask-Exception"+e.toString());
            } finally {
                // Disconnect runs on success and on failure, releasing each attempt's connection
                // before the next try.
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
            retryCount++;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        LogUtil.getInstance(TAG).e("onPostExecute:" + callBack + "," + isCancelled());
        if (callBack != null && !isCancelled()) {
            LogUtil.getInstance(TAG).e("网络请求:" + "onPostExecute：" + result);
            // A null result after all attempts is reported as onCancel, so callers cannot tell an
            // exhausted retry from a real cancellation.
            if (result != null) {
                callBack.onResponse(result);
            }else{
                callBack.onCancel();
            }
            // Cleared so the task no longer holds the callback after delivering to it.
            callBack = null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        LogUtil.getInstance(TAG).e("onCancelled的callBack不为空");
        if (callBack != null) {
            LogUtil.getInstance(TAG).e("网络请求:" + "onCancelled()");
            callBack.onCancel();
            callBack = null;
        }
    }

    /**
     * Builds a body such as a=1&b=2 from the map, with no separator before the first pair; values
     * are appended through toString without URL encoding, and an empty map gives an empty string.
     */
    private static String prepareParam(Map<String, Object> paramMap) {
        StringBuffer sb = new StringBuffer();
        if (paramMap.isEmpty()) {
            return "";
        } else {
            for (String key : paramMap.keySet()) {
                Object value = paramMap.get(key);
                if (sb.length() < 1) {
                    sb.append(key).append("=").append(value);
                } else {
                    sb.append("&").append(key).append("=").append(value);
                }
            }
            return sb.toString();
        }
    }

    /**
     * Reads the whole response into memory in 1 KB chunks, then closes the stream.
     */
    private static byte[] readStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        byte[] data = baos.toByteArray();
        inputStream.close();
        baos.close();
        return data;
    }
}
