/*
 * Holds shared helpers for account result codes and a ResultProvider that calls
 * PaymentRequest.resetPassword for the user and reduces the reply to 1 or 0. getErrorMessage turns
 * a result code into text for the user, and showToast shows short messages. get runs
 * checkAccountStatus each time it is called. The 1 and 0 values follow the same contract that
 * PasswordRecoveryHandler.onResult tests for.
 */
package com.norvavel.payment.ui;

import android.content.Context;
import android.widget.Toast;

import com.norvavel.gpointpayment.TomPaymentInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStatusTask implements ResultProvider {

	private TomPaymentInfo paymentInfo;

	/**
	 * Compares the code against each literal in turn and returns the first paired message; any
	 * code not listed, including null, gets the same fallback text as "00100". For example,
	 * "00107" fails the first seven comparisons and returns the eighth message. Codes are not in
	 * numeric order ("00114" follows "00700"), so search the whole chain before adding one. The
	 * accepted codes "00000" and "00310" have no entry here and also get the fallback.
	 */
	public static String getErrorMessage(String resultcode) {
		return "00100".equals(resultcode) ? "未知错误" : "00101".equals(resultcode) ? "商户ID不存在"
				: "00102".equals(resultcode) ? "产品ID不存在"
						: "00103".equals(resultcode) ? "关键参数不能为空"
								: "00104".equals(resultcode) ? "MD5验证失败"
										: "00105".equals(resultcode) ? "版本号不存在"
												: "00106".equals(resultcode) ? "用户ID不存在"
														: "00107".equals(resultcode) ? "余额不充足"
																: "00108".equals(resultcode) ? "账户被冻结"
																		: "00109".equals(resultcode) ? "账户未激活"
																				: "00110".equals(resultcode) ? "数据库错误"
																						: "00111".equals(resultcode) ? "产品被冻结"
																								: "00112".equals(resultcode) ? "密码错误"
																										: "00200".equals(resultcode) ? "金额格式异常"
																												: "00201".equals(resultcode) ? "充值卡类型错误"
																														: "00202"
																																.equals(resultcode) ? "充值失败"
																																		: "00203"
																																				.equals(resultcode) ? "充值订单号不存在"
																																				: "00204"
																																						.equals(resultcode) ? "订单记录重复查询"
																																						: "00205"
																																								.equals(resultcode) ? "充值状态还未返回"
																																								: "00300"
																																										.equals(resultcode) ? "支付失败"
																																										: "00301"
																																												.equals(resultcode) ? "相同订单重复支付请求"
																																												: "00302"
																																														.equals(resultcode) ? "支付类型不对"
																																														: "00500"
																																																.equals(resultcode) ? "未找到对应的扣费指令"
																																																: "00501"
																																																		.equals(resultcode) ? "运营商代码错误"
																																																		: "00600"
																																																				.equals(resultcode) ? "邮乐卡 - 捆绑失败"
																																																				: "00601"
																																																						.equals(resultcode) ? "邮乐卡 - 卡号错误"
																																																						: "00602"
																																																								.equals(resultcode) ? "邮乐卡 - 密码错误"
																																																								: "00603"
																																																										.equals(resultcode) ? "邮乐卡 - 不能用余额为0的邮乐卡支付"
																																																										: "00604"
																																																												.equals(resultcode) ? "邮乐卡 - 卡未激活"
																																																												: "00605"
																																																														.equals(resultcode) ? "邮乐卡 - 卡已过有效期"
																																																														: "00606"
																																																																.equals(resultcode) ? "邮乐卡 - 卡类型不正确"
																																																																: "00607"
																																																																		.equals(resultcode) ? "邮乐卡 - 无效的卡类型"
																																																																		: "00608"
																																																																				.equals(resultcode) ? "邮乐卡 - 无效的卡面值"
																																																																				: "00609"
																																																																						.equals(resultcode) ? "邮乐卡 - 重复捆绑"
																																																																						: "00700"
																																																																								.equals(resultcode) ? "找不到对应的产品信息"
																																																																								: "00114"
																																																																										.equals(resultcode) ? "订单号不存在"
																																																																										: "00401"
																																																																												.equals(resultcode) ? "关联失败"
																																																																												: "00402"
																																																																														.equals(resultcode) ? "关联失败,关联手机号已存在"
																																																																														: "00403"
																																																																																.equals(resultcode) ? "SSO充值密码失败"
																																																																																: "00404"
																																																																																		.equals(resultcode) ? "关联失败,邮箱已存在"
																																																																																		: "00405"
																																																																																				.equals(resultcode) ? "SSOID不存在"
																																																																																				: "00405"
																																																																																						.equals(resultcode) ? "当前用户名与SSOID不匹配"
																																																																																						: "未知错误";
	}

	/**
	 * Wraps Toast.makeText with the short duration, so callers pass only the context and the text.
	 */
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Leaves paymentInfo null, so calling get() on an instance built this way fails at
	 * paymentInfo.getBusinessId() with a NullPointerException.
	 */
	public AccountStatusTask() {

	}

	/**
	 * paymentInfo supplies the business id, pay id and user id that checkAccountStatus sends.
	 */
	AccountStatusTask(final ForgotPasswordClickListener router,
			TomPaymentInfo paymentInfo) {

		this.paymentInfo = paymentInfo;
	}

	/**
	 * Sends the request through a fresh PaymentRequest and returns 1 when the first object's
	 * resultcode is "00000", "00106" or "00310", and 0 otherwise. An empty reply parses as "[]"
	 * and returns 0. A null reply becomes "[null]", whose element is not a JSONObject, so
	 * getJSONObject throws and the catch returns 0, as it also does for a missing resultcode key.
	 */
	private Integer checkAccountStatus() {
		String result = new PaymentRequest(paymentInfo.getBusinessId(), paymentInfo.getPayId())
				.resetPassword(paymentInfo.getUserId());
		try {
			// Only the first object is read; any further objects in the reply are ignored.
			JSONArray array = new JSONArray("[" + result + "]");
			if (array.length() > 0) {
				JSONObject o = array.getJSONObject(0);
				return (("00000".equals(o.getString("resultcode")))
						|| ("00106".equals(o.getString("resultcode"))) || ("00310"
							.equals(o.getString("resultcode"))))
						? 1
						: 0;
			}
		} catch (JSONException e) {
			// Printing the trace and returning 0 makes a malformed reply look the same as a
			// rejected one.
			e.printStackTrace();
			return 0;
		}
		return 0;
	}

	/**
	 * Returns a boxed Integer, so consumers cast the Object back to Integer before comparing it
	 * with 1.
	 */
	@Override
	public final Object get() {
		return this.checkAccountStatus();
	}
}
