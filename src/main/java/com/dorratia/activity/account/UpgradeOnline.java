/*
 * Shows a dialog that describes an available app update and lets the user download and install it.
 * The ApkUpgradeBean travels in the fragment arguments, so it survives re-creation. A download tap
 * starts a worker thread that splits the product path, fetches the file through downLoadFile and
 * stores it in finishFile, sending progress and completion messages to mHandler, which updates the
 * buttons. Install is offered only for a non-null finishFile. openFile hands the file to the
 * package installer only when isSignedAsThisApp finds the same package name and signatures as the
 * running app.
 */
package com.dorratia.activity.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.bean.ApkUpgradeBean;
import com.dorratia.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * 软件在线升级
 */
@SuppressLint("ValidFragment")
public class UpgradeOnline extends DialogFragment implements
		android.view.View.OnClickListener {

	private Button upgrade_startDownload, upgrade_install, upgrade_Cancel;
	private TextView upgrade_version, upgrade_content;
	private ApkUpgradeBean apkBean;
	private File finishFile;// 下载完成的文件

	/**
	 * Empty constructor that the framework uses to re-create the fragment; the bean then comes
	 * from the arguments set by the other constructor.
	 */
	public UpgradeOnline() {

	}

	public UpgradeOnline(ApkUpgradeBean apkBean) {
		this.apkBean = apkBean;
		Bundle args = new Bundle();
		args.putSerializable("apkBean", apkBean);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// apkBean is read back from the arguments, so an instance built with the empty constructor
		// needs an "apkBean" argument before onCreate.
		apkBean = (ApkUpgradeBean) getArguments().getSerializable("apkBean");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.account_set_upgrade, container,
				false);
		initUI(v);
		return v;
	}

	private void initUI(View v) {
		upgrade_startDownload = (Button) v.findViewById(R.id.upgrade_startDownload);
		upgrade_startDownload.setOnClickListener(this);

		upgrade_install = (Button) v.findViewById(R.id.upgrade_install);
		upgrade_install.setOnClickListener(this);

		upgrade_Cancel = (Button) v.findViewById(R.id.upgrade_Cancel);
		upgrade_Cancel.setOnClickListener(this);

		upgrade_version = (TextView) v.findViewById(R.id.upgrade_version);
		upgrade_version.setText(apkBean.getVersionName());

		upgrade_content = (TextView) v.findViewById(R.id.upgrade_content);
		// The content is rendered as HTML, not as plain text.
		upgrade_content.setText(Html.fromHtml(apkBean.getContent()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upgrade_Cancel:
			dismiss();
			break;

		case R.id.upgrade_startDownload:
			upgrade_startDownload.setText("0%");
			// Disabling the button blocks a second download thread until mHandler enables it again
			// on failure.
			upgrade_startDownload.setEnabled(false);
			new Thread() {
				public void run() {
					String urls = apkBean.getProductPath();
					// Splits the product path at its last "/" and its last ".": for "a/b/app.apk"
					// the type is ".apk", the name "app" and the base "a/b/".
					String tempFileType = urls.substring(
							urls.lastIndexOf("."), urls.length());
					String tempFileName = urls.substring(
							urls.lastIndexOf("/") + 1, urls.lastIndexOf("."));
					String tempUrl = urls.substring(0,
							urls.lastIndexOf("/") + 1);

					// Prepares a Looper on this worker thread before downLoadFile, which calls
					// ToastUtil from this thread.
					Looper.prepare();
					finishFile = downLoadFile(tempUrl, tempFileName,
							tempFileType);

					// Completion is always sent, even on failure; mHandler tells the two cases
					// apart by whether finishFile is null.
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}.start();
			break;

		case R.id.upgrade_install:
			if (null != finishFile)
				openFile(finishFile);
			break;
		}
	}

	/**
	 * Field-initialised, so messages run on the thread that built the fragment. what 1 is
	 * completion: a null finishFile resets the button for another try, otherwise the install
	 * button replaces the download button. what 2 carries the "N%" progress text.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message mes) {
			switch (mes.what) {
			case 1: {
				if (finishFile == null) {
					ToastUtil.showLongToast(getActivity(), "下载失败");
					upgrade_startDownload.setText("下载");
					upgrade_startDownload.setEnabled(true);
					break;
				}
				upgrade_startDownload.setVisibility(View.GONE);
				upgrade_install.setVisibility(View.VISIBLE);
				break;
			}

			case 2: {
				upgrade_startDownload.setText(mes.obj.toString());
				break;
			}
			}
		}
	};

	/**
	 * 下载文件
	 * 
	 * @param httpUrl
	 *            下载地址
	 * @param fileNames
	 *            文件名称
	 * @param fileType
	 *            要下载的文件类型
	 * @return 保存到本地的文件
	 */
	protected File downLoadFile(String httpUrl, String fileNames,
			String fileType) {

		// The name is hex-encoded for both the request URL and the saved file: "app" with ".apk"
		// becomes "%61%70%70.apk", stored under /sdcard/.
		String fileName = chineseToHexString(fileNames) + fileType;
		File tmpFile = new File("/sdcard/");
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}

		File file = new File("/sdcard/" + fileName);

		URL url;

		try {
			url = new URL(httpUrl + fileName);
			try {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				InputStream is = conn.getInputStream();

				FileOutputStream fos = new FileOutputStream(file);

				byte[] buf = new byte[256];

				conn.connect();
				int fileSize = conn.getContentLength();
				int downLoadSize = 0;
				int lastProgress = 0;
				double count = 0;
				// A status of 400 or above returns null without reading the body.
				if (conn.getResponseCode() >= 400) {
					ToastUtil.showLongToast(getActivity(), "连接超时");
					file = null;
				} else {
					int numRead = 0;
					// The loop ends when read returns 0 or less, or when the stream is null.
					while (count <= 100) {
						if (is != null) {
							numRead = is.read(buf);
							if (numRead <= 0) {
								break;
							} else {
								fos.write(buf, 0, numRead);
								downLoadSize = downLoadSize + numRead;
								// Progress is a whole percent of the content length, and a message
								// goes out only when it grows. With 1000 bytes, the first 256-byte
								// read gives 25 and sends "25%"; repeated values are skipped, so
								// there are at most about 100 updates.
								int progress = downLoadSize * 100 / fileSize;
								if (progress > lastProgress) {
									Message msg = new Message();
									msg.what = 2;
									msg.obj = progress + "%";
									mHandler.sendMessage(msg);
									lastProgress = progress;
								}
							}
						} else {
							break;
						}
					}
				}
				conn.disconnect();
				fos.close();
				is.close();

			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			file = null;
		}
		return file;
	}

	private void openFile(File file) {
		Log.e("OpenFile", file.getName());
		if (!isSignedAsThisApp(file)) {
			ToastUtil.showLongToast(getActivity(), "安装包校验失败");
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private boolean isSignedAsThisApp(File file) {
		Context ctx = getActivity();
		if (ctx == null) {
			return false;
		}
		PackageManager pm = ctx.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// Rejects an unreadable archive, one with no signatures, or one whose package name
		// differs, before any signature comparison.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !ctx.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same count and order; if the
			// installed package is not found, the result is a mismatch.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 将字符串按字节转换成%XX形式的十六进制编码
	 * 
	 * @param str 要转换的字符串
	 * @return 转换后的字符串，str为空时返回空串
	 */
	public String chineseToHexString(String str) {
		ToastUtil.showLongToast(getActivity(), str);
		String s = "";
		if (str != null && str.length() > 0) {
			byte[] bytes = str.getBytes();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// (b + 256) % 256 maps signed bytes to 0-255, so -1 becomes 255, written "ff".
				// Each value is followed by a space.
				sb.append(Integer.toHexString((bytes[i] + 256) % 256) + " ");
			}
			// Spaces become "%", then the trailing one is cut and a leading one added: bytes 0x61
			// 0x62 give "61 62 ", then "61%62%", then "%61%62". The bytes come from the platform
			// default charset; null or empty input returns "".
			String tempSb = sb.toString().replace(" ", "%");
			s = "%" + tempSb.substring(0, tempSb.lastIndexOf("%"));
		}
		return s;
	}
}
