/*
 * Callbacks for a load of threads and messages: a start with a messagesOnly flag, loaded thread
 * data with size progress, message batches with loaded and total counts, and completion.
 */
package com.pelvatix.bvolte.mms.db;

import java.util.Collection;

public interface MessageStoreLoadListener {

    void onStarted(boolean messagesOnly);
    void onThreadsLoaded(Collection<ThreadLoadData> threadLoadDatas);
    void threadsLoadedProgress(int totalSize, int loadedSize);
    void onMessagesLoaded(Collection<MessageLoadData> messageLoadDatas, int totalLoaded, int totalToLoad);
    void onLoadComplete();
}
