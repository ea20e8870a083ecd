/*
 * Runs PersonalFeed's load, cache, row and classify calls against FeedContentService feeds that
 * each test writes as tab-separated lines through video(). Service adds a call counter and a
 * switch that makes subscriptions and playlists fail. Each result is read through await, so the
 * main looper has finished the load before peek or a second load is checked. setUp calls
 * invalidate first because PersonalFeed's cache is reached through static calls and would
 * otherwise carry a snapshot from one test into the next.
 */
package com.dortevo.smartyoutubetv2.common.app.models.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.FeedContentService;
import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.mediaserviceinterfaces.data.MediaItem;

import android.os.Looper;

import io.reactivex.Observable;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The feed's jobs as the app calls them, with the backend stand-in as the ContentService.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class PersonalFeedTest {
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** Counts subscription requests; when failing, subscriptions throw and playlists error. */
    private static class Service extends FeedContentService {
        /**
         * Counts every getSubscriptions call, even one that throws, so it counts loads that
         * reached the service, not pages; continueGroup calls aren't counted.
         */
        int mSubscriptionCalls;
        /**
         * getHistory isn't overridden, so history still loads while this is true.
         */
        boolean mFailing;

        Service(File feed) throws IOException {
            super(feed);
        }

        @Override
        public MediaGroup getSubscriptions() {
            mSubscriptionCalls++;
            if (mFailing) throw new IllegalStateException("offline");
            return super.getSubscriptions();
        }

        @Override
        public Observable<List<MediaGroup>> getPlaylistRowsObserve() {
            // A failing playlist source signals an Observable error instead of throwing, so the
            // tests cover both ways a source can fail.
            return mFailing ? Observable.error(new IllegalStateException("offline")) : super.getPlaylistRowsObserve();
        }
    }

    @Before
    public void setUp() {
        PersonalFeed.invalidate();
    }

    /**
     * The snapshot that a load delivers, once the load is over: its doFinally, which clears the
     * pending load, runs on the main looper after the last delivery.
     */
    private static PersonalFeed.Snapshot await(Observable<PersonalFeed.Snapshot> load) {
        PersonalFeed.Snapshot snapshot = load.blockingLast();
        shadowOf(Looper.getMainLooper()).idle();
        return snapshot;
    }

    private Service service(String... lines) throws IOException {
        File feed = mFolder.newFile();
        Files.write(feed.toPath(), Arrays.asList(lines));
        return new Service(feed);
    }

    private static String video(String source, int page, String id, String age) {
        // The call video("playlist", 1, "b", "1 day ago") writes playlist, 1, b, "playlist b" and
        // "Channel • 1 day ago" joined by tabs, so each title names its source and dateTextOf
        // reads back "1 day ago".
        return source + "\t" + page + "\t" + id + "\t" + source + " " + id + "\tChannel • " + age;
    }

    private static List<String> ids(PersonalFeed.Snapshot snapshot) {
        List<String> ids = new ArrayList<>();
        for (MediaItem item : snapshot.items) ids.add(item.getVideoId());
        return ids;
    }

    private static MediaItem titled(String title) {
        // The title doubles as the id and there is no second title; only the title differs between
        // these items.
        return new FeedContentService.Item(title, title, null);
    }

    @Test
    public void loadPutsSubscriptionsBeforePlaylistsOnceEachWithHistoryIds() throws IOException {
        // Playlist b repeats subscription b, the playlist's empty id becomes null, and history
        // spans two pages.
        PersonalFeed.Snapshot snapshot = await(PersonalFeed.load(service(
                video("playlist", 1, "b", "1 day ago"), video("playlist", 1, "", "1 day ago"),
                video("playlist", 2, "c", "1 day ago"), video("subscriptions", 1, "a", "1 day ago"),
                video("subscriptions", 1, "b", "2 days ago"), video("history", 1, "a", "1 day ago"),
                video("history", 2, "h", "1 day ago"))));

        // Subscriptions come first, the null-id item and the repeated b are dropped, and the kept
        // b is the subscription copy.
        assertEquals(Arrays.asList("a", "b", "c"), ids(snapshot));
        assertEquals("subscriptions b", snapshot.items.get(1).getTitle());
        // History is followed to its second page, which gives h; history items don't join
        // snapshot.items.
        assertEquals(new HashSet<>(Arrays.asList("a", "h")), snapshot.historyIds);
    }

    @Test
    public void subscriptionPagingStopsAtAMonthBackOrAfterFourPages() throws IOException {
        // Page 2's last readable label is a month old; its undated last item doesn't count.
        PersonalFeed.Snapshot snapshot = await(PersonalFeed.load(service(
                video("subscriptions", 1, "a", "2 days ago"), video("subscriptions", 2, "b", "1 month ago"),
                video("subscriptions", 2, "c", "no date"), video("subscriptions", 3, "d", "1 day ago"))));
        // Page 2 is still kept whole, c included; only page 3 is never requested.
        assertEquals(Arrays.asList("a", "b", "c"), ids(snapshot));

        PersonalFeed.invalidate();
        List<String> lines = new ArrayList<>();
        // At 29 days, each page is one day short of the 30-day month, so only the page cap can end
        // the paging.
        for (int page = 1; page <= 6; page++) lines.add(video("subscriptions", page, "p" + page, "29 days ago"));
        snapshot = await(PersonalFeed.load(service(lines.toArray(new String[0]))));
        assertEquals(Arrays.asList("p1", "p2", "p3", "p4"), ids(snapshot));
    }

    @Test
    public void failingSourcesGiveEmptyPartsWhileHistoryArrives() throws IOException {
        Service service = service(video("subscriptions", 1, "a", "1 day ago"),
                video("playlist", 1, "b", "1 day ago"), video("history", 1, "h", "1 day ago"));
        service.mFailing = true;

        PersonalFeed.Snapshot snapshot = await(PersonalFeed.load(service));

        // A thrown failure and a signalled error both leave empty parts instead of failing the
        // load.
        assertTrue(snapshot.items.isEmpty());
        assertEquals(new HashSet<>(Arrays.asList("h")), snapshot.historyIds);
    }

    @Test
    public void loadCachesNonEmptyResultsUntilInvalidated() throws IOException {
        Service empty = service();
        // With an empty feed, getSubscriptions returns null and there are no playlist rows, so the
        // snapshot is empty.
        await(PersonalFeed.load(empty));
        // Empty results aren't cached: peek stays null and the next load asks the service again,
        // which gives the two calls.
        assertNull(PersonalFeed.peek());
        await(PersonalFeed.load(empty));
        assertEquals(2, empty.mSubscriptionCalls);

        Service service = service(video("subscriptions", 1, "a", "1 day ago"));
        Observable<PersonalFeed.Snapshot> pending = PersonalFeed.load(service);
        // A second load while the first is unfinished gets the same Observable, so the service is
        // asked once.
        assertSame(pending, PersonalFeed.load(service));
        PersonalFeed.Snapshot snapshot = await(pending);
        assertSame(snapshot, PersonalFeed.peek());
        // Once a snapshot is cached, load returns it without reaching the service.
        assertSame(snapshot, await(PersonalFeed.load(service)));
        assertEquals(1, service.mSubscriptionCalls);

        PersonalFeed.invalidate();
        // After invalidate, a new snapshot is built and subscriptions are requested again.
        assertNotSame(snapshot, await(PersonalFeed.load(service)));
        assertEquals(2, service.mSubscriptionCalls);
    }

    @Test
    public void rowForKeepsFeedOrderUnderRowTitleAndTypeZeroGivesAll() {
        List<MediaItem> items = Arrays.asList(titled("Pizza night"), titled("Linux tips"), titled("Bread 101"));
        PersonalFeed.Snapshot snapshot = new PersonalFeed.Snapshot(items, new HashSet<>());

        // Only Pizza night and Bread 101 classify as food, and the row keeps them in feed order.
        MediaGroup food = PersonalFeed.rowFor(snapshot, TechSection.TYPE_FOOD);
        assertEquals(PersonalFeed.ROW_TITLE, food.getTitle());
        assertEquals(Arrays.asList(items.get(0), items.get(2)), food.getMediaItems());
        assertEquals(items, PersonalFeed.rowFor(snapshot, 0).getMediaItems());
    }

    @Test
    public void classifyTakesTheFirstCategoryWhoseWholeWordMatches() {
        // Cooking alone gives food, as the next line shows, but type 5 is tried first and wins.
        assertEquals(5, PersonalFeed.classify(titled("Hip-hop cooking with a rapper")));
        assertEquals(TechSection.TYPE_FOOD, PersonalFeed.classify(titled("Off-grid cooking")));
        // Solar and AI both match; sustainability is tried before technology.
        assertEquals(TechSection.TYPE_SUSTAINABILITY, PersonalFeed.classify(titled("Solar for the AI age")));
        assertEquals(TechSection.TYPE_TECHNOLOGY, PersonalFeed.classify(titled("What AI can do")));
        assertEquals(TechSection.TYPE_FOOD, PersonalFeed.classify(titled("Three recipes")));
        // "ai" and "pizza" count only as whole words, plurals only where listed.
        assertEquals(TechSection.TYPE_OTHER, PersonalFeed.classify(titled("Paint and maintain two pizzas")));
        assertEquals(TechSection.TYPE_OTHER, PersonalFeed.classify(new FeedContentService.Item("x", null, null)));
    }

    @Test
    public void parseAgeMsReadsEachUnitAndGivesMinusOneOtherwise() {
        // Each count is multiplied by its unit, so 45 seconds gives 45000 ms; the phrase may sit
        // mid-label, as in "Streamed 5 hours ago".
        assertEquals(45 * 1000L, VideoGroup.parseAgeMs("45 seconds ago"));
        assertEquals(60 * 1000L, VideoGroup.parseAgeMs("1 minute ago"));
        assertEquals(5 * 60 * 60 * 1000L, VideoGroup.parseAgeMs("Streamed 5 hours ago"));
        assertEquals(2 * DAY_MS, VideoGroup.parseAgeMs("2 days ago"));
        assertEquals(14 * DAY_MS, VideoGroup.parseAgeMs("2 weeks ago"));
        assertEquals(30 * DAY_MS, VideoGroup.parseAgeMs("1 month ago"));
        assertEquals(730 * DAY_MS, VideoGroup.parseAgeMs("2 years ago"));
        assertEquals(-1, VideoGroup.parseAgeMs("Premieres tomorrow"));
        assertEquals(-1, VideoGroup.parseAgeMs(null));
        assertEquals("2 days ago", VideoGroup.dateTextOf(
                new FeedContentService.Item("x", "x", "Chef Ana • 12K views • 2 days ago")));
    }
}
