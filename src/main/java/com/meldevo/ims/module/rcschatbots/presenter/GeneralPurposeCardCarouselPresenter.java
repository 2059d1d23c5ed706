/*
 * Backs a carousel of general purpose rich cards. It hands the adapter each card item, picks a
 * view type from the MIME type of the card's media, and turns adapter events into calls on the
 * GeneralPurposeCardCarouselViewable. The items list, view and listener are fixed at construction,
 * and the lifecycle hooks do nothing. The stored SuggestionListener is not called anywhere in this
 * class.
 */
package com.meldevo.ims.module.rcschatbots.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldevo.ims.module.rcschatbots.adapter.GeneralPurposeCardCarouselAdapter;
import com.meldevo.ims.module.rcschatbots.bo.GeneralPurposeCardCarouselItem;
import com.meldevo.ims.mvplibrary.common.DataEvent;
import com.meldevo.ims.mvplibrary.common.MvpDataSource;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Content;

import java.util.List;

public class GeneralPurposeCardCarouselPresenter implements MvpDataSource.Presenter<GeneralPurposeCardCarouselItem>,
                                                            DataEvent<GeneralPurposeCardCarouselAdapter.EventType, GeneralPurposeCardCarouselItem> {

    private SuggestionListener listener;
    private List<GeneralPurposeCardCarouselItem> generalPurposeCardCarouselItems;
    private GeneralPurposeCardCarouselViewable viewable;

    public GeneralPurposeCardCarouselPresenter(GeneralPurposeCardCarouselViewable viewable, SuggestionListener listener, List<GeneralPurposeCardCarouselItem> generalPurposeCardCarouselItems) {
        this.listener = listener;
        this.generalPurposeCardCarouselItems = generalPurposeCardCarouselItems;
        this.viewable = viewable;
    }

    @Override
    public int getCount() {
        // Reads the constructor's list directly; a null list makes getCount and getItem throw
        // NullPointerException.
        return generalPurposeCardCarouselItems.size();
    }

    @Override
    public GeneralPurposeCardCarouselItem getItem(int position) {
        return generalPurposeCardCarouselItems.get(position);
    }

    @Override
    public int getItemType(int position) {
        // Item types: 50 no media, 51 image, 52 video, 53 audio
        Content content = getItem(position).getContent();
        // Each item's content must be non-null, but its media may be null, which selects the
        // no-media type.
        Content.CardMedia media = content.media;

        if(media == null) return 50;

        // Matching is by prefix of mediaContentType, which must be non-null whenever media is
        // present. For example, "image/png" gives 51 and "video/mp4" gives 52, while
        // "application/pdf" matches none and falls through to 50, the same type as no media.
        if(media.mediaContentType.startsWith("image/")){
            return 51;
        }
        else if(media.mediaContentType.startsWith("video/")) {
            return 52;
        }
        else if(media.mediaContentType.startsWith("audio/")){
            return 53;
        }

        return 50;
    }

    @Override
    public void onSave(@NonNull Bundle bundle) {
        // GeneralPurposeCardCarouselPresenter does not have any operation to perform on save
    }

    @Override
    public void onStart(@Nullable Bundle bundle) {
        // GeneralPurposeCardCarouselPresenter does not have any operation to perform on start
    }

    @Override
    public void onRestart(@NonNull Bundle bundle) {
        // GeneralPurposeCardCarouselPresenter does not have any operation to perform on restart

    }

    @Override
    public void onStop() {
        // GeneralPurposeCardCarouselPresenter does not have any operation to perform on stop

    }

    /**
     * data is read only for the media events, where its content must carry media with a mediaUrl.
     * CLICK and LONG_PRESS ignore data, position and views. Event types not listed reach the empty
     * default and are dropped.
     */
    @Override
    public void onEvent(GeneralPurposeCardCarouselAdapter.EventType eventType, GeneralPurposeCardCarouselItem data, int position, @Nullable View... views) {

        String url = null;

        switch (eventType){
            case CLICK:
                viewable.onCardClicked();
                break;
            case LONG_PRESS:
                viewable.onCardLongClicked();
                break;
            case IMAGE_CLICK:
                // The media URL string is turned into a Uri with Uri.parse before it reaches the
                // view.
                url = data.getContent().media.mediaUrl;
                viewable.onImageClicked(Uri.parse(url));
                break;
            case IMAGE_LONG_CLICK:
                url = data.getContent().media.mediaUrl;
                viewable.onImageLongClicked(Uri.parse(url));
                break;
            case VIDEO_CLICK:
                url = data.getContent().media.mediaUrl;
                viewable.onVideoClicked(Uri.parse(url));
                break;
            case VIDEO_LONG_CLICK:
                url = data.getContent().media.mediaUrl;
                viewable.onVideoLongClicked(Uri.parse(url));
                break;
            default:
        }

    }



}
