/*
 * Extends the DCloud entry activity so that a menu key press, after the default key handling,
 * registers an activity-result listener on the current app and then launches the system camera
 * with a fixed output file and request code 110.
 */
package com.QuareTo.integrate;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import io.dcloud.PandoraEntry;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

public class SDK_Runtime extends PandoraEntry {
	//通过重载PandoraEntry方法监听KeyDown事件，实现菜单键唤醒系统相机应用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass sees the key first, and its return value is what this method returns, so
		// opening the camera does not change whether the event counts as handled.
		boolean result = super.onKeyDown(keyCode,event);
		if(keyCode==KeyEvent.KEYCODE_MENU) {
			//测试通知应用SDK拍摄照片的方法
			SDK.obtainCurrentApp().registerSysEventListener(
					new ISysEventListener(){
						@Override
						public boolean onExecute(SysEventType eventType, Object args) {
							Object[] msgs = (Object[])args;
							int requestCode = ((Integer)msgs[0]).intValue();
							int resultCode = ((Integer)msgs[1]).intValue();
							
							return false;
						} 
					},
					ISysEventListener.SysEventType.onActivityResult
				);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,   // 设置照片存储路径
            	Uri.fromFile(new File("/sdcard/t/1.png")));
			// Request code 110 identifies this capture among activity results.
			startActivityForResult(intent, 110);
		}
		return result;
	}
}
