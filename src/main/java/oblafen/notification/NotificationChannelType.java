/*
 * The five channel categories a NotificationChannelStatus can be tagged with.
 */
package oblafen.notification;

public enum NotificationChannelType {
	INCOMING_CALL,
	VERIZON_LINE,
	MESSAGING,
	HIGH_PRIORITY,
	LOW_PRIORITY,
}
