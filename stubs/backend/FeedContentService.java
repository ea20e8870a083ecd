package backend;

import com.dortevo.mediaserviceinterfaces.ContentService;
import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.mediaserviceinterfaces.data.MediaItem;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A stand-in for the media backend, which talks to the video site and can't be had here: serves
 * one account read from a feed file. One video a line, tab-separated: source (subscriptions,
 * history or playlist), page (or playlist row), video id (may be empty), title, second title.
 * Blank lines and lines that start with # are skipped.
 */
public class FeedContentService implements ContentService {
    private static final String PLAYLIST = "playlist";
    // source -> page -> that page's videos
    private final Map<String, TreeMap<Integer, List<MediaItem>>> mPages = new HashMap<>();

    public FeedContentService(File feed) throws IOException {
        for (String line : Files.readAllLines(feed.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t", -1);
            mPages.computeIfAbsent(fields[0], source -> new TreeMap<>())
                    .computeIfAbsent(Integer.parseInt(fields[1].trim()), page -> new ArrayList<>())
                    .add(new Item(fields[2].isEmpty() ? null : fields[2], fields[3], fields[4]));
        }
    }

    @Override
    public MediaGroup getSubscriptions() {
        return page("subscriptions", 1);
    }

    @Override
    public MediaGroup getHistory() {
        return page("history", 1);
    }

    @Override
    public MediaGroup continueGroup(MediaGroup group) {
        Page page = (Page) group;
        return page(page.mSource, page.mPage + 1);
    }

    @Override
    public Observable<List<MediaGroup>> getPlaylistRowsObserve() {
        List<List<MediaGroup>> rows = new ArrayList<>();
        for (int row : mPages.getOrDefault(PLAYLIST, new TreeMap<>()).keySet()) {
            rows.add(Collections.singletonList(page(PLAYLIST, row)));
        }
        return Observable.fromIterable(rows);
    }

    private Page page(String source, int page) {
        List<MediaItem> items = mPages.getOrDefault(source, new TreeMap<>()).get(page);
        return items != null ? new Page(source, page, items) : null;
    }

    private static final class Page implements MediaGroup {
        private final String mSource;
        private final int mPage;
        private final List<MediaItem> mMediaItems;

        Page(String source, int page, List<MediaItem> mediaItems) {
            mSource = source;
            mPage = page;
            mMediaItems = mediaItems;
        }

        @Override
        public String getTitle() {
            return mSource + " " + mPage;
        }

        @Override
        public List<MediaItem> getMediaItems() {
            return mMediaItems;
        }
    }

    /** A video of the feed; tests build their own too. */
    public static final class Item implements MediaItem {
        private final String mVideoId;
        private final String mTitle;
        private final String mSecondTitle;

        public Item(String videoId, String title, String secondTitle) {
            mVideoId = videoId;
            mTitle = title;
            mSecondTitle = secondTitle;
        }

        @Override
        public String getVideoId() {
            return mVideoId;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public String getSecondTitle() {
            return mSecondTitle;
        }
    }
}
