/*
 * Callback interface for device-control events: state changes, error text and exit status.
 */
package com.evvidor.jarkview;

public interface IDeviceControlNotification
{
	public void dcnDeviceStateChanged(Object oDevice, int nState);
	public void dcnControlError(String szError);
	public void dcnControlExited(int nStatus);
}
