/*
 * Stand-in for the WMA (JSR 120) API, which no registry serves: XConnection only takes it as a
 * parameter, so it declares no member.
 */
package javax.wireless.messaging;

/**
 * The JSR 120 one declares notifyIncomingMessage(MessageConnection).
 */
public interface MessageListener {
}
