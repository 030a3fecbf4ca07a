/*
 * Sends one HTTP POST per task on a background thread, encoding a parameter map as key=value pairs
 * and trying up to three times, then hands the body to a CSMasterHttpCallBack on the UI thread.
 * doPost stores the callback and starts the task, and doInBackground loops over the attempts.
 * onPostExecute or onCancelled then calls the callback at most once and clears it. Each instance
 * can run only once, so newInstance is called for every request.
 */
package rendavik.cs.com.rendavik.common.http;

import android.os.AsyncTask;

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

public class CSMasterAsyTask extends AsyncTask<Object, Void, String> {

	/**
	 * 日志
	 */
	private static final String TAG = "task";

	private static final int BUFFER_SIZE = 8 * 1024;

	private static final int MAX_RETRY_TIME = 3;

	/**
	 * This is the connect timeout only, in milliseconds (20 s); no read timeout is set here.
	 */
	private static final int TIME_OUT = 20 * 1000;

	private static final String SERVLET_POST = "POST";

	/**
	 * Not reset, since an AsyncTask runs only once.
	 */
	private int retryCount;

	private CSMasterHttpCallBack callBack;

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
		LogUtil.getInstance(TAG).e("请求url：" + url);
		// AsyncTask.execute throws IllegalStateException if this instance has already run, so
		// doPost works once per task; the map becomes the second argument, which doInBackground
		// casts back.
		this.execute(url, paramMap);
	}

	@Override
	protected String doInBackground(Object... arg0) {
		String result = null;

		// A non-200 reply or an exception leaves result null, so the loop tries again until
		// MAX_RETRY_TIME (3) is reached. A failed attempt calls back nothing: the caller hears once,
		// in onPostExecute.
		while (result == null && retryCount < MAX_RETRY_TIME) {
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
				// The body is written only after connect(); an empty map sends an empty body.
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
					LogUtil.getInstance(TAG).e("Post方式请求失败");
				}

			} catch (ProtocolException e) {
				result = null;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				result = null;
			} finally {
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
		// A cancelled task skips the callback here because onCancelled delivers onCancel instead;
		// result is null after three failed attempts and is passed on as null.
		if (callBack != null && !isCancelled()) {
			callBack.onResponse(result);
			callBack = null;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (callBack != null) {
			callBack.onCancel();
			callBack = null;
		}
	}

	/**
	 * Joins entries as key=value with & between them, in the map's iteration order, using each
	 * value's toString without encoding; for example {a=1, b=2} may give a=1&b=2.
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
	 * Copies the stream in 1 KB chunks until read returns -1, then closes it.
	 */
	private static byte[] readStream(InputStream inputStream) throws Exception {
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
