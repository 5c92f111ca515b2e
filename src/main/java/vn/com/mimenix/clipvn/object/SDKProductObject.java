/*
 * Serializable holder for a product's id, type, name and requested integer price, with fields
 * starting as empty strings and zero.
 */
package vn.com.mimenix.clipvn.object;

import java.io.Serializable;

import vn.com.mimenix.clipvn.SdkSession;

public class SDKProductObject implements Serializable {
	private String productId = "";
	private String productType = "";
	private String productName = "";
	private int productRequestPrice = 0;

	/**
	 * Writes straight to the shared SdkSession singleton rather than to this object, so the value
	 * is not serialized with it and every product object sets the same session-wide field.
	 */
	public void setExtGame(String extGame) {
		SdkSession.getInstance().extGame = extGame;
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

	public void setProductRequestPrice(int productRequestPrice) {
		this.productRequestPrice = productRequestPrice;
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

		public int getProductRequestPrice() {
			return productRequestPrice;
		}
	
	}
