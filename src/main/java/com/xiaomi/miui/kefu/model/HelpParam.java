/*
 * Extends the shared Parameter request with helpType, added after the base fields in toMap and
 * toString.
 */
package com.xiaomi.miui.kefu.model;

import com.xiaomi.miui.kefu.KefuConstants;

import java.util.Map;

public class HelpParam extends Parameter implements KefuConstants.HelpParam {

	/**
	 * Starts empty with no setter, so toMap puts an empty helpType by default.
	 */
	String helpType = "";

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = super.toMap();
		if (helpType != null) map.put("helpType", helpType);
		return map;
	}

	@Override
	protected void appendFields(StringBuilder sb) {
		super.appendFields(sb);

		sb.append(", ");
		sb.append("helpType=");
		sb.append(helpType);
	}
}
