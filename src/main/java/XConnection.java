import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

/**
 * Every method of this connection ignores its input; newMessage and receive return null, so
 * callers must not use their result.
 */
public class XConnection implements MessageConnection
{
	public XConnection()
	{
		connected = true;
	}

	public final Message newMessage(String messageType)
	{
		return null;
	}

	public final Message newMessage(String messageType, String address)
	{
		return null;
	}

	public final void send(Message msg) throws IOException, InterruptedIOException
	{
	}

	public final Message receive() throws IOException, InterruptedIOException
	{
		return null;
	}

	public final void setMessageListener(MessageListener listener) throws
		  IOException
	{
	}

	public final int numberOfSegments(Message msg)
	{
		return 0;
	}

	public final void close() throws IOException
	{
	}

	/**
	 * connected is static, so it turns true once any instance is built and stays so.
	 */
	public static boolean connected = false;

	public final String toString()
	{
		return "javax.wireless.messaging.MessageConnection"; //返回连接类
	}

}
