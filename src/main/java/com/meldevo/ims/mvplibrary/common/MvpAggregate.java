/*
 * Combines the list data-source and permission contracts, and the presenter also exposes its item
 * list.
 */
package com.meldevo.ims.mvplibrary.common;

import java.util.List;

public interface MvpAggregate {
    interface Viewable extends MvpDataSource.Viewable {
    }

    interface Presenter<T> extends MvpDataSource.Presenter<T>, MvpPermission.Presenter {
        List<T> getItemList();
    }
}
