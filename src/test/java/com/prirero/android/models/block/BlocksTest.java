/*
 * Renders blocks from JSON into a RelativeLayout set as the content of a started PrireRoActivity,
 * following a blocks screen's steps. Those steps create the view, register reload triggers and
 * adjust its height, then load lazy data and only afterwards set up and theme the view. Tests
 * write documents straight into the active event's Couchbase Lite database to feed themes and data
 * sources. Action scripts written through the ScriptedEvent rule report back by setting globals,
 * which scriptSets reads on the script event loops. Scripts and data loads finish off the main
 * thread, so idle drains the looper repeatedly with short real sleeps between rounds.
 */
package com.prirero.android.models.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.couchbase.lite.Database;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.rhino.RhinoAsExecutor;
import com.prirero.android.appscripts.rhino.ScriptedEvent;
import com.prirero.android.fragments.dialogs.feed.FeedCameraDialogFragment;
import com.prirero.android.models.block.feed.BaseFeedContent;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Blocks from JSON the test writes, rendered as a blocks screen does (BlocksFragmentView) in the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class BlocksTest {

    /**
     * Supplies the active event and writes the action scripts that the taps run.
     */
    @Rule
    public final ScriptedEvent event = new ScriptedEvent();

    private PrireRoActivity activity;
    private RelativeLayout screen;
    /**
     * The active event's database; documents written here feed the theme and the couch data
     * sources.
     */
    private Database db;

    @Before
    public void startTheApp() throws Exception {
        db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getDatabase();
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        screen = new RelativeLayout(activity);
        activity.setContentView(screen);
        // Scripts under actions/: tap sets a global from params.name before calling done, and
        // quiet sets one after calling done. like returns a result carrying a new label, and
        // previous returns one reply block for page 2 and an empty list otherwise.
        event.writeScripts(ImmutableMap.of("actions", ImmutableMap.of(
                "tap", "function(ctx, params, done) { this.tapped = params.name; done(null, null); }",
                "like", "function(ctx, params, done) { done(null, {label: 'Liked'}); }",
                "quiet", "function(ctx, params, done) { done(null); this.quiet = params.name; }",
                "previous", "function(ctx, params, done) { done(null, params.page == 2 ? [{block_type: 'block_feed_reply',"
                        + " data: {content: {title: 'Cy', message: 'Earlier', inline_blocks: []}, actions: {footer_left: []}}}] : []); }")));
    }

    private BlockCreator render(String json) throws Exception {
        // Single quotes in the test JSON become double quotes, so no value written this way can
        // contain an apostrophe.
        BlockInfo info = ObjectMapperFactory.getObjectMapper().readValue(json.replace('\'', '"'), BlockInfo.class);
        // The position passed is one past the current child count, so the first block gets 1.
        BlockCreator creator = info.getNewBlockCreator().createNewBlockView(screen, screen.getChildCount() + 1)
                .registerReloadTriggers().adjustViewHeight();
        // Setup and theming run in the callback, only after the lazy data has loaded.
        creator.loadLazyBlockData(() -> creator.setupBlockView().themeBlockView());
        screen.addView(creator.getBlockView());
        // Drains so that data loaded off the main thread reaches the view before the caller
        // asserts.
        idle();
        return creator;
    }

    /**
     * Twenty rounds, each advancing the main looper clock by 500 ms and sleeping 10 ms of real
     * time so that background threads can post; that is ten seconds of looper time in all.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
    }

    /**
     * Text of the TextView with the given id inside a block.
     */
    private static String text(View block, int id) {
        return ((TextView) block.findViewById(id)).getText().toString();
    }

    @Test
    public void textImageListAndCardBlocksRenderTheirContent() throws Exception {
        // A theme document colours block_text titles red and sets their background.
        db.getDocument("theme").putProperties(ImmutableMap.of("fp_type", "theme",
                "blocks", ImmutableMap.of("block_text", ImmutableMap.of("title", ImmutableMap.of("color", "#ff0000"), "background_color", "#fff8e1"))));
        // A double-height block; no body is given, so the body view is hidden.
        View text = render("{'block_type':'block_text','layout':{'height':'double'},'data':{'content':{'title':'Welcome','subtitle':'Day 1'}}}").getBlockView();
        assertEquals("Welcome", text(text, R.id.block_title));
        assertEquals("Day 1", text(text, R.id.block_subtitle));
        assertEquals(View.GONE, text.findViewById(R.id.block_body).getVisibility());
        assertEquals(0xffff0000, ((TextView) text.findViewById(R.id.block_title)).getCurrentTextColor());
        assertEquals(208, text.getLayoutParams().height);
        // The themed block wraps its content in a CardView, its first child, which takes the
        // theme's background.
        assertEquals(0xfffff8e1, ((CardView) ((ViewGroup) text).getChildAt(0)).getCardBackgroundColor().getDefaultColor());
        // With the card turned off in the block's theme, the block view is a plain RelativeLayout.
        View plain = render("{'block_type':'block_text','layout':{},'data':{'content':{'title':'Plain'},'theme':{'card':false}}}").getBlockView();
        assertTrue(plain instanceof RelativeLayout);

        assertEquals("Map", text(render("{'block_type':'block_image','layout':{},'data':{'content':{'title':'Map'}}}").getBlockView(), R.id.block_title));
        assertEquals("Talks", text(render("{'block_type':'block_list','layout':{},'data':{'content':{'title':'Talks'}}}").getBlockView(), R.id.block_title));
        // Each of these types shows its title in block_title; the title is the type name, so a
        // failing assertion names the type.
        for (String type : new String[]{"block_banner", "block_list_row", "block_slider", "block_common_edit_text", "block_toggle",
                "block_list_header", "block_empty_state"}) {
            assertEquals(type, text(render("{'block_type':'" + type + "','layout':{},'data':{'content':{'title':'" + type + "'}}}").getBlockView(), R.id.block_title));
        }
        // A separator has no content to check, only its parsed type.
        assertEquals(BlockType.SEPARATOR, render("{'block_type':'block_separator','layout':{},'data':{}}").getBlockInfo().getBlockType());

        // A nested card used as each carousel page, holding one text element.
        String child = "{'block_type':'block_card','data':{'elements':[{'type':'text','config':{'text':'Inner'}}]}}";
        CardView card = (CardView) render("{'block_type':'block_card','layout':{},'data':{'card_theme':{'background_color':'#00ff00'},'elements':["
                + "{'type':'text','config':{'text':'Hello','style':'bold'}},{'type':'divider'},{'type':'image','config':{'height':40}},"
                + "{'type':'media-text','config':{'text':{'text':'Side'}}},{'type':'actions','config':{'actions':[{'label':'Go'}]}},"
                + "{'type':'carousel','config':{'title':{'text':'More'},'background_color':'#0000ff','children':[" + child + "," + child + "]}},"
                + "{'type':'video','config':{'url':'clip.mp4'}}]}}").getBlockView();
        LinearLayout elements = card.findViewById(R.id.blockCardLayout);
        // Six children for seven elements: text comes first, actions fifth and carousel sixth, so
        // the video element adds no child here.
        assertEquals(6, elements.getChildCount());
        assertEquals("Hello", ((TextView) elements.getChildAt(0)).getText().toString());
        // The actions element is a group whose first child is the Go label.
        assertEquals("Go", ((TextView) ((ViewGroup) elements.getChildAt(4)).getChildAt(0)).getText().toString());
        assertEquals(0xff00ff00, card.getCardBackgroundColor().getDefaultColor());
        assertEquals("More", text(elements.getChildAt(5), R.id.cb_carousel_title));
        // The carousel's background colour is set on its own view.
        assertEquals(0xff0000ff, ((ColorDrawable) elements.getChildAt(5).getBackground()).getColor());
        ViewPager pager = elements.getChildAt(5).findViewById(R.id.cb_carousel_view_pager);
        // The pager has one page for each child card.
        assertEquals(2, pager.getAdapter().getCount());
        // Each page is a full card block whose first element is the Inner text.
        assertEquals("Inner", ((TextView) ((ViewGroup) pager.getChildAt(0).findViewById(R.id.blockCardLayout)).getChildAt(0)).getText().toString());
    }

    @Test
    public void reloadedTextBlockShowsItsSideImagesAndItsNewAlignment() throws Exception {
        // A bound socket on which the test never accepts, so the image loads do not complete while
        // the block is checked.
        try (ServerSocket slow = new ServerSocket(0)) {
            String image = "http://127.0.0.1:" + slow.getLocalPort() + "/face.png";
            // The talk document starts with bottom vertical alignment and no side images.
            db.getDocument("talk").putProperties(ImmutableMap.of("fp_type", "talk", "content", ImmutableMap.of("title", "Talk"),
                    "theme", ImmutableMap.of("alignment_vertical", "bottom")));
            // A couch data source that reads the talk document and reloads when that document
            // changes.
            View block = render("{'block_type':'block_text','layout':{},'ds':{'type':'couch','params':{'id':'talk'},'reload_triggers':['talk']}}").getBlockView();
            assertEquals(View.GONE, block.findViewById(R.id.block_left_image).getVisibility());
            // The copy keeps _rev, so the update is stored as a new revision.
            Map<String, Object> talk = new HashMap<>(db.getDocument("talk").getProperties());
            talk.put("content", ImmutableMap.of("title", "Talk 2", "left_image_url", image, "right_image_url", image));
            // Dropping the theme removes the bottom alignment.
            talk.remove("theme");
            db.getDocument("talk").putProperties(talk);
            idle();
            assertEquals("Talk 2", text(block, R.id.block_title));
            assertEquals(View.VISIBLE, block.findViewById(R.id.block_left_image).getVisibility());
            assertEquals(View.VISIBLE, block.findViewById(R.id.block_right_image).getVisibility());
            // A rule value of 0 means the text column no longer has align-parent-bottom.
            assertEquals(0, ((RelativeLayout.LayoutParams) block.findViewById(R.id.llTexts).getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        }
    }

    @Test
    public void tapOnABlockRunsItsActionScript() throws Exception {
        View block = render("{'block_type':'block_text','layout':{},'data':{'content':{'title':'Tap'},"
                + "'actions':{'block':{'js_path':'actions/tap','params':{'name':'Ann'}}}}}").getBlockView();
        // The click runs actions/tap with its params, and scriptSets then polls for the global
        // that the script sets.
        block.performClick();
        assertTrue(scriptSets("tapped", "Ann"));
    }

    /**
     * Polls up to 300 times, 10 ms apart, reading this.name synchronously on each script event
     * loop and collecting the values as strings. Returns true once any loop has the value, and
     * false after the last try.
     */
    private static boolean scriptSets(String name, String value) throws InterruptedException {
        // A thread-safe list, because the reads add to it from the event loop threads.
        List<Object> values = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 300 && !values.contains(value); i++) {
            Thread.sleep(10);
            RhinoAsExecutor rhino = RhinoAsExecutor.getInstance();
            AsExecutor.getInstance().executeOnEachEventLoopSync("read", () -> values.add(String.valueOf(
                    rhino.getContext().evaluateString(rhino.getScope(), "this." + name, "test", 1, null))));
        }
        return values.contains(value);
    }

    @Test
    public void lazyDataComesFromTheDataSourceAndReloadsOnItsTriggers() throws Exception {
        // The news document does not exist yet, so the title renders empty.
        BlockCreator creator = render("{'block_type':'block_text','layout':{},'ds':{'type':'couch','params':{'id':'news'},'reload_triggers':['news']}}");
        assertEquals("", text(creator.getBlockView(), R.id.block_title));
        // Creating the document fires the news reload trigger.
        db.getDocument("news").putProperties(ImmutableMap.of("fp_type", "news", "content", ImmutableMap.of("title", "Doors open")));
        idle();
        assertEquals("Doors open", text(creator.getBlockView(), R.id.block_title));

        Map<String, Object> news = db.getDocument("news").getProperties();
        // The update carries the current _rev and replaces the content with a new title.
        db.getDocument("news").putProperties(ImmutableMap.of("_rev", news.get("_rev"), "fp_type", "news",
                "content", ImmutableMap.of("title", "Doors closed")));
        idle();
        assertEquals("Doors closed", text(creator.getBlockView(), R.id.block_title));
    }

    @Test
    public void footerActionRunsItsScriptAndTakesItsResultLabel() throws Exception {
        // A feed topic with two left footer actions, Like then Quiet.
        View topic = render("{'block_type':'block_feed_topic','layout':{},'data':{'content':{'title':'Keynote','description':'Slides are up'},"
                + "'actions':{'footer_left':[{'order':1,'label':'Like','action':{'js_path':'actions/like'}},"
                + "{'order':2,'label':'Quiet','action':{'js_path':'actions/quiet','params':{'name':'Bo'}}}],'footer_right':[]}}}").getBlockView();
        assertEquals("Keynote", text(topic, R.id.tvTitle));
        ViewGroup like = (ViewGroup) ((ViewGroup) topic.findViewById(R.id.llLeftActions)).getChildAt(0);
        assertEquals("Like", text(like, R.id.tvActionLabel));
        like.performClick();
        AtomicReference<Object> label = new AtomicReference<>();
        // The new label comes from the script's result off the main thread, so the loop drains the
        // looper and re-reads it for up to 300 tries.
        for (int i = 0; i < 300 && !"Liked".equals(label.get()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            label.set(text(like, R.id.tvActionLabel));
            Thread.sleep(10);
        }
        assertEquals("Liked", label.get());

        ((ViewGroup) topic.findViewById(R.id.llLeftActions)).getChildAt(1).performClick();
        // quiet calls done before setting its global, so the global is awaited by polling.
        assertTrue(scriptSets("quiet", "Bo"));
    }

    @Test
    public void commentShowsItsRepliesExpandsAndLoadsPreviousReplies() throws Exception {
        // The message is "Long talk. " (11 characters) repeated 25 times, 275 characters in all.
        String message = Strings.repeat("Long talk. ", 25);
        BlockCreator comment = render("{'block_type':'block_feed_comment','layout':{},'data':{'content':{'title':'Ann','message':'" + message
                + "','previous_page':2,'inline_blocks':[{'block_type':'block_feed_reply','data':{'content':{'title':'Bob','message':'Agreed','inline_blocks':[],"
                + "'previous_page':2},'actions':{'footer_left':[],'load_previous':{'js_path':'actions/previous','label':'More'}}}}]},"
                + "'actions':{'load_previous':{'js_path':'actions/previous','label':'Earlier replies'}}}}");
        View block = comment.getBlockView();
        assertEquals("Ann", text(block, R.id.tvName));
        // While collapsed, the comment shows 203 characters rather than all 275.
        assertEquals(203, text(block, R.id.tvComment).length());
        // Expanding shows the whole message.
        block.findViewById(R.id.btnExpand).performClick();
        assertEquals(message, text(block, R.id.tvComment));

        // Replies render inside the comment's inner block container.
        ViewGroup replies = block.findViewById(R.id.llInnerBlocks);
        assertEquals("Agreed", text(replies, R.id.tvComment));
        // The comment's own load_previous appears with its label in a view tagged
        // LoadPreviousBlocks.
        TextView loadPrevious = replies.findViewWithTag("LoadPreviousBlocks");
        assertEquals("Earlier replies", loadPrevious.getText().toString());
        // previous gets page 2 and returns one reply; the loop waits until that view is replaced
        // or removed.
        loadPrevious.performClick();
        for (int i = 0; i < 300 && replies.findViewWithTag("LoadPreviousBlocks") == loadPrevious; i++) {
            idle();
        }
        // The loaded reply comes first, so the first tvComment now shows it, and the comment holds
        // two inline blocks.
        assertEquals("Earlier", text(replies, R.id.tvComment));
        assertEquals(2, ((BaseFeedContent) comment.getBlockContent()).getInlineBlocks().size());
        // Once the replies have loaded, no load-previous view remains.
        assertNull(replies.findViewWithTag("LoadPreviousBlocks"));

        // The embedded reply's own load_previous, also with previous_page 2, appears under the tag
        // LoadMoreInnerBlocks.
        TextView more = replies.findViewWithTag("LoadMoreInnerBlocks");
        more.performClick();
        for (int i = 0; i < 300 && replies.findViewWithTag("LoadMoreInnerBlocks") == more; i++) {
            idle();
        }
        assertNull(replies.findViewWithTag("LoadMoreInnerBlocks"));
        // The reply, now at index 1 after the loaded one, holds the one inline reply returned by
        // the same script.
        assertEquals(1, ((BaseFeedContent) comment.getBlockContent()).getInlineBlocks().get(1).getEmbeddedBlockData().getContent().getInlineBlocks().size());
    }

    @Test
    public void attachmentBlockReceivesAPickedAndACapturedImage() throws Exception {
        // Registers camera 0 with the shadow camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        BlockCreator creator = render("{'block_type':'block_common_attach_image_preview','layout':{},'data':{'content':{}}}");
        View block = creator.getBlockView();
        // Before any image is chosen, the preview is hidden.
        assertEquals(View.GONE, block.findViewById(R.id.llPreview).getVisibility());
        // A 4 by 3 PNG in a temp file serves as both the picked and the captured image.
        File picked = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        block.findViewById(R.id.rlGallery).performClick();
        idle();
        // The gallery starts a GET_CONTENT picker for a result, and the file's URI is fed back as
        // that result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertEquals(View.VISIBLE, block.findViewById(R.id.llPreview).getVisibility());
        // The preview bitmap keeps the picked width of 4.
        assertEquals(4, ((android.graphics.drawable.BitmapDrawable) ((ImageView) block.findViewById(R.id.ivImage)).getDrawable()).getBitmap().getWidth());
        assertNotNull(creator.getBlockInputValue());

        creator.setupBlockView();
        block.findViewById(R.id.btnRemove).performClick();
        // Removing the image shows the picker again.
        assertEquals(View.VISIBLE, block.findViewById(R.id.rlPicker).getVisibility());
        block.findViewById(R.id.rlCamera).performClick();
        idle();
        // The camera opens as a dialog fragment tagged with its class's simple name and given a
        // reveal position.
        Fragment camera = activity.getSupportFragmentManager().findFragmentByTag(FeedCameraDialogFragment.class.getSimpleName());
        assertTrue(camera.getArguments().containsKey(FeedCameraDialogFragment.REVEAL_FROM_X));
        // The captured image arrives as a local broadcast carrying the result code and the image
        // URI.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("PrireRo#ImageResult")
                .putExtra("resultCode", Activity.RESULT_OK).putExtra(FeedCameraDialogFragment.EXTRA_IMAGE_URI, Uri.fromFile(picked)));
        idle();
        assertEquals(View.VISIBLE, block.findViewById(R.id.llPreview).getVisibility());
    }
}
