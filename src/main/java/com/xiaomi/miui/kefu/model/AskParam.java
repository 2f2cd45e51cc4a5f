/*
 * Extends the shared Parameter request with signature and nonce, adding both after the base fields
 * in toMap and in toString.
 */
package com.xiaomi.miui.kefu.model;

import com.xiaomi.miui.kefu.KefuConstants;

import java.util.Map;

public class AskParam extends Parameter implements KefuConstants.AskParam {
	/**
	 * Both start empty, and signature has no setter here.
	 */
	String signature = "";
	String nonce = "";

	public AskParam() {
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> map = super.toMap();
		if (signature != null) map.put("signature", signature);
		// Put without a null check, so a null nonce from the constructor becomes a null map value.
		map.put("nonce", nonce);
		return map;
	}

	public AskParam(String nonce) {
		super();
		this.nonce = nonce;
	}

	@Override
	protected void appendFields(StringBuilder sb) {
		super.appendFields(sb);

		sb.append(", ");
		sb.append("signature=");
		sb.append(signature);

		sb.append(", ");
		sb.append("nonce=");
		sb.append(nonce);
	}

}
