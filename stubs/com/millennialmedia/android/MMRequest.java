// Stand-in for the Millennial Media ad SDK's request targeting.
package com.millennialmedia.android;

public class MMRequest {
	private String income;

	public void setIncome(String income) {
		this.income = income;
	}
}
