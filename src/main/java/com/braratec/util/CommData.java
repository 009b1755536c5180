package com.braratec.util;

/**
 * A communication data holder.
 */

public class CommData
{
	private byte[] buffer;
	private boolean timeOut = true;

	/**
	 * A constructor does not take any parameter, but set the time out flag to
	 * true.
	 */
	public CommData()
	{
		// The default holder has a single zero byte and keeps timeOut true, so it reads as a
		// time-out.
		buffer = new byte[1];
	}

	/**
	 * A constructor requires two parameters, byte array and time out flag.
	 * 
	 * @param buf
	 *            a byte array to be returned
	 * @param out
	 *            a flag indicates whether it is time out
	 */
	public CommData(byte[] buf, boolean out)
	{
		// The array is stored, not copied, so later changes by the caller show through getBuffer.
		buffer = buf;
		timeOut = out;
	}

	/**
	 * Returns the buffer.
	 * 
	 * @return the buffer
	 */
	public byte[] getBuffer()
	{
		return buffer;
	}

	/**
	 * Returns the time out status.
	 * 
	 * @return time out status
	 */
	public boolean isTimeOut()
	{
		return timeOut;
	}
}
