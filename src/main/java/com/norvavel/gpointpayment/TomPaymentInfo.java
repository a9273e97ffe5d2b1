/*
 * Serializable holder of one payment's user, product and price fields, passed to TomPayGoffer as
 * the GofferData Intent extra. The Context constructor fills businessId and payId from the
 * tompay.properties asset and the other strings with "". The no-argument constructor leaves every
 * string null and both ints 0 until a setter runs.
 */
package com.norvavel.gpointpayment;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

public class TomPaymentInfo implements Serializable{
	
	/**
	 * Kept fixed so serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String userId;
	
	private String userPwd;
	
	private String payId;
	
	private String businessId;
	
	private String payMoney;
	
	private String PayType;
	
	private String productDesc;
	
	//注册状态
	private int BindingState;
	
	//启动方位
	private int Position;
	
	public TomPaymentInfo(){}
	
	public TomPaymentInfo(Context context, int pos){
		Properties props = new Properties();
		try {
			// If the asset can't be opened or read, props stays empty and both ids fall back to
			// "".
			InputStream in = context.getAssets().open("tompay.properties");
			props.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String bsId = props.getProperty("tompaybusinessId", "");
		String pid = props.getProperty("tompayPayId", "");
		// productDesc is the one string not set here, so it stays null while the others start as
		// "".
		this.businessId = bsId;
		this.userId = "";
		this.payId = pid;
		this.userPwd = "";
		this.payMoney = "";
		this.PayType = "";
		this.Position = pos;
		BindingState = 0;
	}
	
	public int getBindingState() {
		return BindingState;
	}

	public String getBusinessId() {
		return businessId;
	}

	public String getPayId() {
		return payId;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public String getPayType() {
		return PayType;
	}
	
	public int getPosition() {
		return Position;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserPwd() {
		return userPwd;
	}
	
	public void setBindingState(int bindingState) {
		BindingState = bindingState;
	}
	
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public void setPayId(String payId) {
		this.payId = payId;
	}

	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	public void setPayType(String payType) {
		PayType = payType;
	}
	
	public void setPosition(int position) {
		Position = position;
	}
	
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
	
}
