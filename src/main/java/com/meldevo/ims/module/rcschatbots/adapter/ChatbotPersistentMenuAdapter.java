/*
 * Adapts a DataSource of Suggestion objects into recycler rows, each a
 * ChatbotPersistentMenuRowHolder inflated from one fixed row layout with this adapter's inflater.
 * GenericRecyclerAdapter handles data access, binding and event delivery. This class only caps the
 * count the list sees and chooses the holder.
 */
package com.meldevo.ims.module.rcschatbots.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.adapter.holder.ChatbotPersistentMenuRowHolder;
import com.meldevo.ims.mvplibrary.adapter.GenericRecyclerAdapter;
import com.meldevo.ims.mvplibrary.adapter.holder.GenericDataHolder;
import com.meldevo.ims.mvplibrary.common.DataEvent;
import com.meldevo.ims.mvplibrary.common.DataSource;
import com.meldevo.ims.mvplibrary.common.GenericEventType;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class ChatbotPersistentMenuAdapter
        extends GenericRecyclerAdapter<ChatbotPersistentMenuAdapter.EventType,
        Suggestion> {

    private static final String TAG = ChatbotPersistentMenuAdapter.class.getSimpleName();

    public static final Companion Companion = new Companion(null);

    // the menu shows at most 5 entries
    @Override
    public int getItemCount() {
        // coerceAtMost returns the smaller of the two values, so a source of 8 suggestions reports
        // 5 while a source of 3 stays 3. Rows past the fifth are never created or bound.
        return RangesKt.coerceAtMost(super.getItemCount(), 5);
    }

    @Override
    public GenericDataHolder<EventType, Suggestion>
    onCreateViewHolder(ViewGroup parent, int viewType) {
        // Throws at once if parent is null, before any inflation is attempted.
        Intrinsics.checkNotNullParameter(parent, "parent");
        return new ChatbotPersistentMenuRowHolder(
                this.inflater,
                R.layout.rcschatbots_persistent_menu_row_holder,
                parent
        );

    }

    /**
     * CLICK is the only event type this adapter declares for its rows.
     */
    public enum EventType implements GenericEventType {
        CLICK;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultMarker) {
            this();
        }
    }

    public ChatbotPersistentMenuAdapter(Context context, DataSource<Suggestion> dataSource,
                                        DataEvent<EventType, Suggestion> dataEvent) {
        super(context, dataSource, dataEvent);
    }

}
