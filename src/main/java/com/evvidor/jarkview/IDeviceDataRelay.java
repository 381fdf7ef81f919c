/*
 * Receives video frames, either as bytes keyed by device token and channel, or as int pixels with
 * width and height.
 */
package com.evvidor.jarkview;

import android.graphics.Bitmap;

public interface IDeviceDataRelay
{
	public void ddrOnVideoArrived(int nTokenOfDevice, int nIndexOfChannel, int nWidth, Bitmap.Config bmpFormat, byte[] bPixel);
	public void ddrOnVideoArrived(Object oDevice, int nWidth, int nHeight, Bitmap.Config bmpFormat, int[] naPixel, int flag);
}
