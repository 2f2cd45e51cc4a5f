/*
 * Models one chat message as a serializable bean with a nested sender record, plus status,
 * attachment and item-type codes kept as int constants. Messages are equal and hash by message id
 * alone, while the nested UserInfo compares all five of its fields. Setting the time also rewrites
 * the display send-time string. Some setters ignore null input, and setTime treats zero as the
 * current time.
 */
package com.miui.bugreport.model;

import android.text.TextUtils;

import com.xiaomi.miui.feedback.ui.util.DateUtils;
import com.xiaomi.miui.kefu.model.ForwardAnswer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatMessageInfo implements Serializable {
	/**
	 * Sender details. Role is meant to hold one of the USER_ROLE_ codes and gender one of the
	 * USER_GENDER_ strings, but the setters accept any value.
	 */
	public static class UserInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public static final String USER_GENDER_MAN = "1";
		public static final String USER_GENDER_FEMALE = "0";
        public static final int USER_ROLE_MIKEFU = 2;
        public static final int USER_ROLE_MIROBOT = 3;
		private String mUserName;
		private String mUserAccount;
		private String mUserIconUrl;
		private String mUserGender;
        private int mRole;

		@Override
		public boolean equals(Object o) {
		    // Equal when role, account, gender, icon URL and name all match; two nulls count as a
		    // match for any string field.
		    if (this == o)
		        return true;
		    if (o == null)
		        return false;
		    if (!(o instanceof UserInfo))
		        return false;
		    UserInfo other = (UserInfo) o;
		    if (mRole != other.mRole)
		        return false;
		    if (mUserAccount == null) {
		        if (other.mUserAccount != null)
		            return false;
		    } else if (!mUserAccount.equals(other.mUserAccount))
		        return false;
		    if (mUserGender == null) {
		        if (other.mUserGender != null)
		            return false;
		    } else if (!mUserGender.equals(other.mUserGender))
		        return false;
		    if (mUserIconUrl == null) {
		        if (other.mUserIconUrl != null)
		            return false;
		    } else if (!mUserIconUrl.equals(other.mUserIconUrl))
		        return false;
		    if (mUserName == null) {
		        if (other.mUserName != null)
		            return false;
		    } else if (!mUserName.equals(other.mUserName))
		        return false;
		    return true;
		}

		public int getRole() {
			return mRole;
		}

		public String getUserAccount() {
			return mUserAccount;
		}

		public String getUserGender() {
			return mUserGender;
		}

		public String getUserIconUrl() {
			return mUserIconUrl;
		}

		public String getUserName() {
			return mUserName;
		}

		@Override
		public int hashCode() {
			// Hashes the same five fields that equals compares, so equal records always hash
			// alike; a null field adds 0.
			final int prime = 31;
			int result = 1;
			result = prime * result + mRole;
			result = prime * result + ((mUserAccount == null) ? 0 : mUserAccount.hashCode());
			result = prime * result + ((mUserGender == null) ? 0 : mUserGender.hashCode());
			result = prime * result + ((mUserIconUrl == null) ? 0 : mUserIconUrl.hashCode());
			result = prime * result + ((mUserName == null) ? 0 : mUserName.hashCode());
			return result;
		}

		public void setRole(int role) {
			this.mRole = role;
		}

		public void setUserAccount(String userAccount) {
			this.mUserAccount = userAccount;
		}

		public void setUserGender(String userGender) {
			this.mUserGender = userGender;
		}

		public void setUserIconUrl(String userIconUrl) {
			this.mUserIconUrl = userIconUrl;
		}

		public void setUserName(String userName) {
			this.mUserName = userName;
		}

		@Override
		public String toString() {
			return "UserInfo [mUserName=" + mUserName + ", mUserAccount=" + mUserAccount + ", mUserIconUrl=" + mUserIconUrl
					+ ", mUserGender=" + mUserGender + ", mRole=" + mRole + "]";
		}

	}

	private static final long serialVersionUID = 1L;
	public static final int ITEM_STATUS_ERROR = -1;
	public static final int ITEM_STATUS_SEND = 0;
	public static final int ITEM_STATUS_ARRIVED = 1;
	public static final int ITEM_STATUS_SENDDING = -2;
	public static final int ITEM_ATTACHTYPE_IMAGE = 1;
	public static final int ITEM_ATTACHTYPE_TEXT = 0;
    public static final int ITEM_TYPE_IN_NORMAL = 0;
    public static final int ITEM_TYPE_OUT = 1;
    public static final int ITEM_TYPE_JOIN = 2;
    public static final int ITEM_TYPE_SINGLE_PRODUCT = 3;
    public static final int ITEM_TYPE_QUIT = 4;
    public static final int ITEM_TYPE_MULTI_PRODUCT = 5;
    public static final int ITEM_TYPE_SYSTEM = 6;
    /**
     * Lists all seven item type codes, 0 through 6, in order; getItemTypeSize returns its length,
     * 7.
     */
    protected static final int[] ITEM_TYPE = { ITEM_TYPE_IN_NORMAL, ITEM_TYPE_OUT, ITEM_TYPE_JOIN,
            ITEM_TYPE_SINGLE_PRODUCT, ITEM_TYPE_QUIT, ITEM_TYPE_MULTI_PRODUCT, ITEM_TYPE_SYSTEM };
	private UserInfo mUserInfo;
	private String mMsgContent;
	private String mMsgId;
	private int mMsgType;
	private String mSendTime;
	private long mTime;
	private int mMsgStatus;
	private int mAttachType;
	private String mAttachLink;
	/**
	 * Stays null until setProductList is called with a list.
	 */
	private ArrayList<ProductInfo> mProductList;
	/**
	 * Starts as an empty list, and setForwardActions never stores null, so getForwardActions never
	 * returns null.
	 */
	private List<ForwardAnswer.ForwardAction> mForwardActions = new ArrayList<ForwardAnswer.ForwardAction>();
    private long mDbKey;

    public static int getItemTypeSize() {
        return ITEM_TYPE.length;
    }

    @Override
	public boolean equals(Object o) {
		if(o == this){
		    return true;
		}
		// Compares only mMsgId. TextUtils.equals treats two null ids as equal, so two messages
		// with no id match each other.
		if (o instanceof ChatMessageInfo) {
			ChatMessageInfo msg = (ChatMessageInfo) o;
			return TextUtils.equals(msg.mMsgId, mMsgId);
		} else {
			return false;
		}
	}
	
	public String getAttachLink() {
		return mAttachLink;
	}
	
	public int getAttachType() {
		return mAttachType;
	}

    public long getDbKey() {
        return mDbKey;
    }

	public List<ForwardAnswer.ForwardAction> getForwardActions() {
		return mForwardActions;
	}
	
	public String getMsgContent() {
		return mMsgContent;
	}
	
	public String getMsgId() {
		return mMsgId;
	}

	public int getMsgStatus() {
		return mMsgStatus;
	}

	public int getMsgType() {
		return mMsgType;
	}

	public ArrayList<ProductInfo> getProductList() {
		return mProductList;
	}

	public String getSendTime() {
		return mSendTime;
	}

	public long getTime() {
		return mTime;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	@Override
	public int hashCode() {
		// Uses only mMsgId, matching equals; a null id hashes to 0.
		return mMsgId == null ? 0 : mMsgId.hashCode();
	}
	
	public void setAttachLink(String link) {
		mAttachLink = link;
	}

	public void setAttachType(int type) {
		mAttachType = type;
	}

    public void setDbKey(long key) {
        mDbKey = key;
    }
	
	public void setForwardActions(List<ForwardAnswer.ForwardAction> actions) {
		// A non-null list is kept by reference, not copied. Null empties whichever list is
		// currently held, which may be a list a caller passed in earlier.
		if (actions != null) {
			mForwardActions = actions;
		} else {
			mForwardActions.clear();
		}
		
	}

	public void setMsgContent(String message) {
		mMsgContent = message;
	}

	public void setMsgId(String id) {
		mMsgId = id;
	}

	public void setMsgStatus(int status) {
		mMsgStatus = status;
	}

	public void setMsgType(int type) {
		mMsgType = type;
	}

	public void setProductList(ArrayList<ProductInfo> products) {
		mProductList = products;
	}
	
	public void setSendTime(String time) {
		mSendTime = time;

	}

	public void setTime(long time) {
		// A time of 0 means now: setTime(0) stores System.currentTimeMillis() and then overwrites
		// mSendTime with its formatted form. To keep a custom send-time string, call setSendTime
		// after this.
		mTime = time == 0 ? System.currentTimeMillis() : time;
		mSendTime = DateUtils.formatDateTime(mTime);
	}

	public void setUserInfo(UserInfo userInfo) {
		// Null is ignored, so once a sender is set this setter cannot clear it.
		if (userInfo == null) {
			return;
		}
		mUserInfo = userInfo;
	}

    @Override
    public String toString() {
        return "ChatMessageInfo [mMsgId=" + mMsgId + ", mMsgType=" + mMsgType + ", mMsgContent=" + mMsgContent + ", mTime="
                + mTime + ", mSendTime=" + mSendTime + ", mMsgStatus=" + mMsgStatus + ", mAttachType=" + mAttachType
                + ", mAttachLink=" + mAttachLink + ", mProductList=" + mProductList + ", mUserInfo=" + mUserInfo
                + ", mForwardActions=" + mForwardActions + "]";
    }

}
