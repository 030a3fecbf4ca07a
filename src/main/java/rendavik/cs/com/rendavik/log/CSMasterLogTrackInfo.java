/*
 * Gathers device details and an error message into one shared record, then posts it to the log
 * endpoint and ends the process. getInstance builds the record once, reading model, resolution,
 * carrier, network, IMEI and OS version from DevicesUtil. buildLogParams turns those fields into
 * form keys. commit sends them through CSMasterAsyTask and calls System.exit(0) whatever the
 * outcome.
 */
package rendavik.cs.com.rendavik.log;

import android.content.Context;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterAsyTask;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志记录类
 */
public class CSMasterLogTrackInfo {

	/**
	 * 日志
	 */
	private static final String TAG = "-----CSMasterLogTrackInfo-----";

    public static final String KEY_METHOD_UNKNOWN_CRASH = "unknownCrash";

	private String platform = "3";

	/**
	 * 当前上下文
	 */
	private Context context;

	/**
	 * 设备IMIE
	 */
	private String device_imei = "";

	/**
	 * 设备型号
	 */
	private String device_model = "";

	/**
	 * 设备分辨率
	 */
	private String device_resolution = "";

	/**
	 * 设备OS
	 */
	private String device_os = "";

	private String gid;

	/**
	 * sdk版本号信息
	 */
	private String sdkver;

	/**
	 * 记录内容
	 */
	private String content;

	/**
	 * 设备运营商
	 */
	private String device_carrier;

	/**
	 * 网络状态
	 */
	private String device_network;

	/** 单例对象，首次创建后一直复用 */
	private static CSMasterLogTrackInfo logTrackInfo;
	/**
	 * A zero-length array used only as the monitor object while the singleton is created.
	 */
	private static Object[] lock = new Object[0];

	/**
	 * new一个实例
	 */
	private CSMasterLogTrackInfo(Context context, String function,
			String methodName, ArrayList<Object> paramsList) {
		// Kept because buildLogParams later needs it to read the gid config.
		this.context = context;
		/** 移动设备型号 */
		device_model = DevicesUtil.getPhoneModel();
		/** 获得手机分辨率 */
		device_resolution = DevicesUtil.getDisplay(context);
		/** 获得运营商 */
		device_carrier = DevicesUtil.getCarrierType(context);
		/** 获得网络状态 */
		device_network = DevicesUtil.buildNetworkState(context);
		// If reading the IMEI throws, the placeholder XXXX is sent instead.
		try {
			device_imei = DevicesUtil.getIMEI(context);
		} catch (Exception e) {
			device_imei = "XXXX";
		}
		/** 获得操作系统版本号 */
		device_os = DevicesUtil.getSysVersion();
		/** 获得异常日志信息，形如 methodName\t参数1\t参数2 */
		content = buildErrMsg(methodName, paramsList);
	}

	/**
	 * Only the first call builds the record; later calls return that same record and ignore their
	 * context, method name and parameters, so its content reflects the first error reported.
	 */
	public static CSMasterLogTrackInfo getInstance(Context context,
			String function, String methodName, ArrayList<Object> paramsList) {
		if (logTrackInfo == null) {
			synchronized (lock) {
				logTrackInfo = new CSMasterLogTrackInfo(context, function,
						methodName, paramsList);
			}
		}
		return logTrackInfo;
	}

	/***
	 * 构建日志信息，形如 function\t参数1\t参数2
	 * */
	private String buildErrMsg(String function, ArrayList<Object> paramsList) {
		// Returns the name alone for a null or empty list; otherwise each entry follows a tab, so
		// ("pay", [1, "x"]) gives pay, tab, 1, tab, x. A null entry would make toString throw.
		if (paramsList == null || paramsList.size() == 0) {
			return function;
		} else {
			StringBuilder errMsg = new StringBuilder();
			errMsg.append(function);
			for (Object curParam : paramsList) {
				errMsg.append("\t").append(curParam.toString());
			}
			return errMsg.toString();
		}
	}

	/**
	 * 
	 * 构造提交异常日志数据
	 * 
	 * @return 异常日志数据
	 */
	public Map<String, Object> buildLogParams() {
		// Keys use the field#[name] form, while name and return_json are sent as given; referer
		// takes the value of Constants.CHANNID at call time.
		Map<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("field#[gid]",
				ChannelUtil.loadConfig(context));
		postParams.put("name", "sdk_log");
		postParams.put("field#[referer]",Constants.CHANNID);
		postParams.put("field#[device_imei]", device_imei);
		postParams.put("field#[device_model]", device_model);
		postParams.put("field#[device_resolution]", device_resolution);
		postParams.put("field#[device_os]", device_os);
		postParams.put("field#[device_carrier]", device_carrier);
		postParams.put("field#[device_network]", device_network);
		postParams.put("field#[platform]", platform);
		postParams.put("field#[content]", content);
		postParams.put("return_json", "1");
		LogUtil.getInstance(TAG).e("上传日志信息："+ postParams.toString());
		return postParams;
	}

	/**
	 * 提交异常信息日志
	 */
	public void commit() {
		// The process exits on whichever callback fires first: onResponse, with null once every
		// attempt has failed, or onCancel. It also exits if the request cannot be started.
		try {
			// Each commit starts a fresh task because an AsyncTask runs only once; the anonymous
			// callback runs on the UI thread when the post finishes.
			CSMasterAsyTask.newInstance().doPost(
					Constants.URL_COMMIT_LOG,
					buildLogParams(), new CSMasterHttpCallBack() {

						@Override
						public void onResponse(String response) {
							//上传后退出游戏
							System.exit(0);
							LogUtil.getInstance(TAG).e(
									"提交日志成功:" + response);
						}

						@Override
						public void onCancel() {
							LogUtil.getInstance(TAG).e(
									"提交日志失败");
							//上传后退出游戏
							System.exit(0);
						}
					});
		} catch (Exception e) {
			// Reached if building the parameters or starting the task throws; the process exits
			// here as well.
			LogUtil.getInstance(TAG).e(
					"请求日志提交接口报错" + e.toString());
			//上传后退出游戏
			System.exit(0);
		}
	}

}
