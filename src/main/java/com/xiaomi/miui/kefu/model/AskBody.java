/*
 * Holds one ask message (recipient, sender, creation time, type, content, id), filled only through
 * setters and read back through toString or toMap, since there are no getters.
 */
package com.xiaomi.miui.kefu.model;

import java.util.HashMap;

public class AskBody {

	String toUserName;
	String fromUserName;
	/**
	 * A primitive, so it defaults to 0 rather than null.
	 */
	long createTime;
	String msgType;
	String content;
	String msgId;

	public AskBody() {}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	@Override
	public String toString() {
		return "AskBody [toUserName=" + toUserName + ", fromUserName=" + fromUserName + ", createTime=" + createTime + ", msgType=" + msgType + ", content=" + content + ", msgId=" + msgId + "]";
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Null strings are left out, but createTime is boxed to a Long and always put; an AskBody with
	 * only content set gives {createTime=0, content=...}.
	 */
	public HashMap<String, Object> toMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (toUserName != null) map.put("toUserName", toUserName);
		if (fromUserName != null) map.put("fromUserName", fromUserName);
		map.put("createTime", createTime);
		if (msgType != null) map.put("msgType", msgType);
		if (content != null) map.put("content", content);
		if (msgId != null) map.put("msgId", msgId);
		return map;
	}
}
