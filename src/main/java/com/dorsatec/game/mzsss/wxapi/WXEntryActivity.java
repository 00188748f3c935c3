/*
 * Receives WeChat SDK results in an activity that closes once they are handled: onCreate and
 * onNewIntent give the intent to the IWXAPI, which dispatches to onReq or onResp. A failed
 * response is logged to err.log and toasted. A successful login response leaves a marker file and
 * sends the token to native code through a registered callback id.
 */
package com.dorsatec.game.mzsss.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorsatec.game.mj.AppActivity;
import com.dorsatec.game.mj.JniCall;
import com.dorsatec.game.mj.tools.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The api field set here is also used by onNewIntent, which therefore relies on onCreate
		// having run first.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		System.out.println("111111111111111");
	}

	@Override
	public void onResp(BaseResp resp) {
		boolean success = false;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			success = true;
			break;
		default:
			// A line such as 5///x (errCode, ///, errStr) is appended to err.log, then errStr is
			// toasted, and success stays false so no type dispatch follows.
			File err = new File(AppActivity.getGamePath() + "err.log");
			try {
				FileOutputStream fos = new FileOutputStream(err, true);
				PrintWriter pw = new PrintWriter(fos);
				pw.println(resp.errCode + "///" + resp.errStr);
				pw.flush();
				pw.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Toast.makeText(this, resp.errStr, Toast.LENGTH_SHORT).show();
			break;
		}
		if (success) {
			switch (resp.getType()) {
			// SendAuth (login) response
			case 1:
				SendAuth.Resp cur = (SendAuth.Resp) resp;
				int callback = AppActivity.getWXApi().getCallback("login");
				// The file name joins the game path, Utils.sha256 of the token and .test; the file
				// is created empty only when it resolves inside the game path and does not already
				// exist.
				File writesdcard = new File(AppActivity.getGamePath() + Utils.sha256(cur.token) + ".test");
				if (isInsideFolder(AppActivity.getGamePath(), writesdcard) && !writesdcard.exists()) {
					try {
						writesdcard.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (callback > 0)
					JniCall.callNative(cur.token, callback);
				break;

			default:
				break;

			}
		}
		finish();
	}

	private static boolean isInsideFolder(String base, File file) {
		try {
			// A null or empty base falls back to the current directory; adding the separator stops
			// /a/game from matching /a/gamex/t.test.
			String dir = new File(base == null || base.isEmpty() ? "." : base).getCanonicalPath();
			if (!dir.endsWith(File.separator)) {
				dir = dir + File.separator;
			}
			return file.getCanonicalPath().startsWith(dir);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		api.handleIntent(intent, this);
	}
}
