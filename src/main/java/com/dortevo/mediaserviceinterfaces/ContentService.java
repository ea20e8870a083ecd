package com.dortevo.mediaserviceinterfaces;

import com.dortevo.mediaserviceinterfaces.data.MediaGroup;

import io.reactivex.Observable;

import java.util.List;

/**
 * The user's own content: subscriptions, history and playlist rows, read page by page.
 */
public interface ContentService {
    MediaGroup getSubscriptions();
    MediaGroup getHistory();
    /** The next page after the given group, null after the last. */
    MediaGroup continueGroup(MediaGroup group);
    /** One emission a playlist row. */
    Observable<List<MediaGroup>> getPlaylistRowsObserve();
}
