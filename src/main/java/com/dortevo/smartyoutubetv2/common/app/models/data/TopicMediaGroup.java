/*
 * Serves a fixed title and video list as a MediaGroup.
 */
package com.dortevo.smartyoutubetv2.common.app.models.data;

import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.mediaserviceinterfaces.data.MediaItem;

import java.util.List;

/**
 * A row of videos on one topic, as PersonalFeed.rowFor builds it.
 */
public final class TopicMediaGroup implements MediaGroup {
    private final String mTitle;
    private final List<MediaItem> mMediaItems;

    /**
     * Both values are kept as given, with no null check and no copy of the list, so a caller's
     * later changes to that list show through getMediaItems.
     */
    public TopicMediaGroup(String title, List<MediaItem> mediaItems) {
        mTitle = title;
        mMediaItems = mediaItems;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public List<MediaItem> getMediaItems() {
        return mMediaItems;
    }
}
