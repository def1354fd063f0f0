package com.prirero.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.Replications;
import com.prirero.android.StandInServer;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;
import com.prirero.android.appscripts.rhino.ScriptedEvent;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.ui.views.BlocksListFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The blocks list and blocks grid navs opened by prirero://opennav, their blocks from the stand-in server's event.
 */
@RunWith(RobolectricTestRunner.class)
public class BlocksNavsTest {

    /**
     * Rule whose writeScripts supplies the JavaScript data source "wait" used by the lazy grid
     * test.
     */
    @Rule
    public final ScriptedEvent scriptedEvent = new ScriptedEvent();

    /**
     * Started before each test and closed after it, so every test sees the same page attachments.
     */
    private StandInServer server;
    /**
     * Kept so the tests can push configuration changes through the same activity.
     */
    private ActivityController<PrireRoActivity> controller;
    private PrireRoActivity activity;
    /**
     * Base64 image data served as the header.png attachment, which the list's parallax header
     * loads from the server.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAIAAAB7QOjdAAAADUlEQVR4nGMwTpsJRAAHmQJlbwBthwAAAABJRU5ErkJggg==";

    @Before
    public void startTheServer() throws Exception {
        // The second page holds a single feed-topic block "c" and has no next_page field.
        String page2 = "[{'id': 'c', 'block_type': 'block_feed_topic', 'data': {'content': {'title': 'C'}, 'actions': {}}}]";
        // Page 1 holds text block "a" with a null next_page and text block "b" with next_page
        // {'n': 2}. That value feeds the {{page.n}} placeholder, so the list goes on to 2.json.
        // The outer single quotes are swapped for double quotes last, but the quotes inside each
        // page were already swapped before Base64 encoding.
        server = StandInServer.start(("{'events': {'Ev7': {'docs': [{'_id': 'pages', '_attachments': {"
                + attachment("1", "[" + text("a", null) + ", " + text("b", "{'n': 2}") + "]") + ", " + attachment("2", page2)
                + ", 'header.png': {'content_type': 'image/png', 'data': '" + PNG + "'}}}]}}}").replace('\'', '"'));
        // setup() carries the activity through create, start and resume, so its fragment manager
        // and fullscreen container exist before any nav opens.
        controller = Robolectric.buildActivity(PrireRoActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopTheServer() {
        server.close();
    }

    private static String attachment(String name, String page) {
        // Quotes must be replaced before encoding, because once the page is Base64 text the later
        // replace on the whole server JSON cannot reach them.
        return "'" + name + ".json': {'content_type': 'application/json', 'data': '"
                + Base64.getEncoder().encodeToString(page.replace('\'', '"').getBytes(StandardCharsets.UTF_8)) + "'}";
    }

    private static String text(String id, String nextPage) {
        // nextPage is spliced in raw, so null becomes JSON null and "{'n': 2}" becomes an object.
        // The title is the upper-cased id, so text("a", null) is titled "A".
        return "{'id': '" + id + "', 'block_type': 'block_text', 'layout': {'width': 'half', 'height': 'single'}, 'next_page': " + nextPage
                + ", 'data': {'content': {'title': '" + id.toUpperCase() + "'}}}";
    }

    /**
     * Callers must pass a mutable map, because putAll adds fp_type, type and ds to it before it is
     * stored.
     */
    private <F> F open(String type, Map<String, Object> ds, Map<String, Object> nav) throws Exception {
        FragmentManager fm = activity.getSupportFragmentManager();
        nav.putAll(ImmutableMap.of("fp_type", "nav", "type", type, "ds", ds));
        // The nav is stored as document "news", and the opennav link below looks it up by that
        // _id.
        PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getDatabase().getDocument("news").putProperties(nav);
        // The link runs against whatever fragment currently sits in the fullscreen container.
        PrireRoUri.parse("prirero://opennav?{\"_id\":\"news\"}", false).getFunction().execute(fm.findFragmentById(R.id.fullscreen_container));
        // Running the pending transactions makes the new fragment findable by tag straight away,
        // without polling.
        fm.executePendingTransactions();
        // Unchecked cast: the caller's variable type picks BlocksListNavFragment or
        // BlocksNavFragment.
        return (F) fm.findFragmentByTag("news");
    }

    private BlocksListNavFragment openList() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // {{server}} comes from ds_context and {{page.n}} from the page parameter, so the first
        // request is <base>/couch/event_ev7/pages/1.json.
        params.put("url", "{{server}}/couch/event_ev7/pages/{{page.n}}.json");
        params.put("page", ImmutableMap.of("n", 1));
        // The reload trigger "news" matches the action that notify() broadcasts on.
        return open("blocks_list", ImmutableMap.of("type", "url", "params", params, "reload_triggers", Arrays.asList("news")),
                new HashMap<>(ImmutableMap.of("ds_context", ImmutableMap.of("server", server.getBaseUrl()),
                        "parallax_header", ImmutableMap.of("image_url", server.getBaseUrl() + "/couch/event_ev7/pages/header.png"))));
    }

    private static List<String> ids(BlocksListNavFragment list) throws Exception {
        List<String> ids = new ArrayList<>();
        // Reads the adapter's current block list in display order; the cast assumes the list nav's
        // adapter.
        for (BlockInfo block : ((BlocksListRecyclerAdapter) holder(list).recyclerView.getAdapter()).getList()) {
            ids.add(block.getId());
        }
        return ids;
    }

    private static BlocksListFragmentView.BlocksListViewHolder holder(BlocksListNavFragment list) {
        return list.getNavView().getViewHolder();
    }

    private static void await(BlocksListNavFragment list, String... ids) throws Exception {
        // Polls until loading has stopped and the ids equal the expected ones exactly, order
        // included. A brief match while busy does not count.
        Replications.await(() -> {
            try {
                return !list.isBusy() && Arrays.asList(ids).equals(ids(list));
            } catch (Exception loading) {
                return false;
            }
        }, Arrays.toString(ids));
    }

    private void notify(String type, Map<String, Object> data) {
        // The type and data extras go out on the "news" reload action. The data is copied into a
        // HashMap for the Serializable extra.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(AppReloadFilter.getAction("news"))
                .putExtra(AppReloadFilter.EXTRA_NOTIFICATION_TYPE, type)
                .putExtra(AppReloadFilter.EXTRA_NOTIFICATION_DATA, new HashMap<>(data)));
        // Draining the main looper delivers the broadcast before notify returns, so callers can
        // assert right after it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, Object> block(String id) throws Exception {
        // Parsing the JSON text gives a fresh mutable map, which the grid tests change by removing
        // "data" and adding "ds" or "layout".
        return ObjectMapperFactory.getObjectMapper().readValue(text(id, null).replace('\'', '"'), Map.class);
    }

    private static List<String> observe(BlocksListNavFragment list) {
        List<String> changes = new ArrayList<>();
        // Only notifications sent after registration are recorded, and removals and moves are not
        // recorded at all.
        holder(list).recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes.add("all");
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changes.add("changed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                changes.add("inserted " + positionStart + "+" + itemCount);
            }
        });
        return changes;
    }

    @Test
    public void blocksListShowsItsSourceThenTheNextPageAndRefreshStartsAgain() throws Exception {
        BlocksListNavFragment list = openList();
        List<String> changes = observe(list);
        await(list, "a", "b", "c");
        // Block "c" from page 2 is appended at position 2, one item, after "a" and "b".
        assertEquals("inserted 2+1", changes.get(changes.size() - 1));
        // The header image is fetched from the server, so it is awaited rather than checked at
        // once.
        ImageView header = holder(list).getView().findViewById(R.id.header_image);
        Replications.await(() -> header.getDrawable() != null, "the header image");

        // The upper-case target "NEWS" still reaches this list, and the inserted block goes to the
        // top.
        notify("blocks:insert", ImmutableMap.of("target", "NEWS", "block", block("z")));
        assertEquals(Arrays.asList("z", "a", "b", "c"), ids(list));
        // A refresh starts again from page 1 only. The inserted "z" is dropped, and only "a" and
        // "b" remain until page 2 is loaded again.
        list.refreshPage();
        // The spinner is checked right after refreshPage, before the reload finishes.
        assertTrue(list.getNavView().getSwipeRefreshLayout().isRefreshing());
        await(list, "a", "b");
        assertFalse(list.getNavView().getSwipeRefreshLayout().isRefreshing());
    }

    @Test
    public void rotatingKeepsTheOpenBlocksList() throws Exception {
        BlocksListNavFragment list = openList();
        await(list, "a", "b", "c");
        // The "+land" qualifier adds landscape to the current qualifiers, and configurationChange
        // applies it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same activity instance remains after the change, and the same fragment stays in the
        // container with its loaded ids.
        assertSame(activity, controller.get());
        assertSame(list, activity.getSupportFragmentManager().findFragmentById(R.id.fullscreen_container));
        assertEquals(Arrays.asList("a", "b", "c"), ids(list));
    }

    @Test
    public void rotatingKeepsAGridWhoseLazyBlocksFailedOrStillLoad() throws Exception {
        // The script "wait" listens for documents of fp_type "go" and completes with their title.
        // It first inserts document "waiting", so the test knows the script has run.
        scriptedEvent.writeScripts(ImmutableMap.of("wait", "function(ctx, params, done) { var db = ctx.event.db;"
                + " db.addFpTypeListener('go', function(doc) { done(null, {content: {title: doc.title}}); });"
                + " db.insert({_id: 'waiting', fp_type: 'mark'}, function() {}); }"));
        // Index 1 becomes the "wait" block and index 2 becomes the "broken" block, whose js_path
        // "missing" names no written script.
        List<Object> values = new ArrayList<>(Arrays.asList(block("a"), block("waiting"), block("broken")));
        for (String path : Arrays.asList("wait", "missing")) {
            Map<String, Object> lazy = (Map<String, Object>) values.get(path.equals("wait") ? 1 : 2);
            // Without "data", each of these blocks has to load its content from its "ds".
            lazy.remove("data");
            lazy.put("ds", ImmutableMap.of("type", "javascript", "js_path", path));
        }
        BlocksNavFragment grid = open("blocks", ImmutableMap.of("type", "enum", "params", ImmutableMap.of("values", values)), new HashMap<>());
        ViewGroup container = grid.getView().findViewById(R.id.blocks_container);
        Database db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getDatabase();
        // idle() drains the looper on every poll. The container needs four children, the block
        // views at indexes 1 to 3, and the script's marker document must exist.
        Replications.await(() -> idle() && container.getChildCount() == 4 && db.getExistingDocument("waiting") != null, "the blocks");
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();

        // Block views carry ids by position, and id 1 shows title "A", so id 2 is the waiting
        // block. Its title view is taken after the first rotation.
        TextView waiting = container.findViewById(2).findViewById(R.id.block_title);
        // Writing a "go" document fires the script's listener, which completes the waiting block
        // with the title "Arrived".
        db.getDocument("go").putProperties(new HashMap<>(ImmutableMap.of("fp_type", "go", "title", "Arrived")));
        Replications.await(() -> idle() && "Arrived".equals(waiting.getText().toString()), "the waiting block's data");
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertSame(grid, activity.getSupportFragmentManager().findFragmentById(R.id.fullscreen_container));
        // After rotating back, the same fragment, the same four children and the same title view
        // still show the data that arrived.
        assertEquals(4, container.getChildCount());
        assertEquals("A", ((TextView) container.findViewById(1).findViewById(R.id.block_title)).getText().toString());
        assertEquals("Arrived", waiting.getText().toString());
    }

    @Test
    public void blocksListTakesLiveNotifications() throws Exception {
        BlocksListNavFragment list = openList();
        await(list, "a", "b", "c");
        // A target of "other" is ignored, and a remove names the block id "b" as its target.
        notify("blocks:insert", ImmutableMap.of("target", "other", "block", block("x")));
        notify("blocks:insert", ImmutableMap.of("target", "news", "block", block("z")));
        notify("blocks:remove", ImmutableMap.of("target", "b"));
        assertEquals(Arrays.asList("z", "a", "c"), ids(list));

        // New content is held back behind a button showing the action label, not inserted at once.
        notify("blocks:new-content", ImmutableMap.of("target", "news", "action_label", "1 new", "blocks", new ArrayList<>(Arrays.asList(block("y")))));
        TextView loadNew = holder(list).newBlocksTextView;
        assertEquals(View.VISIBLE, loadNew.getVisibility());
        assertEquals("1 new", loadNew.getText().toString());
        // Clicking the button puts the held block "y" in front of the list and hides the button.
        loadNew.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("y", "z", "a", "c"), ids(list));
        assertEquals(View.GONE, loadNew.getVisibility());

        // "blocks:moved" makes the list reload from its source, giving back "a", "b", "c".
        notify("blocks:moved", ImmutableMap.of("target", "news"));
        await(list, "a", "b", "c");
    }

    @Test
    public void updateAdapterBroadcastRefreshesOneRowOrAll() throws Exception {
        BlocksListNavFragment list = openList();
        await(list, "a", "b", "c");
        // The observer is registered after loading, so only the three update broadcasts are
        // recorded.
        List<String> changes = observe(list);
        // Each send copies this intent, so the base intent itself keeps no position extra.
        Intent update = new Intent(BlocksListRecyclerAdapter.INTENT_UPDATE_ADAPTER);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(update).putExtra(BlocksListRecyclerAdapter.UPDATE_ADAPTER_POSITION, 1));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(update).putExtra(BlocksListRecyclerAdapter.UPDATE_ADAPTER_POSITION, -1));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
        // Three broadcasts give two records: position 1 changes one row, and the position -1 and
        // the missing extra together add a single full change.
        assertEquals(Arrays.asList("changed 1+1", "all"), changes);
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void blocksGridLaysOutTwoColumnsAndOneWhenTheModeChanges() throws Exception {
        List<Object> values = new ArrayList<>();
        for (String id : Arrays.asList("a", "b", "c")) {
            values.add(block(id));
        }
        Map<String, Object> c = (Map<String, Object>) values.get(2);
        // Block "c" is full width and loads its data lazily from the couch document "lazy".
        c.put("layout", ImmutableMap.of("width", "full", "height", "single"));
        c.remove("data");
        c.put("ds", ImmutableMap.of("type", "couch", "params", ImmutableMap.of("id", "lazy")));
        Document lazy = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getDatabase().getDocument("lazy");
        // The "lazy" document exists before the grid opens. Its fp_type "block_data" is also the
        // grid's reload trigger.
        lazy.putProperties(new HashMap<>(ImmutableMap.of("fp_type", "block_data", "content", ImmutableMap.of("title", "Lazy"))));
        BlocksNavFragment grid = open("blocks", ImmutableMap.of("type", "enum", "params", ImmutableMap.of("values", values),
                "reload_triggers", Arrays.asList("block_data")), new HashMap<>());
        ViewGroup container = grid.getView().findViewById(R.id.blocks_container);
        // Children 1 to 3 are blocks "a", "b" and "c".
        Replications.await(() -> idle() && container.getChildCount() == 4, "the blocks");
        View a = container.getChildAt(1);
        View b = container.getChildAt(2);
        TextView title = container.getChildAt(3).findViewById(R.id.block_title);
        Replications.await(() -> "Lazy".equals(title.getText().toString()), "the lazy block's data");
        // In two columns "b" sits right of the middle view at the top, and full-width "c" goes
        // below "a".
        assertEquals(R.id.blocks_middle_view, rule(b, RelativeLayout.RIGHT_OF));
        assertEquals(RelativeLayout.TRUE, rule(b, RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(a.getId(), rule(container.getChildAt(3), RelativeLayout.BELOW));

        Map<String, Object> changed = new HashMap<>(lazy.getProperties());
        changed.put("content", ImmutableMap.of("title", "Lazier"));
        // Changing the "lazy" document fires the block_data trigger, and the grid reloads to show
        // "Lazier".
        lazy.putProperties(changed);
        Replications.await(() -> "Lazier".equals(title.getText().toString()), "the reloaded blocks");

        RuntimeEnvironment.setQualifiers("normal");
        // The configuration change is passed to the fragment directly, after the qualifiers switch
        // to a normal screen.
        grid.onConfigurationChanged(activity.getResources().getConfiguration());
        // In one column "b" loses its RIGHT_OF rule (0 means unset) and stacks below "a", and "c"
        // stacks below "b".
        assertEquals(0, rule(b, RelativeLayout.RIGHT_OF));
        assertEquals(a.getId(), rule(b, RelativeLayout.BELOW));
        assertEquals(b.getId(), rule(container.getChildAt(3), RelativeLayout.BELOW));
    }

    /**
     * Returns true so that it can run inside && conditions given to Replications.await.
     */
    private static boolean idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static int rule(View view, int verb) {
        // getRule returns 0 when the rule is unset, RelativeLayout.TRUE for a set boolean rule,
        // and the anchor view's id otherwise.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(verb);
    }
}
