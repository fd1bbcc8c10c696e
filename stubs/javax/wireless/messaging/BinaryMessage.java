/*
 * Stand-in for the WMA (JSR 120) API, which no registry serves: only the members that
 * XMessage implements.
 */
package javax.wireless.messaging;

public interface BinaryMessage extends Message {
    byte[] getPayloadData();

    void setPayloadData(byte[] data);
}
