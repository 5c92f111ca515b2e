/*
 * Serializable holder for a coin recharge: ext game string, amount, name and receiver, each
 * starting as an empty string or zero.
 */
package vn.com.mimenix.clipvn.object;

import java.io.Serializable;

public class SDKRecharseCoinObject implements Serializable {
	private String extGame="";
	private int recharseAmount=0;
	private String recharseName="";
	private int rechargeReceiver=0;
	public int getRechargeReceiver() {
		return rechargeReceiver;
	}
	public void setRechargeReceiver(int rechargeReceiver) {
		this.rechargeReceiver = rechargeReceiver;
	}
	public void setExtGame(String extGame) {
		this.extGame = extGame;
	}
	public String getExtGame(){
		return extGame;
	}
	public String getRecharseName() {
		return recharseName;
	}

	public void setRecharseName(String recharseName) {
		this.recharseName = recharseName;
	}

	public int getRecharseAmount() {
	return recharseAmount;
}

	/**
	 * Setter paired with getRecharseAmount; it stores the value in recharseAmount unchanged, with
	 * no bounds check.
	 */
	public void setRechargeAmout(int recharseAmount) {
		this.recharseAmount = recharseAmount;
	}
}
