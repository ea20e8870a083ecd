package com.dortevo.smartyoutubetv2.common.app.models.data;

import com.dortevo.mediaserviceinterfaces.ContentService;
import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.mediaserviceinterfaces.data.MediaItem;
import com.dortevo.sharedutils.mylogger.Log;
import com.dortevo.sharedutils.rx.RxHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Recent videos from the user's subscriptions and playlist rows, together with the ids of
 * watched videos from history. Items are classified by simple title keyword rules
 * (Food / Music / Sustainability / Technology / Other); a non-empty result is cached for 10 minutes.
 */
public final class PersonalFeed {
    private static final String TAG = "PersonalFeed";
    public static final String ROW_TITLE = "New from your subscriptions & playlists";

    private static final int MAX_SUBSCRIPTION_PAGES = 4;
    // Only the first playlist rows are taken into the merge.
    private static final int MAX_PLAYLISTS = 10;
    // Cap the wait on the playlist stream: emit what arrived by then.
    private static final long PLAYLISTS_BUDGET_S = 8;
    // Per-source ceiling: a stalled source costs at most this, never the whole feed.
    private static final long LOAD_TIMEOUT_S = 12;
    private static final long CACHE_MS = 10 * 60 * 1000;

    /**
     * volatile because the zip callback may write these off the main thread, while peek and load
     * read them on any thread.
     */
    private static volatile Snapshot sSnapshot;
    private static volatile long sLoadedMs;
    private static volatile Observable<Snapshot> sPending;
    // Bumped by invalidate(): a pipeline started before that neither caches nor clears sPending.
    private static volatile int sGeneration;

    private PersonalFeed() {
    }

    public static final class Snapshot {
        public final List<MediaItem> items;
        public final Set<String> historyIds;

        /**
         * Stores the given collections without copying them.
         */
        Snapshot(List<MediaItem> items, Set<String> historyIds) {
            this.items = items;
            this.historyIds = historyIds;
        }

        static Snapshot empty() {
            return new Snapshot(Collections.<MediaItem>emptyList(), Collections.<String>emptySet());
        }
    }

    /**
     * Returns the fresh cached snapshot if there is one, otherwise the in-flight load, otherwise a
     * new load.
     */
    public static Observable<Snapshot> load(ContentService contentService) {
        Snapshot cached = peek();
        if (cached != null) {
            return Observable.just(cached);
        }
        Observable<Snapshot> pending = sPending;
        if (pending != null) {
            return pending;
        }
        int generation = sGeneration;
        // timeout sits before onErrorReturnItem, so a stalled source becomes an empty list instead
        // of failing the whole zip.
        Observable<List<MediaItem>> subs = RxHelper.fromCallable(() -> loadSubscriptions(contentService))
                .timeout(LOAD_TIMEOUT_S, TimeUnit.SECONDS)
                .onErrorReturnItem(Collections.<MediaItem>emptyList())
                .defaultIfEmpty(Collections.<MediaItem>emptyList());
        Observable<Set<String>> historyIds = RxHelper.fromCallable(() -> loadHistoryIds(contentService))
                .timeout(LOAD_TIMEOUT_S, TimeUnit.SECONDS)
                .onErrorReturnItem(Collections.<String>emptySet())
                .defaultIfEmpty(Collections.<String>emptySet());
        // Takes at most 10 rows, and only those that arrive within 8 s. toList gathers them so
        // this source emits a single value.
        Observable<List<MediaItem>> playlists = contentService.getPlaylistRowsObserve()
                .take(MAX_PLAYLISTS)
                // stop waiting after the budget: present whatever arrived by then
                .takeUntil(Observable.timer(PLAYLISTS_BUDGET_S, TimeUnit.SECONDS))
                .toList()
                .toObservable()
                .map(PersonalFeed::flatten)
                .timeout(LOAD_TIMEOUT_S, TimeUnit.SECONDS)
                .onErrorReturnItem(Collections.<MediaItem>emptyList())
                // defaultIfEmpty so the zip always gets a value from this source
                .defaultIfEmpty(Collections.<MediaItem>emptyList());
        // zip emits only after all three sources have emitted. Each source therefore has to yield
        // exactly one value, and the operators above it turn a timeout, an error or an empty
        // stream into an empty collection.
        Observable<Snapshot> merged = Observable.zip(subs, playlists, historyIds, (subscriptionItems, playlistItems, historyIdSet) -> {
            Map<String, MediaItem> byVideoId = new LinkedHashMap<>();
            // Subscriptions first, then playlists; the first occurrence of a video wins.
            for (MediaItem item : subscriptionItems) addUnique(byVideoId, item);
            for (MediaItem item : playlistItems) addUnique(byVideoId, item);
            Snapshot snapshot = new Snapshot(new ArrayList<>(byVideoId.values()), historyIdSet);
            // Don't cache an entirely empty result, nor one that invalidate() has overtaken.
            if ((!snapshot.items.isEmpty() || !snapshot.historyIds.isEmpty()) && generation == sGeneration) {
                sSnapshot = snapshot;
                sLoadedMs = System.currentTimeMillis();
            }
            Log.d(TAG, "Loaded %s own videos, %s history ids", snapshot.items.size(), snapshot.historyIds.size());
            return snapshot;
        }).observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    if (generation == sGeneration) sPending = null;
                })
                // Replay so callers share one pipeline while it's in flight.
                .replay(1)
                .autoConnect();
        // This is stored before returning, so a load() call made while this one runs gets the same
        // replayed observable. autoConnect starts the pipeline on the first subscription, and
        // doFinally clears this field once it ends, unless invalidate() came in between.
        sPending = merged;
        return merged;
    }

    public static Snapshot peek() {
        Snapshot snapshot = sSnapshot;
        // A snapshot older than CACHE_MS (600,000 ms, 10 minutes) reads as absent, which makes
        // load() fetch again.
        return snapshot != null && (System.currentTimeMillis() - sLoadedMs) < CACHE_MS ? snapshot : null;
    }

    /**
     * Clearing sPending makes the next load() start a new pipeline instead of joining a running
     * one.
     */
    public static void invalidate() {
        sSnapshot = null;
        sLoadedMs = 0;
        sPending = null;
        sGeneration++;
    }

    /** Build the row content for one category. type 0 means everything. */
    public static MediaGroup rowFor(Snapshot snapshot, int type) {
        List<MediaItem> filtered = new ArrayList<>();
        for (MediaItem item : snapshot.items) {
            // classify never returns 0, so type 0 selects every item.
            if (type == 0 || classify(item) == type) {
                filtered.add(item);
            }
        }
        return new TopicMediaGroup(ROW_TITLE, filtered);
    }

    /**
     * Music returns 5, which is not one of TechSection's codes. Order decides ties: "Off-grid
     * cooking" counts as food, because food is checked before sustainability.
     */
    public static int classify(MediaItem item) {
        String title = item.getTitle() != null ? item.getTitle() : "";
        // Checked in order; the first matching category wins.
        if (MUSIC_PATTERN.matcher(title).find()) return 5;
        if (FOOD_PATTERN.matcher(title).find()) return TechSection.TYPE_FOOD;
        if (SUSTAINABILITY_PATTERN.matcher(title).find()) return TechSection.TYPE_SUSTAINABILITY;
        if (TECHNOLOGY_PATTERN.matcher(title).find()) return TechSection.TYPE_TECHNOLOGY;
        return TechSection.TYPE_OTHER;
    }

    /**
     * Matches whole words only: "pizza" matches but "pizzas" does not. Plurals count only where
     * listed.
     */
    private static final Pattern FOOD_PATTERN = Pattern.compile(
            "\\b(recipes?|cook|cooks|cooking|cooked|kitchen|chef|food|foods|foodie|"
                    + "bake|baking|baked|grill|grilled|grilling|bbq|barbecue|smoker|smoked|"
                    + "meal|meals|meal prep|dinner|breakfast|brunch|lunch|soup|stew|gumbo|"
                    + "cuisine|restaurant|street food|taste test|mukbang|sauce|seafood|"
                    + "steak|shrimp|crab|lobster|salmon|wings|burger|pasta|pizza|dessert|"
                    + "cake|bread|air fryer|cast iron|soul food|vegan|eats|fried|frying|"
                    + "dish|dishes|snack)\\b", Pattern.CASE_INSENSITIVE);

    private static final Pattern MUSIC_PATTERN = Pattern.compile(
            "\\b(rap|rapper|r&b|r'n'b|rnb|hip[\\s-]?hop|neo[\\s-]?soul|slow jams?|"
                    + "trap (?:music|rap|beat))\\b", Pattern.CASE_INSENSITIVE);

    private static final Pattern SUSTAINABILITY_PATTERN = Pattern.compile(
            "\\b(off[\\s-]?grid|homestead\\w*|permaculture|food forests?|gardens?|gardening|"
                    + "gardener|compost\\w*|hydroponics?|aquaponics?|herbs?|herbal|medicinal|"
                    + "organic|companion planting|seeds?|regenerative|sustainab\\w*|renewable|"
                    + "solar|rainwater|greenhouses?|soil|farm|farms|farming|orchard|forag\\w*|"
                    + "cabin|tiny house|chickens?|livestock|mushrooms?|beekeeping|bees|"
                    + "ferment\\w*|canning|preserving|self[\\s-]?sufficien\\w*|wind turbine|"
                    + "well water|holistic|natural remed\\w*)\\b", Pattern.CASE_INSENSITIVE);

    /**
     * "ai" must stand as its own word, so "paint" or "maintain" do not match.
     */
    private static final Pattern TECHNOLOGY_PATTERN = Pattern.compile(
            "\\b(ai|a\\.i|artificial intelligence|gpt|chatgpt|llms?|openai|claude|gemini|"
                    + "agents?|agentic|robots?|robotics|tech|technology|github|open[\\s-]?source|"
                    + "coding|programming|python|linux|software|hardware|android|raspberry pi|"
                    + "arduino|esp32|3d print\\w*|gadgets?|crypto|bitcoin|btc|ethereum|solana|blockchain|"
                    + "depin|web3|defi|server|homelab|self[\\s-]?hosted|cyber\\w*|hack\\w*|drones?|"
                    + "tesla|electric vehicle|nvidia|gpu|chips?|quantum|automation|smart home|"
                    + "passive income)\\b", Pattern.CASE_INSENSITIVE);

    /**
     * 30L keeps the arithmetic in long: 30 days is 2,592,000,000 ms, above the int maximum of
     * 2,147,483,647.
     */
    private static final long CUTOFF_MS = 30L * 24 * 60 * 60 * 1000; // the past month

    /**
     * With no dated item this returns false, so paging goes on until MAX_SUBSCRIPTION_PAGES.
     */
    private static boolean reachesPastMonth(List<MediaItem> batch) {
        // The last item with a parsable date label decides whether the batch reaches the cutoff.
        for (int i = batch.size() - 1; i >= 0; i--) {
            MediaItem item = batch.get(i);
            long age = item != null
                    ? VideoGroup.parseAgeMs(VideoGroup.dateTextOf(item))
                    : -1;
            // -1 is treated as a missing or unparsable date label.
            if (age == -1) {
                continue; // no label: try the previous item
            }
            return age >= CUTOFF_MS;
        }
        // No dates anywhere: age unknown, keep paging.
        return false;
    }

    private static List<MediaItem> loadSubscriptions(ContentService contentService) {
        List<MediaItem> items = new ArrayList<>();
        try {
            MediaGroup group = contentService.getSubscriptions();
            // pages counts continuation fetches, not batches read.
            int pages = 0;
            // At most 4 batches are added. Each batch is kept whole, including items older than
            // the cutoff.
            while (group != null && group.getMediaItems() != null && pages < MAX_SUBSCRIPTION_PAGES) {
                List<MediaItem> batch = group.getMediaItems();
                items.addAll(batch);
                // Stop paging once the batch reaches a month back.
                if (reachesPastMonth(batch)) {
                    break;
                }
                group = contentService.continueGroup(group);
                pages++;
            }
        } catch (Exception e) {
            // Items from pages read before the failure are still returned.
            Log.e(TAG, "Subscriptions unavailable: %s", e.getMessage());
        }
        Log.d(TAG, "Subscriptions: %s videos", items.size());
        return items;
    }

    // Ids of watched videos, collected from the first history pages.
    private static final int MAX_HISTORY_PAGES = 4;

    private static Set<String> loadHistoryIds(ContentService contentService) {
        Set<String> ids = new HashSet<>();
        try {
            MediaGroup group = contentService.getHistory();
            int pages = 0;
            while (group != null && group.getMediaItems() != null && pages < MAX_HISTORY_PAGES) {
                for (MediaItem item : group.getMediaItems()) {
                    // Entries without a video id are ignored.
                    if (item != null && item.getVideoId() != null) {
                        ids.add(item.getVideoId());
                    }
                }
                group = contentService.continueGroup(group);
                pages++;
            }
        } catch (Exception e) {
            // Ids gathered before the failure are still returned.
            Log.e(TAG, "History unavailable: %s", e.getMessage());
        }
        return ids;
    }

    private static List<MediaItem> flatten(List<List<MediaGroup>> playlistRows) {
        List<MediaItem> items = new ArrayList<>();
        for (List<MediaGroup> row : playlistRows) {
            // Null rows, null groups and groups without items are skipped.
            if (row == null) continue;
            for (MediaGroup group : row) {
                if (group != null && group.getMediaItems() != null) {
                    items.addAll(group.getMediaItems());
                }
            }
        }
        return items;
    }

    private static void addUnique(Map<String, MediaItem> target, MediaItem item) {
        // Items without a video id are dropped. A repeated id keeps the earlier item, and
        // insertion order puts subscriptions ahead of playlists.
        if (item != null && item.getVideoId() != null && !target.containsKey(item.getVideoId())) {
            target.put(item.getVideoId(), item);
        }
    }
}
