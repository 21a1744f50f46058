/*
 * Plain payload filled by IAP.Convert and sent to Unity; -1 in transactionStatus or resultCode
 * marks a value that could not be read.
 */
package com.ixtefen.sdkunity;

public class ProcessPaymentResult
{

	public ProcessPaymentResult()
	{
	}

	public int status = 0;
	public String errorMessage;
	public int errorCode;
	public int transactionStatus;
	public int resultCode;
	public String transactionId;
	public String name;
	public String icon;
	public int appPoints;
	public long rebateId;
	public int remainingDays;
	public String transactionError;
}
