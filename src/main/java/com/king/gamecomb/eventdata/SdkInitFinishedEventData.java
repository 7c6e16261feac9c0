/*
 * Plain data record queued when SDK initialisation reports its result.
 */
package com.king.gamecomb.eventdata;

public class SdkInitFinishedEventData
{
	public int status;
	public boolean smsPaymentSupported;
	public boolean onlinePaymentSupported;
	public String channelId;
}
