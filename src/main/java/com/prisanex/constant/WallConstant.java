/*
 * Holds compile-time constants shared across the app: Activity result codes, success and failure
 * flags, email type codes, a digit string, two signing-key strings, a version number, and intent
 * action texts for requests and broadcasts. Every field is static final and set from a literal, so
 * Java inlines its value into each class that reads it. After a value changes, any class compiled
 * against the old value keeps that old value until it is rebuilt. The class has no methods and no
 * mutable state, so nothing here depends on call order.
 */
package com.prisanex.constant;

/**
 * Shared constants. The action strings all start with "com.prisanex.android.sdk." and are matched
 * as exact text, so changing a value breaks any sender or receiver still using the old text.
 */
public class WallConstant {
	
	/**
	 * Kept as a String because its 15 digits are far beyond the int limit of 2,147,483,647, and as
	 * text it is compared with equals() rather than as a number.
	 */
	public static final String SERVER_NUMBER = "106900000000000";
	
	/**
	 * 0x3E8 is 1000 in decimal and ACTIVITY_RESULT_FAILED (0x3E9) is 1001. Android's own
	 * Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so neither of these codes can be mistaken
	 * for those.
	 */
	public static final int ACTIVITY_RESULT_OK = 0x3E8;
	
	public static final int ACTIVITY_RESULT_FAILED = 0x3E9;
	/**********运营商计费相关常量************/
	//Public常量

	
	public static final int RESULT_FAILED = 0;
	
	/**
	 * RESULT_FAILED is 0, the default of any Java int field or array slot, so a result that was
	 * never assigned reads as failed rather than successful.
	 */
	public static final int RESULT_SUCCESSFUL = 1;
	
	//账号管理相关常量
	//手机验证
	
	public static final String REQUEST_PHONE_VERIFY_NUMBER = "com.prisanex.android.sdk.PHONE_VERIFY";

	public static final String REQUEST_CHECK_REG_VISITOR = "com.prisanex.android.sdk.CHECK_REG_VISITOR";

	
	public static final String REQUEST_PHONE_UNBIND = "com.prisanex.android.sdk.PHONE_UNBIND";
	/** 绑定邮箱 */

	
	public static final int EMAIL_TYPE_BIND = 0x02;
	/** 找回密码 */

	
	public static final int EMAIL_TYPE_FIND_PASSWORD = 0x04;

	
	/**
	 * URL_SIGN_KEY and SIGN_KEY are separate constants, so changing one leaves the other as it is.
	 */
	public static final String URL_SIGN_KEY = "YOUR_URL_SIGN_KEY";

	
	public static final String SIGN_KEY = "YOUR_SIGN_KEY";
	

	/** 登录 */
	
	public final static String REQUEST_LOGIN = "com.prisanex.android.sdk.LOGIN";
	/** 用户自动登录通知 */
	
	public final static String REQUEST_AUTO_LOGIN = "com.prisanex.android.sdk.AUTO_LOGIN";
	/** 账号注册 */
	public final static String REQUEST_GUEST_REGIST = "com.prisanex.android.sdk.GUEST_REGIST";
	   public static final String REQUEST_BIND_PHONE_FROM_NOTICE = "com.prisanex.android.sdk.PHONE_BIND_FORM_NOTICE";
	/**退出通知 */
	public final static String LOGOUT = "com.prisanex.android.sdk.LOGOUT";
	
	/** 重置密码 */
	public final static String REQUEST_RESET_PASSWORD = "com.prisanex.android.sdk.RESET_PASSWORD";

	//账号登录

	public final static String REQUEST_ACCOUNT_LOGIN = "com.prisanex.android.sdk.ACCOUNT_LOGIN";

	
	/**发送验证邮件 **/
	
	public final static String REQUEST_EMAIL_VERIFY = "com.prisanex.android.sdk.EMAIL_VERIFY";
	/** 修改密码 */
	
	public final static String REQUEST_MODIFY_PASSWORD = "com.prisanex.android.sdk.MODIYF_PASSWORD";

	/**
	 * Each BROADCAST_ action here has a matching _ERR or _ERROR action, so a receiver that
	 * registers only the success text never sees the failure broadcast.
	 */
	public static final String BROADCAST_CARD_TYPES = "com.prisanex.android.sdk.CARD_TYPES";

	public static final String BROADCAST_CARD_TYPES_ERR = "com.prisanex.android.sdk.CARD_TYPES_ERROR";

	public static final String BROADCAST_GET_USERINFO = "com.prisanex.android.sdk.GET_USERINFO";

	public static final String BROADCAST_GET_USERINFO_ERR = "com.prisanex.android.sdk.GET_USERINFO_ERROR";

	public static final String BROADCAST_UPDATE_USERINFO = "com.prisanex.android.sdk.UPDATE_USER";

	public static final String BROADCAST_UPDATE_USERINFO_ERROR = "com.prisanex.android.sdk.UPDATE_USER_ERROR";

	public static final String REQUEST_ACCOUNT_REGIST = "com.prisanex.android.sdk.ACCOUNT_REGIST";

	public static final String REQUEST_ACTIVE_INFO = "com.prisanex.android.sdk.ACTIVE_INFO";

	public static final String REQUEST_AUTH_PROBLEM = "com.prisanex.android.sdk.AUTH_PROBLEM";

	/**
	 * Its text differs from REQUEST_AUTO_LOGIN's, so a receiver matching one of these actions does
	 * not catch the other.
	 */
	public static final String REQUEST_AUTO_LOGIN_WITHOUT_VIEW = "com.prisanex.android.sdk.AUTO_LOGIN_WITHOUT_VIEW";

	public static final String REQUEST_AUTO_REGIST = "com.prisanex.android.sdk.AUTO_REGIST";

	public static final String REQUEST_FAQ_LIST = "com.prisanex.android.sdk.FAQ_LIST";

	public static final String REQUEST_FB_ACT_INIT = "com.prisanex.android.sdk.FB_ACT_INIT";

	public static final String REQUEST_FB_INVITE_EVENT = "com.prisanex.android.sdk.FB_INVITE_EVENT";

	public static final String REQUEST_FB_LIKE_EVENT = "com.prisanex.android.sdk.FB_LIKE_EVENT";

	public static final String REQUEST_FB_SHARE_EVENT = "com.prisanex.android.sdk.FB_SHARE_EVENT";

	public static final String REQUEST_FB_USER_CLAIM_EVENT = "com.prisanex.android.sdk.FB_USER_CLAIM_EVENT";

	/**
	 * The fail and success outcomes use two separate action texts, so a listener must match both
	 * to hear either result.
	 */
	public static final String REQUEST_GET_CDKEY_FAIL = "com.prisanex.android.sdk.GET_CDKEY_FAIL";

	public static final String REQUEST_GET_CDKEY_SUCCESS = "com.prisanex.android.sdk.GET_CDKEY_SUCCESS";

	public static final String REQUEST_GIFT_LIST = "com.prisanex.android.sdk.GIFT_LIST";

	public static final String REQUEST_GUEST_PROBLEM = "com.prisanex.android.sdk.GUEST_PROBLEM";

	public static final String REQUEST_GUEST_REGIST_EMAIL = "com.prisanex.android.sdk.GUEST_REGIST_EMAIL";

	public static final String REQUEST_GUEST_REGIST_PHONE = "com.prisanex.android.sdk.GUEST_REGIST_PHONE";

	/**
	 * The action text ends in LOGIN_RAND, not LOGIN_GUEST, so a search by text must use that
	 * spelling.
	 */
	public static final String REQUEST_LOGIN_GUEST = "com.prisanex.android.sdk.LOGIN_RAND";

	public static final String REQUEST_MODIFY_AVATAR = "com.prisanex.android.sdk.MODIFY_AVATAR";

	public static final String REQUEST_MY_PROBLEM = "com.prisanex.android.sdk.MY_PROBLEM";

	public static final String REQUEST_PAY_CARD = "com.prisanex.android.sdk.PAY_CARD";

	public static final String REQUEST_PAY_ORDER = "com.prisanex.android.sdk.PAY_ORDER";

	public static final String REQUEST_PHONE_BIND = "com.prisanex.android.sdk.PHONE_BIND";

	public static final String REQUEST_PHONE_LOGIN = "com.prisanex.android.sdk.PHONE_LOGIN";

	public static final String REQUEST_THIRD_LOGIN_BIND = "com.prisanex.android.sdk.THIRD_LOGIN_BIND";

	public static final String REQUEST_THIRD_LOGIN_UNBIND = "com.prisanex.android.sdk.THIRD_LOGIN_UNBIND";

	public static final String REQUEST_USER_AGREEMENT = "com.prisanex.android.sdk.USER_AGREEMENT";

	public static final String REQUEST_VERIFY_ACTIVE_CODE = "com.prisanex.android.sdk.VERIFY_ACTIVE_CODE";

	/**
	 * A plain int compared numerically; for example, VERSION >= 15 holds here while VERSION >= 16
	 * does not.
	 */
	public static final int VERSION = 15;

}
