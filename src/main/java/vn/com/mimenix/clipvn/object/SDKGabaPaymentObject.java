/*
 * Serializable holder for a product purchase: product id, type, name and integer amount, plus
 * player and app name. Fields start as empty strings and zero, and each setter stores its argument
 * unchanged, so an object filled only in part still returns empty strings and 0 for the rest.
 */
package vn.com.mimenix.clipvn.object;

import java.io.Serializable;

public class SDKGabaPaymentObject implements Serializable {
	private String productId = "";
	private String productType = "";
	private String productName = "";
	/**
	 * Plain int with no bounds check; negative or zero values are stored as given.
	 */
	private int productAmount = 0;
	private String player="";
	private String appName="";
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getPlayer() {
		return player;
	}
	public void setPlayer(String player) {
		this.player = player;
	}
	
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public void setProductType(String productType) {
		this.productType = productType;
	}
	
	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductAmount(int productAmount) {
		this.productAmount = productAmount;
	}
		public String getProductId() {
			return productId;
		}

		public String getProductType() {
			return productType;
		}

		public String getProductName() {
			return productName;
		}

		public int getProductAmount() {
			return productAmount;
		}
	
	}
