/*
 * Builds the game download list page. attach binds the single shared page to a context and
 * container. load reads a pay id from an asset properties file, installs a new static root layout
 * in the container and, when startup info exists, starts a LoadGamesTask. buildGameViews turns a
 * list of games into row views. Each row is tagged with its GameItem so GameItemClickListener can
 * recover the game on a tap. Each row icon starts as a default image and is handed to its own
 * ImageLoadTask.
 */
package com.norvavel.payment.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.gpointpayment.TomPayGoffer;
import com.norvavel.gpointpayment.TomPaymentStartup;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**游戏下载列表页*/
public class GameListView extends BasePage {
	/**
	 * Shared instance; each attach overwrites its context and container, so one page object serves
	 * every caller.
	 */
	private static GameListView instance = new GameListView();
	//私有构造函数，确保这类不能在外面被实例化
	private GameListView() {}
	public static synchronized GameListView attach(TomPayGoffer context, ViewGroup container) {
		context.getSystemService(Context.TELEPHONY_SERVICE);
		instance.context = context;
		instance.container = container;
		return instance;
	}
	
	GameDownListRequest info;
	static LinearLayout rootLayout;
	static boolean loaded = false;
	//参数部分
	String payId;
	List games;
	List downloads;

	/**生成游戏列表的各行视图,奇偶行背景色交替*/
	static List buildGameViews(GameListView page, List gameList) {
		List views = new Vector();
		int index = 1;
		if (gameList != null) {
			for (Iterator ite = gameList.iterator(); ite.hasNext();) {
				GameItem game = (GameItem) ite.next();
				LinearLayout layout = new LinearLayout(page.context);
				layout.setLayoutParams(new AbsListView.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				// index starts at 1, so odd rows use the first background and even rows the
				// second; for three games the rows alternate first, second, first.
				if (index % 2 == 1) {
					layout.setBackgroundColor(-1447447);
				} else {
					layout.setBackgroundColor(-2566185);
				}
				// Horizontal padding is one full unitWidth and vertical padding is half of it.
				layout.setPadding(ResourceIds.unitWidth, ResourceIds.unitWidth / 2, ResourceIds.unitWidth, ResourceIds.unitWidth / 2);
				//游戏图标,先显示默认图标再异步加载
				ImageView iconView = new ImageView(page.context);
				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				iconParams.setMargins(0, 0, ResourceIds.unitWidth / 2, 0);
				iconView.setImageResource(ResourceIds.gfIcon);
				iconView.setLayoutParams(iconParams);
				iconView.setClickable(false);
				// The default icon is set before this task starts, so each row has an image from
				// the moment it is built.
				new ImageLoadTask(page, game.image, iconView).execute(new String[0]);
				
				LinearLayout infoLayout = new LinearLayout(page.context);
				infoLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				infoLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout textLayout = new LinearLayout(page.context);
				textLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				textLayout.setOrientation(LinearLayout.VERTICAL);
				
				TextView nameText = new TextView(page.context);
				nameText.setSingleLine();
				nameText.setTextSize(18);
				nameText.setEllipsize(TextUtils.TruncateAt.END);
				nameText.getPaint().setFakeBoldText(true);
				nameText.setText(game.name);
				nameText.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
				textLayout.addView(nameText);
				
				TextView rewardText = new TextView(page.context);
				// With coinFormat's single %d, a reward of 50 yields the earn-coins text with 50
				// in it; the check below replaces text and colour with a gray free label when
				// reward is 0 or less.
				rewardText.setText(String.format(coinFormat, Integer.valueOf(game.reward)));
				rewardText.setTextColor(-39424);
				rewardText.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
				if (game.reward <= 0) {
					rewardText.setTextColor(Color.GRAY);
					rewardText.setText("免费");
				}
				textLayout.addView(rewardText);
				
				ImageView separatorView = new ImageView(page.context);
				LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				separatorParams.setMargins(ResourceIds.unitWidth / 2, 0, ResourceIds.unitWidth / 2, 0);
				separatorView.setImageResource(ResourceIds.divider);
				separatorView.setClickable(false);
				separatorView.setLayoutParams(separatorParams);
				
				TextView downloadText = new TextView(page.context);
				downloadText.setText("下载");
				downloadText.setTextColor(Color.BLACK);
				downloadText.setTextSize(18);
				downloadText.getPaint().setFakeBoldText(true);
				downloadText.setGravity(Gravity.CENTER);
				downloadText.setTag(game);
				
				ImageView downloadIcon = new ImageView(page.context);
				LinearLayout.LayoutParams downloadParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				downloadParams.setMargins(ResourceIds.unitWidth / 2, 0, ResourceIds.unitWidth / 2, 0);
				downloadIcon.setImageResource(ResourceIds.listDown);
				downloadIcon.setClickable(false);
				downloadIcon.setLayoutParams(downloadParams);
				
				infoLayout.addView(textLayout);
				layout.addView(iconView);
				layout.addView(infoLayout);
				layout.addView(downloadIcon);
				layout.addView(downloadText);
				// This tag is what GameItemClickListener casts back to GameItem; a tapped view
				// without a tag makes that listener do nothing.
				layout.setTag(game);
				views.add(layout);
				index++;
			}
			return views;
		}
		return views;
	}

	/**
	 * Order of steps: the properties are read first, then the container is swapped to an empty
	 * root layout, and only then is startup info checked. If startup info is missing, the page
	 * stays empty and a toast asks the user to retry.
	 */
	public final void load() {
		Properties properties = new Properties();
		try {
			InputStream inputStream = context.getAssets().open(
					"tompay.properties");
			properties.load(inputStream);
			payId = properties.getProperty("tompayPayId", "00");// 获取payId
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Rebuilding the static root on every load keeps rows from an earlier load out of the new
		// page.
		rootLayout = createLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.VERTICAL);
		container.removeAllViews();
		container.addView(rootLayout);
		if (TomPaymentStartup.startupInfo == null) {
			Toast.makeText(context, "加载信息失败，请重试", 1000).show();
			return;
		}
		// Reached only when startup info is present, so the game list task never starts without
		// it.
		new LoadGamesTask(this).execute(new String[0]);
	}
	
	/**
	 * Reward line template; its single %d receives the reward boxed as an Integer.
	 */
	static String coinFormat = "赚取%d个G币";
	
	/**
	 * Built once with the page, so the one shared page always hands taps to a listener whose owner
	 * is itself.
	 */
	AdapterView.OnItemClickListener itemClickListener = new GameItemClickListener(this);
}
