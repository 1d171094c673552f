/*
 * Holds one shared checkRealName value: parseUserInfo copies it from a JSON object's
 * "checkRealName" key, and the getter returns it.
 */
package com.list.wall.mine.fatmall;

import org.json.JSONObject;

public class mallManager {
	
	private String checkRealName;

	public String getCheckRealName() {
		return checkRealName;
	}

	public void setCheckRealName(String checkRealName) {
		this.checkRealName = checkRealName;
	}

	public boolean parseUserInfo(JSONObject dataJson) {
		if (dataJson == null) {
			return false;
		}
		
		// A missing key gives an empty string, not null.
		checkRealName = dataJson.optString("checkRealName");
		return true;
	}
	
	public static mallManager getInstance() {
		return ManagerHolder.manager;
	}
	
	private static class ManagerHolder {
		private static mallManager manager;
		static {
			manager = new mallManager();
		}
	}
	
}
