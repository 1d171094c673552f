/*
 * Keeps a single shared instance holding checkRealName, which parseUserInfo fills from the
 * "checkRealName" key of a JSON object.
 */
package com.list.wall.mine.thingmall;

import org.json.JSONObject;

public class mall2Manager {
	
	private String checkRealName;

	public String getCheckRealName() {
		return checkRealName;
	}

	public void setCheckRealName(String checkRealName) {
		this.checkRealName = checkRealName;
	}

	public boolean parseUserInfo(JSONObject dataJson) {
		// A null argument returns false and leaves the previous value in place.
		if (dataJson == null) {
			return false;
		}
		
		checkRealName = dataJson.optString("checkRealName");
		return true;
	}
	
	public static mall2Manager getInstance() {
		return ManagerHolder.manager;
	}
	
	private static class ManagerHolder {
		private static mall2Manager manager;
		static {
			manager = new mall2Manager();
		}
	}
	
}
