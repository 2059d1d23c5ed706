/*
 * Holds one card of a rich card carousel (its layout, content and a postback tracking id) and lets
 * it travel through an Android Parcel. writeToParcel writes layout then content, and the protected
 * Parcel constructor, reached through CREATOR, reads them back in that same order. The tracking id
 * is set only by the three-argument constructor and has no setter.
 */
package com.meldevo.ims.module.rcschatbots.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Content;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Layout;

@SuppressWarnings("unused")
public class GeneralPurposeCardCarouselItem implements Parcelable{
    private Layout layout;
    private Content content;
    private String postbackTrackingId;

    public GeneralPurposeCardCarouselItem(){

    }

    /**
     * Reads in the order writeToParcel wrote, so swapping these two reads would give each field
     * the other's data. postbackTrackingId is not read here, so an item rebuilt from a parcel has
     * a null tracking id.
     */
    protected GeneralPurposeCardCarouselItem(Parcel in) {
        layout = in.readParcelable(Layout.class.getClassLoader());
        content = in.readParcelable(Content.class.getClassLoader());
    }

    public GeneralPurposeCardCarouselItem(Content content, Layout layout, String postbackTrackingId){
        this.layout = layout;
        this.content = content;
        this.postbackTrackingId = postbackTrackingId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay in step with the Parcel constructor's read order.
        dest.writeParcelable(layout, flags);
        dest.writeParcelable(content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild items from a Parcel. newArray only
     * allocates, leaving every slot null.
     */
    public static final Creator<GeneralPurposeCardCarouselItem> CREATOR = new Creator<GeneralPurposeCardCarouselItem>() {
        @Override
        public GeneralPurposeCardCarouselItem createFromParcel(Parcel in) {
            return new GeneralPurposeCardCarouselItem(in);
        }

        @Override
        public GeneralPurposeCardCarouselItem[] newArray(int size) {
            return new GeneralPurposeCardCarouselItem[size];
        }
    };

    public Content getContent() {
        return content;
    }

    public Layout getLayout() {
        return layout;
    }

    public String getPostbackTrackingId() {
        return postbackTrackingId;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

}
