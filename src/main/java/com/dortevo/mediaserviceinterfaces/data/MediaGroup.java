package com.dortevo.mediaserviceinterfaces.data;

import java.util.List;

/**
 * A titled list of videos: a row, or one page of a feed.
 */
public interface MediaGroup {
    String getTitle();
    List<MediaItem> getMediaItems();
}
