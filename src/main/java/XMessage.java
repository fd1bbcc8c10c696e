import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.TextMessage;

/**
 * One object serves as both text and binary message, and its address and payloads are public
 * fields.
 */
public class XMessage implements TextMessage, BinaryMessage
{

	public final String getAddress()
	{
		return address;
	}

	public final java.util.Date getTimestamp()
	{
		// The timestamp is the time of the call, not when the message was sent.
		return new Date();
	}

	public final String getPayloadText()
	{
		return text;
	}

	public final void setPayloadText(String data)
	{
		text = data;
	}

	public final void setAddress(String address)
	{
		this.address = address;
	}

	public final String toString()
	{
		return "javax.wireless.messaging.TextMessage"; //返回消息类
	}

	public final byte[] getPayloadData()
	{
		return data;
	}

	public final void setPayloadData(byte[] data)
	{
		this.data = data;
	}

	public String address;

	public byte[] data;

	public String text;
}
