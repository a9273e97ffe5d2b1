/*
 * Handles the download button of the game dialog. The download task starts only when external
 * storage reports mounted; in any other storage state a toast shows a storage error, using the
 * owning list page's context.
 */
package com.norvavel.payment.ui;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

//下载事件监听类
final class DownloadClickListener implements DialogInterface.OnClickListener {
	private final GameItem game;
	GameItemClickListener listener;
	DownloadClickListener(GameItemClickListener itemClickListener, GameItem game) {
		listener = itemClickListener;
		this.game = game;
	}
	public final void onClick(DialogInterface dialog, int which) {
		String sdCardStat = Environment.getExternalStorageState();
		if(sdCardStat.equals(Environment.MEDIA_MOUNTED)) {
			new DownloadFileTask(this, game).execute();
		} else {
			Toast.makeText(listener.owner.context, "SD卡读取错误..", Toast.LENGTH_LONG).show();
		}
	}
}
