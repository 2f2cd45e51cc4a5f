/*
 * Holds one product entry as a serializable bean of string fields and an integer type, set and
 * read only through plain getters and setters that do no checking.
 */
package com.miui.bugreport.model;

import java.io.Serializable;

public class ProductInfo implements Serializable {

	/**
	 * Fixed at 1, so serialized instances stay readable across builds only while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String mProductId;
	private String mProductName;
	private String mProductThumUrl;
	private String mProductTitle;
	private String mProductDetail;
	private String mProductDetailUrl;
	//类型，置顶的产品为0 置顶以外的产品为1
	private int mType;
	public static final int ITEM_TYPE_TOP = 0;
	public static final int ITEM_TYPE_NORMAL = 1;
	/**
	 * Lists both type values, top first and then normal; setType does not check against it, so any
	 * int can be stored.
	 */
	public static final int[] ITEM_TYPE = new int[] {
		ITEM_TYPE_TOP,
		ITEM_TYPE_NORMAL,
	};
	
	
	
	public String getProductDetail() {
		return mProductDetail;
	}
	public String getProductDetailUrl() {
		return mProductDetailUrl;
	}
	public String getProductId() {
		return mProductId;
	}
	public String getProductName() {
		return mProductName;
	}
	public String getProductThumUrl() {
		return mProductThumUrl;
	}
	public String getProductTitle() {
		return mProductTitle;
	}
	public int getType() {
		return mType;
	}
	public void setProductDetail(String detail) {
		this.mProductDetail = detail;
	}
	public void setProductDetailUrl(String detailUrl) {
		this.mProductDetailUrl = detailUrl;
	}
	public void setProductId(String id) {
		this.mProductId = id;
	}
	public void setProductName(String name) {
		this.mProductName = name;
	}
	public void setProductThumUrl(String thumUrl) {
		this.mProductThumUrl = thumUrl;
	}
	public void setProductTitle(String title) {
		this.mProductTitle = title;
	}
	public void setType(int type) {
		this.mType = type;
	}
	

}
