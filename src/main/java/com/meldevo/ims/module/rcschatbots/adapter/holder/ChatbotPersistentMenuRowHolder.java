/*
 * Displays one row of a chatbot persistent menu from a Suggestion. The constructor inflates the
 * row and looks up its icon and title views. Each onBind then shows the icon only when the item
 * has a menu, picks a title text, and makes a tap on the whole row report a CLICK event with the
 * item and its position through the DataEvent callback. initViews must run before onBind, because
 * onBind uses both views without a null check.
 */
package com.meldevo.ims.module.rcschatbots.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.ims.module.corecommon.common.Initiator;
import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.adapter.ChatbotPersistentMenuAdapter;
import com.meldevo.ims.mvplibrary.adapter.holder.GenericDataHolder;
import com.meldevo.ims.mvplibrary.common.DataEvent;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ChatbotPersistentMenuRowHolder extends GenericDataHolder<ChatbotPersistentMenuAdapter.EventType,Suggestion> implements Initiator.ViewInitiator{
    private static final String TAG = "ChatbotPersistentMenuRowHolder";

    public static final Companion Companion = new Companion(null);
    private TextView title;
    private ImageView icon;

    public ChatbotPersistentMenuRowHolder(LayoutInflater inflater, int layoutId, ViewGroup container) {
        super(inflater, layoutId, container);
        View itemView = this.itemView;
        // initViews runs inside the constructor so that icon and title are set before the first
        // onBind.
        initViews(itemView);
    }

    public void initViews(View v) {
        View findViewById = v.findViewById(R.id.chatbots_persistent_menu_row_holder_icon);
        this.icon = (ImageView) findViewById;
        findViewById = v.findViewById(R.id.chatbots_persistent_menu_row_holder_title);
        this.title = (TextView) findViewById;
    }

    public void onBind(final DataEvent<ChatbotPersistentMenuAdapter.EventType, Suggestion> dataEvent, final Suggestion item, final int position) {
        ImageView imageView = this.icon;
        int visibility;
        // 0 and 8 are View.VISIBLE and View.GONE: an item with a menu shows its icon, and any
        // other item hides it and frees its space.
        if (item.menu != null) {
            visibility = 0;
        } else {
            visibility = 8;
        }
        imageView.setVisibility(visibility);
        TextView textView = this.title;
        // Title falls back from the menu text to the action text, then to the reply text
        String displayText;
        Suggestion.Menu menu = item.menu;
        // The assignment inside the condition keeps menu.displayText only when it is non-null, so
        // an item whose menu has a null displayText still falls through to the action text.
        if (menu == null || (displayText = menu.displayText) == null) {
            Suggestion.Action action = item.action;
            displayText = action != null ? action.displayText : null;
        }
        if (displayText == null) {
            Suggestion.Reply reply = item.reply;
            displayText = reply != null ? reply.displayText : null;
        }
        // When menu, action and reply all give no text, the row shows an empty title.
        if (displayText == null) {
            displayText = "";
        }
        textView.setText(displayText);
        // Each bind installs a new listener that replaces the old one, so a recycled row reports
        // the item and position it was last bound to.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dataEvent.onEvent(ChatbotPersistentMenuAdapter.EventType.CLICK, item, position);
            }
        });
    }

    public static final class Companion{
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
