/*
 * Activity that builds its whole screen in code: a menu (title bar plus two tab buttons) beside or
 * above a content panel, which it fills with a game list, an account page or a binding page.
 * onCreate sets the layout from the screen orientation and takes payment info from the launching
 * Intent or builds a default. It loads the shared offer texts once through TomPaymentStartup and
 * picks the page from the GofferFrom extra. Layouts, buttons and flags are static, so selectTab
 * and the pages given panelLayout work on the views of the most recently created instance.
 */
package com.norvavel.gpointpayment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.payment.ui.BindingPage;
import com.norvavel.payment.ui.AccountInfoPage;
import com.norvavel.payment.ui.GameListView;
import com.norvavel.payment.ui.ResourceIds;
import com.norvavel.payment.ui.GofferClickListener;
import com.norvavel.payment.ui.PaymentRequest;
import com.norvavel.payment.ui.PaymentClickListener;
import com.norvavel.payment.ui.CloseClickListener;
import com.norvavel.payment.ui.PropertiesLoader;

public class TomPayGoffer extends Activity {
	private TomPaymentInfo paymentInfo;
	private TelephonyManager telephonyManager;
	private PaymentRequest payRequest;
	private static LinearLayout rootLayout;
	private static LinearLayout menuLayout;
	public static LinearLayout panelLayout;
	private static LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	private static LinearLayout.LayoutParams matchWidthParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	private static LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private static LinearLayout.LayoutParams matchHeightParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
	public static TextView infoButton;
	public static TextView gameButton;
	static boolean initialized = false;
	/**
	 * selectTab stores this value as the tag of the chosen tab; the other tab always gets false.
	 */
	public static boolean defaultSelected = true;
	/**
	 * Set true when onCreate opens the binding page for GofferFrom "03"; this class never sets it
	 * back to false.
	 */
	public static boolean adMode = false;
	
	// screenOrient: 1 for portrait, 0 otherwise
	private View buildButtonPanel(int screenOrient){
		LinearLayout buttons = new LinearLayout(this);
		
		// Portrait gives a horizontal row of tabs; any other orientation stacks them in a column,
		// and the fallback labels then carry a line break.
		if(1 == screenOrient)
			buttons.setOrientation(LinearLayout.HORIZONTAL);
		else
			buttons.setOrientation(LinearLayout.VERTICAL);
		buttons.setBackgroundResource(ResourceIds.bgTitle);
		buttons.setGravity(Gravity.CENTER);
		int unit = ResourceIds.unitWidth;  
		buttons.setPadding(unit, unit, unit, unit);
		
		// Texts from the loaded offer info take priority over the built-in labels in both
		// orientations.
		if(TomPaymentStartup.gofferInfo != null)
			infoButton.setText(TomPaymentStartup.gofferInfo.infoTabText);
		else if(1 == screenOrient)
			infoButton.setText("账户信息");
		else infoButton.setText("账户\n信息");
		
		infoButton.setGravity(Gravity.CENTER);
		infoButton.setTextColor(Color.BLACK);
		infoButton.setBackgroundResource(ResourceIds.naviRightFocus);
		infoButton.setTextSize(20.0f);
		
		if(TomPaymentStartup.gofferInfo != null)
			gameButton.setText(TomPaymentStartup.gofferInfo.gameTabText);
		else if(1 == screenOrient)
			gameButton.setText("免费游戏");
		else gameButton.setText("免费\n游戏");
		
		gameButton.setGravity(Gravity.CENTER);
		gameButton.setTextColor(Color.BLACK);
		gameButton.setBackgroundResource(ResourceIds.naviLeftFocus);
		gameButton.setTextSize(20.0f);
		
		infoButton.setOnClickListener(new GofferClickListener(this));
		gameButton.setOnClickListener(new PaymentClickListener(this));
		LinearLayout buttonContainer = new LinearLayout(this);
		buttonContainer.setOrientation(LinearLayout.VERTICAL);
		TextView gluImg = new TextView(this);
		gluImg.setBackgroundResource(ResourceIds.naviGluIcon);
		// Equal weights of 1.0 split the row or column evenly between the two tabs. The game tab
		// is added first, so it sits to the left or on top.
		buttons.addView(gameButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
		buttons.addView(infoButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
		// Only the non-portrait column gets the gluImg view beneath the tabs.
		if(1 == screenOrient)
			buttonContainer.addView(buttons, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		else{
			buttonContainer.addView(buttons, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
			buttonContainer.addView(gluImg);
		}  
		return buttonContainer;
	}
	
	private View buildMenuItem(String menuTxt, int screenOrient){
		LinearLayout menuWrapper = new LinearLayout(this);
		menuWrapper.setOrientation(LinearLayout.HORIZONTAL);
		menuWrapper.setGravity(Gravity.CENTER);
		if(1 == screenOrient)
			menuWrapper.setBackgroundColor(0xFFF2B909);
		else menuWrapper.setBackgroundResource(ResourceIds.bgCenter);
		
		int unit = ResourceIds.unitWidth;  
		// Vertical padding is half the unit and uses integer division: a unitWidth of 15 gives 15
		// on each side and 7 at the top and bottom.
		menuWrapper.setPadding(unit, unit/2, unit, unit/2);
		
		TextView arrowImg = new TextView(this);
		arrowImg.setBackgroundDrawable(ResourceIds.createSelector(this, ResourceIds.arrowFocus, ResourceIds.arrowPress,
														ResourceIds.arrowFocus, ResourceIds.arrowFocus));
		arrowImg.setOnClickListener(new CloseClickListener(this));
		
		TextView menuTxtView = new TextView(this);
		menuTxtView.setText(menuTxt);
		menuTxtView.setGravity(Gravity.CENTER);
		menuTxtView.setTextColor(Color.WHITE);
		menuTxtView.setTextSize(20.0f);
		menuTxtView.getPaint().setFakeBoldText(true);
		menuWrapper.addView(menuTxtView, wrapParams);
		return menuWrapper;
	}

	/**
	 * Static accessor for the private paymentInfo of the given instance.
	 */
	public static TomPaymentInfo getPaymentInfo(TomPayGoffer topGoffer){
		return topGoffer.paymentInfo;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and before any view is created, so the theme applies to the
		// whole window.
		this.setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);
		// Opened from a push notification in a process where the game never started the SDK.
		if(TomPaymentStartup.context == null){
			TomPaymentStartup.loadResources(this);
			new PropertiesLoader().run();
		}
		
		// The values match LinearLayout.HORIZONTAL (0) and VERTICAL (1), so currOrient goes
		// straight into setOrientation: landscape puts the menu left of the panel, portrait puts
		// it above. Any other orientation falls back to 0.
		int currOrient = 0;
		if(Configuration.ORIENTATION_LANDSCAPE == this.getResources().getConfiguration().orientation)
			currOrient = 0;
		else if(Configuration.ORIENTATION_PORTRAIT == this.getResources().getConfiguration().orientation)
			currOrient = 1;
			
		// New buttons are made for each instance and tagged false before selectTab marks one.
		infoButton = new TextView(this);
		infoButton.setTag(Boolean.valueOf(false));
		gameButton = new TextView(this);
		gameButton.setTag(Boolean.valueOf(false));
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(currOrient);
		rootLayout.setLayoutParams(matchParams);
		
		panelLayout = new LinearLayout(this);
		panelLayout.setOrientation(LinearLayout.VERTICAL);
		panelLayout.setLayoutParams(matchParams);
		menuLayout = new LinearLayout(this);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		// The portrait menu spans the width; otherwise it spans the height.
		if(currOrient == 1)
			menuLayout.setLayoutParams(matchWidthParams);
		else menuLayout.setLayoutParams(matchHeightParams);
		
		if(TomPaymentStartup.gofferInfo != null){
			if(currOrient == 1)
				menuLayout.addView(this.buildMenuItem(TomPaymentStartup.gofferInfo.titleText, 1), matchWidthParams);
			else
				menuLayout.addView(this.buildMenuItem(TomPaymentStartup.gofferInfo.titleText, 0), wrapParams);
		}else{
			if(currOrient == 1)
				menuLayout.addView(this.buildMenuItem("粘手游戏", 1), matchWidthParams);
			else
				menuLayout.addView(this.buildMenuItem("粘手游戏", 0), wrapParams);
		}
		if(currOrient == 1)
			menuLayout.addView(this.buildButtonPanel(1), matchWidthParams);
		else
			menuLayout.addView(this.buildButtonPanel(0), matchParams);
		
		rootLayout.addView(menuLayout);
		rootLayout.addView(panelLayout);
		setContentView(rootLayout);
		this.paymentInfo = null;
		// The extra carries a serialized TomPaymentInfo. When it is absent, a default is built
		// from tompay.properties with position 0.
		this.paymentInfo = (TomPaymentInfo)getIntent().getSerializableExtra("GofferData");
		
		if(this.paymentInfo == null)
			this.paymentInfo = new TomPaymentInfo(this.getApplicationContext(), 0);
		// An empty user id is replaced with the id that TomPaymentStartup derives from the device.
		if (this.paymentInfo.getUserId().equals("")) {
			this.telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			this.telephonyManager.getDeviceId();
			this.paymentInfo.setUserId(TomPaymentStartup.getDeviceUserId(this.getApplicationContext()));
		}
		
		// gofferInfo is static and loaded only while it is still null. Later openings reuse the
		// first successful result, and a failed load is retried on the next onCreate.
		if(TomPaymentStartup.gofferInfo == null){
			this.payRequest = new PaymentRequest(this.paymentInfo.getBusinessId(), this.paymentInfo.getPayId());
			TomPaymentStartup.gofferInfo = TomPaymentStartup.loadGofferInfo(this.paymentInfo.getUserId(), this.payRequest);
		}
		
		// A failed load selects the game tab, shows an error toast and leaves the panel empty.
		// Otherwise "02" opens the account page and "03" the binding page (setting adMode), while
		// "01", a missing value or any other value loads the game list.
		if(TomPaymentStartup.gofferInfo == null){
			selectTab("01");
			Toast.makeText(this.getApplicationContext(), "获取信息失败请重试", 1000).show();
		}else if("01".equals(this.getIntent().getStringExtra("GofferFrom"))){
			selectTab("01");
			GameListView.attach(this, panelLayout).load();
		}else if("02".equals(this.getIntent().getStringExtra("GofferFrom"))){
			selectTab("02");
			AccountInfoPage.getInstance(this, panelLayout).show(this.paymentInfo);
		}else if("03".equals(this.getIntent().getStringExtra("GofferFrom"))){
			selectTab("03");
			adMode = true;
			BindingPage.getInstance(this, panelLayout).show(this.paymentInfo); 
		}else{
			selectTab("01");
			GameListView.attach(this, panelLayout).load();
		} 
	}
	
	/**
	 * Changes only the tab backgrounds and tags: "01" marks the game tab, and "02" and "03" both
	 * mark the info tab. An unknown tag leaves both buttons unchanged. It needs the static buttons
	 * that onCreate creates.
	 */
	public static void selectTab(String tabTag){
		if("01".equals(tabTag)){
			infoButton.setBackgroundResource(ResourceIds.naviRightFocus);
			gameButton.setBackgroundResource(ResourceIds.naviLeftPress);
			infoButton.setTag(Boolean.valueOf(false));
			gameButton.setTag(Boolean.valueOf(defaultSelected));
		}else if("02".equals(tabTag)){
			infoButton.setBackgroundResource(ResourceIds.naviRightPress);
			gameButton.setBackgroundResource(ResourceIds.naviLeftFocus);
			infoButton.setTag(Boolean.valueOf(defaultSelected));
			gameButton.setTag(Boolean.valueOf(false));
		}else if("03".equals(tabTag)){
			infoButton.setBackgroundResource(ResourceIds.naviRightPress);
			gameButton.setBackgroundResource(ResourceIds.naviLeftFocus);
			infoButton.setTag(Boolean.valueOf(defaultSelected));
			gameButton.setTag(Boolean.valueOf(false));
		}
	}
}
