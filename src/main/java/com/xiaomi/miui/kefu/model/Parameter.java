/*
 * Base request model for channel, user, location, time, locale and device fields. toMap and
 * toString each walk the fields in one fixed order. Subclasses override toMap and appendFields,
 * calling super first so base entries come before their own. toString writes the runtime class
 * name and brackets and hands the body to the overridable appendFields.
 */
package com.xiaomi.miui.kefu.model;

import com.xiaomi.miui.kefu.KefuConstants;

import java.util.HashMap;
import java.util.Map;

public class Parameter implements KefuConstants.Parameter {

	/**
	 * channel, ip and contentVersion have no setters, so outside this package they stay null and
	 * drop out of toMap.
	 */
	String channel;

	String subChannel;

	String fromUserId;

	String fromUserType;

	String ip;
	/**
	 * 地域
	 */
	String region;

	/**
	 * Kept as a String and passed to the map unchanged.
	 */
	String timestamp;

	/**
	 * 时区
	 */
	String timeZone;

	String locale;

	String contentVersion;

	/**
	 * 用户设备信息
	 */
	String deviceInfo;

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setFromUserType(String fromUserType) {
		this.fromUserType = fromUserType;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setSubChannel(String subChannel) {
		this.subChannel = subChannel;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Uses the runtime subclass name, so an AskParam prints as AskParam [channel=..., ...,
		// nonce=...].
		sb.append(getClass().getSimpleName());
		sb.append(" [");
		appendFields(sb);
		sb.append("]");

		return sb.toString();
	}

	/**
	 * Each null field is skipped, so a fresh Parameter gives an empty map and a set field appears
	 * under its own name.
	 */
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		if (channel != null) map.put("channel", channel);
		if (subChannel != null) map.put("subChannel", subChannel);
		if (fromUserId != null) map.put("fromUserId", fromUserId);
		if (fromUserType != null) map.put("fromUserType", fromUserType);
		if (ip != null) map.put("ip", ip);
		if (region != null) map.put("region", region);
		if (timestamp != null) map.put("timestamp", timestamp);
		if (timeZone != null) map.put("timeZone", timeZone);
		if (locale != null) map.put("locale", locale);
		if (contentVersion != null) map.put("contentVersion", contentVersion);
		if (deviceInfo != null) map.put("deviceInfo", deviceInfo);
		return map;
	}

	/**
	 * Writes no leading separator, so overrides must call this first and prefix each of their own
	 * fields with a comma; null fields print as the text null.
	 */
	protected void appendFields(StringBuilder sb) {
		sb.append("channel=");
		sb.append(channel);

		sb.append(", ");
		sb.append("subChannel=");
		sb.append(subChannel);

		sb.append(", ");
		sb.append("fromUserId=");
		sb.append(fromUserId);

		sb.append(", ");
		sb.append("fromUserType=");
		sb.append(fromUserType);

		sb.append(", ");
		sb.append("ip=");
		sb.append(ip);

		sb.append(", ");
		sb.append("region=");
		sb.append(region);

		sb.append(", ");
		sb.append("timestamp=");
		sb.append(timestamp);

		sb.append(", ");
		sb.append("timeZone=");
		sb.append(timeZone);

		sb.append(", ");
		sb.append("locale=");
		sb.append(locale);

		sb.append(", ");
		sb.append("contentVersion=");
		sb.append(contentVersion);

		sb.append(", ");
		sb.append("deviceInfo=");
		sb.append(deviceInfo);
	}
}
