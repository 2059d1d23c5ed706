/*
 * Room type converter that stores a chatbot record as JSON text and rebuilds it on read, trying
 * the newer format before the older one.
 */
package com.meldevo.oblafen.storage.messaging.model.converter;

import a.q.a.a.b.Logger;

import androidx.room.TypeConverter;

import com.meldevo.oblafen.storage.messaging.model.chatbots.info.ChatbotInfo;
import com.meldevo.oblafen.storage.messaging.model.chatbots.info.Info;

public class ChatbotInfoConverter {

    private static final String TAG = "ChatbotInfoConverter";

    private static final int UPVERSION22 = 22;
    private static final int UPVERSION20 = 20;

    @TypeConverter
    public static String from(ChatbotInfo chatbotInfo) {
        return chatbotInfo.toJson();
    }

    /**
     * Parses as version 22 first; only if that result has botinfo with no PCC is the JSON parsed
     * again as version 20, otherwise the version 22 result is kept, including when botinfo is
     * null.
     */
    @TypeConverter
    public static ChatbotInfo to(String jsonInfo) {
        Logger.debug(TAG, " to: json=", jsonInfo);
        ChatbotInfo info = ChatbotInfo.fromJson(jsonInfo, UPVERSION22);
        Logger.debug(TAG, " to: info22=", info);

        // Fall back to the older format when the newer one yields no PCC
        Info botinfo = info.botinfo;
        if (botinfo != null) {
            if (botinfo.getPcc() == null) {
                info = ChatbotInfo.fromJson(jsonInfo, UPVERSION20);
                Logger.debug(TAG, " to: info20=", info);
            }
        }

        return info;
    }
}
