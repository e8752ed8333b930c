/*
 * Holds one worked sum of the calculator as KJDB stores it: both operands, the operator and the
 * result are kept as the text shown, with time as a long. CaculateAdapter joins the four strings
 * into "num1 sign num2 = result" for each history row.
 */
package com.zalvivex.secret.c.data;

/**
 * One line of the calculator's history. Stored by KJDB.
 */
public class CaculateData {
	private int id;
	private long time;
	private String num1;
	private String num2;
	private String sign;
	private String result;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getNum1() {
		return num1;
	}

	public void setNum1(String num1) {
		this.num1 = num1;
	}

	public String getNum2() {
		return num2;
	}

	public void setNum2(String num2) {
		this.num2 = num2;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
