/*
 * Stand-in for the WMA (JSR 120) API, which no registry serves: only the members that
 * XMessage implements.
 */
package javax.wireless.messaging;

import java.util.Date;

public interface Message {
    String getAddress();

    void setAddress(String address);

    Date getTimestamp();
}
