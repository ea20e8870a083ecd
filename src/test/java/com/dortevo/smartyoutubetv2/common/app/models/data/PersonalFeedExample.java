package com.dortevo.smartyoutubetv2.common.app.models.data;

import backend.FeedContentService;
import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.mediaserviceinterfaces.data.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The README's example: loads the feed file given by -Dfeed (the sample feed by default) through
 * the backend stand-in and prints each category row.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class PersonalFeedExample {
    @Test
    public void printRows() throws Exception {
        ShadowLog.stream = System.out;
        File feed = new File(System.getProperty("feed", "stubs/sample.feed"));
        // blockingFirst waits on the test thread for the snapshot delivered on the main looper.
        PersonalFeed.Snapshot snapshot = PersonalFeed.load(new FeedContentService(feed)).blockingFirst();
        System.out.println("videos: " + snapshot.items.size());
        System.out.println("history: " + snapshot.historyIds.size());
        int[] types = {0, TechSection.TYPE_TECHNOLOGY, TechSection.TYPE_SUSTAINABILITY, TechSection.TYPE_FOOD,
                TechSection.TYPE_OTHER, 5};
        for (int type : types) {
            MediaGroup row = PersonalFeed.rowFor(snapshot, type);
            System.out.println("row " + type + ": " + row.getTitle() + " (" + row.getMediaItems().size() + " videos)");
            for (MediaItem item : row.getMediaItems()) {
                System.out.println("  " + item.getTitle());
            }
        }
        System.out.println("cached: " + (PersonalFeed.peek() == snapshot));
    }
}
