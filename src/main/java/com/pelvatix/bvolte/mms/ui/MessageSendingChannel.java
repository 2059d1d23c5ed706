package com.pelvatix.bvolte.mms.ui;

import app.platform.common.util.logging.Log2;

import android.content.Context;

import com.pelvatix.bvolte.mms.MmsConfig;
import com.pelvatix.bvolte.mms.data.WorkingMessage;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;

/**
 * This class contains the logic for the selection of channel for sending the message over.And for the active channel,
 * it has the call to send the message through that.Channel either would be Wi-Fi messaging or telephony
 */
public class MessageSendingChannel
{
    private Context context;
    private WorkingMessage workingMessage;
    private SendMessageHandler listener;
    private boolean fromCompose;
    private int position;
    private boolean fromDrivingMode;
    boolean bCheckEcmMode;
    VMAServiceManager mngr;

	public MessageSendingChannel(WorkingMessage message,int position , Context context, SendMessageHandler listener)
    {
	   this.workingMessage = message;
	   this.context = context;
	   this.position = position;
	   this.listener = listener;
	   mngr = VMAServiceManager.getInstance();
    }
	

	/**
	 * Marks the send as coming from driving mode. The flag is otherwise unread in this class.
	 */
	public void sendDrivingAutoReplyMessage()
    {
	   fromDrivingMode = true;
	   sendMessage();
    }

    /**
     * On tablets the message is sent over Wi-Fi messaging. Otherwise nothing is sent while a roaming alert
     * is shown, else the message goes over the channel enabled in the settings.
     */
	public void sendMessage() 
	{
		boolean selectedChannel = true;
		if(!MmsConfig.isTabletDevice())
		{
			if (isMms(workingMessage))
			{				
				if(mngr.isMMSRoamingAlertShown())
				{
					return;
				}
			}
			else if(mngr.isSMSRoamingAlertShown())
			{
				return;
			}
			selectedChannel = mngr.isSendOverVmaEnabled();
		}
		send(selectedChannel);			
	}
    /**
     * A null message is treated as MMS, so the MMS roaming alert check applies.
     */
    private boolean isMms(WorkingMessage workingMessage) 
    {
		if(workingMessage != null)
		{
			return workingMessage.requiresMms();
		}
		return true;
	}


	private void send(boolean selectedChannel)
    {
	   Log2.d(MessageSendingChannel.class,"CHANNEL_SELECTOR channel selected for sending msg is : " + (selectedChannel?"WIFI Messaging":"Telephony") + ", and listener :"+listener);
	   // Compose screens hand the send back to the listener, which must then be non-null. Other
	   // callers send directly and only mark the row read when a listener exists.
	   if( fromCompose)
	   {
		  listener.send(bCheckEcmMode,selectedChannel);
	   }
	   else
	   {
			workingMessage.setSendOverVMA(selectedChannel);
			workingMessage.send();
		  if(null != listener)
		  listener.markMsgAsRead(position);
	   }
    }
	
	public void sendMessage(boolean checkEcmMode,boolean fromCompose)
    {
       this.fromCompose = fromCompose;
       // The checkEcmMode argument is ignored; the listener always receives false.
       bCheckEcmMode = false;
       sendMessage();
    }

    public interface SendMessageHandler
    {
		public void send(boolean checkEcmMode, boolean selectedChannel);
  	   public void markMsgAsRead(int position);
    }
}
