/*
 * Reacts to a tap on a game row by reading the GameItem stored as the row's tag. It shows a
 * confirmation dialog that cannot be dismissed by the back button, and its text mentions earning
 * coins only when reward is above zero. The dialog's cancel button goes to CancelDownloadListener
 * and its download button goes to DownloadClickListener, which receives the tapped game.
 */
package com.norvavel.payment.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

//item单击事件监听类
final class GameItemClickListener implements AdapterView.OnItemClickListener {
	GameListView owner;
	GameItemClickListener(GameListView gameListView) {
		owner = gameListView;
	}
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		if(view.getTag()!=null) {
			final GameItem game = (GameItem) view.getTag();
			AlertDialog alertDialog;
			if (game.reward > 0) {
				alertDialog = new AlertDialog.Builder(owner.context).setTitle("下载游戏").setMessage("\n玩游戏 " + game.name + ", 赚取G币\n").create();
			} else {
				alertDialog = new AlertDialog.Builder(owner.context).setTitle("下载游戏").setMessage("\n即将下载游戏 " + game.name + "\n").create();
			}
			//取消按钮
			alertDialog.setButton("取消", new CancelDownloadListener(this, alertDialog));
			//确定按钮
			alertDialog.setButton2("下载", new DownloadClickListener(this, game));
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
	}
}
