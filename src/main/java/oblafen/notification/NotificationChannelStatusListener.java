/*
 * Callback reporting an overall status flag together with each channel's status.
 */
package oblafen.notification;

import java.util.List;

public interface NotificationChannelStatusListener {
	void onNotificationChannelsStatus(boolean status, List<NotificationChannelStatus> channelStatusList);
}
