/*
 * Plain holder for one notification channel's id, category, lock-screen visibility, importance and
 * DND-bypass flag.
 */
package oblafen.notification;

public class NotificationChannelStatus {
	public NotificationChannelType type;
	public String notificationChannelId;
	public int lockScreenVisibility;
	public int importance;
	public boolean canBypassDnd = false;
}
