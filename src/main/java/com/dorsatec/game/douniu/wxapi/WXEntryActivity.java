/*
 * Handles WeChat SDK callbacks for this package. onCreate and onNewIntent pass the launching
 * intent to the IWXAPI, which calls back onReq or onResp. onResp logs a failed response to err.log
 * and shows it as a toast. For a successful SendAuth response it creates a marker file and
 * forwards the token to native code under the "login" callback id. The activity then finishes.
 */
package com.dorsatec.game.douniu.wxapi;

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

public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

		// Handing the intent to the API is what triggers onReq or onResp for this launch.
		api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
		System.out.println("111111111111111");
	}

	@Override
	public void onResp(BaseResp resp) {
		boolean success = false;

		// Every non-OK code takes the default branch, which appends one line such as "-2///msg" to
		// err.log under the game path.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			success = true;
			break;
		default:
			File file = new File(AppActivity.getGamePath() + "err.log");
			try {
				// The true flag opens err.log in append mode, so earlier error lines are kept.
				FileOutputStream fout = new FileOutputStream(file, true);
				PrintWriter pw = new PrintWriter(fout);
				pw.println(resp.errCode + "///" + resp.errStr);
				pw.flush();
				pw.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Toast.makeText(this, resp.errStr, Toast.LENGTH_SHORT).show();

			break;
		}
		
		if(success){
			switch (resp.getType()) {
			case 1: // SendAuth
				SendAuth.Resp res = (SendAuth.Resp) resp;
				int callback = AppActivity.getWXApi().getCallback("login");
				{
					// The marker is named by the token's SHA-256 hash plus ".test". It is created
					// only when that name is a bare file name and no file of that name exists yet.
					String fileName = Utils.sha256(res.token) + ".test";
					File file = new File(AppActivity.getGamePath() + fileName);
					if (isPlainFileName(fileName) && !file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
				// Only a positive callback id reaches native code.
				if (callback > 0) {
					JniCall.callNative(res.token, callback);
				}

				break;
			default:
				break;
			}
		}

		// This runs after every response, success or failure, so each launch handles exactly one
		// response.
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Storing the new intent makes later getIntent calls return it rather than the first
		// launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * The name passes only if it equals its own last path component and is not "." or "..". For
	 * example, "a/b.test" yields "b.test" from getName and fails.
	 */
	private static boolean isPlainFileName(String name) {
		return name.equals(new File(name).getName()) && !name.equals("..") && !name.equals(".");
	}


}
