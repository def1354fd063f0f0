package com.prirero.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFReaderView;
import com.couchbase.lite.Database;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.Replications;
import com.prirero.android.StandInServer;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.functions.OpenNavFunction;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.mupdf.PrireRoMuPDFPageView;
import com.prirero.android.mupdf.PrireRoMuPDFReflowAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

/**
 * The document nav opened by prirero://opennav in the started app, on a PDF the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentNavFragmentTest {

    /**
     * The active event's database. The tests write nav and annotation documents here and poll it
     * for saved annotations.
     */
    private Database db;
    private PrireRoActivity activity;
    private FragmentManager fm;

    @Before
    public void startWithAnActiveEvent() throws Exception {
        // The event is made active before the activity is built, and the navs and annotations are
        // written to its database.
        PrireRoEvent event = new PrireRoEvent();
        event.setEventId("Doc1");
        db = event.getEventDatabase().getDatabase();
        PrireRoApplication.getInstance().setActiveEvent(event);
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
    }

    /** Three pages: "Hello" on the first (200 x 300), "World" on the second; the others 300 x 400. */
    public static byte[] pdf() {
        // Objects are numbered by their position from 1, so the pages are objects 3, 4 and 7, and
        // 5 and 6 are their content streams. Pages 4 and 7 inherit the 300 x 400 MediaBox from the
        // Pages object, and page 7 has no contents.
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 4 0 R 7 0 R] /Count 3 /MediaBox [0 0 300 400] >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] /Contents 5 0 R >>",
                "<< /Type /Page /Parent 2 0 R /Contents 6 0 R >>",
                stream("BT /F1 20 Tf 20 250 Td (Hello) Tj ET"), stream("BT /F1 20 Tf 40 300 Td (World) Tj ET"),
                "<< /Type /Page /Parent 2 0 R >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The table has one more entry than there are objects. Entry 0 is the fixed free head.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each entry is 20 characters: a 10-digit offset, a 5-digit generation, "n", the
            // spaces and the newline. The offset is taken before the object is appended, so it
            // points at "N 0 obj".
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // start is the offset of the "xref" keyword, which startxref must name.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        // Everything is ASCII, so character offsets equal byte offsets in whatever default charset
        // getBytes uses.
        return pdf.toString().getBytes();
    }

    private static String stream(String content) {
        // /Length counts only the content, not the newlines around it; e.g. "BT /F1 20 Tf 20 250
        // Td (Hello) Tj ET" gives 36.
        return "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream";
    }

    private Map<String, Object> nav(String id, String location) throws Exception {
        Map<String, Object> nav = new HashMap<>();
        nav.put("_id", id);
        nav.put("fp_type", "nav");
        nav.put("type", "document");
        nav.put("title", "Talk");
        nav.put("doc_location", location);
        // With the page bar on, the pageNumber view shows "current / count", e.g. "1 / 3".
        nav.put("page_bar_enabled", true);
        return nav;
    }

    private void put(Map<String, Object> properties) throws Exception {
        // The document id comes from the map's own "_id", so the map must contain it.
        db.getDocument((String) properties.get("_id")).putProperties(properties);
    }

    private String pdfFileUrl() throws Exception {
        // Written into the app's files directory, with a file: URI returned as the doc_location.
        File file = new File(activity.getFilesDir(), "talk.pdf");
        Files.write(file.toPath(), pdf());
        return file.toURI().toString();
    }

    /** Opens the nav as a link of the app does, and waits until its document shows or its load fails. */
    private DocumentNavFragment open(String id) throws InterruptedException {
        // The last nav doc held by OpenNavFunction is cleared before every open; the annotation
        // test opens "notes" a second time.
        new OpenNavFunction().setLastNavDoc(null);
        PrireRoUri.parse("prirero://opennav?{\"_id\":\"" + id + "\"}", false).getFunction()
                .execute(fm.findFragmentById(R.id.fullscreen_container));
        // No pending transactions are run here, so the fragment is polled for by its tag.
        Replications.await(() -> fm.findFragmentByTag(id) != null, "nav " + id);
        DocumentNavFragment nav = (DocumentNavFragment) fm.findFragmentByTag(id);
        // A location that cannot be loaded never makes a reader and only shows a toast, so either
        // ends the wait.
        Replications.await(() -> reader(nav) != null || ShadowToast.getLatestToast() != null, "the document of " + id);
        return nav;
    }

    private static MuPDFReaderView reader(Fragment nav) {
        // Only direct children of the nav's root are searched. The result is null while the view
        // is absent or the document has not loaded.
        ViewGroup root = (ViewGroup) nav.getView();
        for (int i = 0; root != null && i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof MuPDFReaderView) {
                return (MuPDFReaderView) root.getChildAt(i);
            }
        }
        return null;
    }

    private static String pageNumber(Fragment nav) {
        return ((TextView) nav.getView().findViewById(R.id.pageNumber)).getText().toString();
    }

    @Test
    public void opensAFileUrlInPlaceAndTellsABadScheme() throws Exception {
        put(nav("talk", pdfFileUrl()));
        DocumentNavFragment nav = open("talk");
        // The reader adapter has three pages, the bar reads page 1 of 3, and the progress view is
        // hidden.
        assertEquals(3, reader(nav).getAdapter().getCount());
        assertEquals("1 / 3", pageNumber(nav));
        assertEquals(View.GONE, nav.getView().findViewById(R.id.progress).getVisibility());

        // A location with the ftp scheme gives no reader and shows an error toast.
        put(nav("bad", "ftp://127.0.0.1/talk.pdf"));
        assertEquals(null, reader(open("bad")));
        assertEquals("Error - The document could not be loaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsAnHttpUrlIntoATemporaryFileRemovedOnClose() throws Exception {
        try (StandInServer server = StandInServer.start("{\"events\":{\"Doc1\":{\"docs\":[{\"_id\":\"files\",\"_attachments\":"
                + "{\"talk.pdf\":{\"content_type\":\"application/pdf\",\"data\":\"" + Base64.getEncoder().encodeToString(pdf()) + "\"}}}]}}}")) {
            put(nav("talk", server.getBaseUrl() + "/couch/event_doc1/files/talk.pdf"));
            DocumentNavFragment nav = open("talk");
            assertEquals("1 / 3", pageNumber(nav));
            // The download is kept in the cache directory under the URL's file name.
            File download = new File(activity.getCacheDir(), "talk.pdf");
            assertTrue(download.exists());
            // Going back closes the nav, and draining the looper lets it delete the temporary
            // file.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(download.exists());
        }
    }

    @Test
    public void textAnnotationIsSavedAndShownAgainWhenTheNavIsReopened() throws Exception {
        MuPDFReaderView reader = openAnnotated("notes", "text_annotations_allowed", R.id.annotateButton);
        activity.findViewById(R.id.annotateButton).performClick();
        // Tapping in annotate mode opens the "addAnnotation" dialog. Its positive button saves the
        // text into "ann1".
        tap(reader, 100, 150);
        AlertDialog dialog = dialog("addAnnotation");
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Check this");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Replications.await(() -> db.getDocument("ann1").getProperties().containsKey("text_annotations")
                && ((List<?>) db.getDocument("ann1").getProperty("text_annotations")).size() == 1, "the annotation saved");

        activity.onBackPressed();
        // Reopening reads the saved annotation back from "ann1", and tapping the same point opens
        // "editAnnotation" with the saved text.
        reader = reader(open("notes"));
        Replications.await(() -> activity.findViewById(R.id.annotateButton).getVisibility() == View.VISIBLE, "annotations");
        tap(reader, 100, 150);
        dialog = dialog("editAnnotation");
        assertEquals("Check this", ((EditText) dialog.findViewById(android.R.id.edit)).getText().toString());
        // The negative button of the edit dialog deletes the annotation, which leaves an empty
        // list.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Replications.await(() -> ((List<?>) db.getDocument("ann1").getProperty("text_annotations")).isEmpty(), "the annotation deleted");
    }

    @Test
    public void highlightIsSavedAndDeletedFromItsActionMode() throws Exception {
        MuPDFReaderView reader = openAnnotated("marks", "highlight_annotations_allowed", R.id.highlightAnnotateButton);
        activity.findViewById(R.id.highlightAnnotateButton).performClick();
        // The drag spans the whole first page, and its only text is "Hello", which becomes
        // highlighted_text.
        dragOver(reader);
        Replications.await(() -> db.getDocument("ann1").getProperty("highlight_annotations") != null
                && ((List<?>) db.getDocument("ann1").getProperty("highlight_annotations")).size() == 1, "the highlight saved");
        assertEquals("Hello", ((Map<?, ?>) ((List<?>) db.getDocument("ann1").getProperty("highlight_annotations")).get(0)).get("highlighted_text"));

        View page = reader.getDisplayedView();
        // Page point (40, 40) on the 200 x 300 first page is scaled to view pixels; e.g. a 400 x
        // 600 view gives scale 2 and a tap at (80, 80). Before layout the width is 0 and the scale
        // stays 1.
        float scale = page.getWidth() > 0 ? Math.min(page.getWidth() / 200f, page.getHeight() / 300f) : 1;
        tap(reader, 40 * scale, 40 * scale);
        // The tap selects the saved highlight. Clicking menu_share in that mode is what removes
        // it, as the awaited empty list shows.
        activity.findViewById(R.id.menu_share).performClick();
        Replications.await(() -> ((List<?>) db.getDocument("ann1").getProperty("highlight_annotations")).isEmpty(), "the highlight deleted");
    }

    @Test
    public void sharesACopyNamedAfterTheTitleThroughTheFileProvider() throws Exception {
        Map<String, Object> nav = nav("talk", pdfFileUrl());
        nav.put("file_sharing_enabled", true);
        put(nav);
        open("talk");
        // The options menu is built by hand, since nothing displays it in the test.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals("Share", menu.findItem(R.id.menu_share_pdf).getTitle().toString());
        // Performing the item starts a chooser activity, whose wrapped EXTRA_INTENT is the send
        // intent checked below.
        menu.performIdentifierAction(R.id.menu_share_pdf, 0);
        Replications.await(() -> shadowOf(activity).peekNextStartedActivity() != null, "the share");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The shared copy is named after the nav title "Talk", not the file "talk.pdf", and is
        // served from cache/shared_pdfs through the file provider.
        assertEquals("content://com.prirero.android.fileprovider/cache/shared_pdfs/Talk.pdf", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(new File(activity.getCacheDir(), "shared_pdfs/Talk.pdf").exists());
    }

    @Test
    public void viewerToolsSearchCopyTheSelectionAndReflow() throws Exception {
        Map<String, Object> nav = nav("talk", pdfFileUrl());
        nav.put("text_search_enabled", true);
        nav.put("select_and_copy_enabled", true);
        nav.put("text_reflow_enabled", true);
        put(nav);
        DocumentNavFragment talk = open("talk");
        MuPDFReaderView reader = reader(talk);
        activity.findViewById(R.id.searchButton).performClick();
        ((EditText) talk.getView().findViewById(R.id.searchText)).setText("world");
        talk.getView().findViewById(R.id.searchForward).performClick();
        assertEquals("2 / 3", pageNumber(talk));

        activity.findViewById(R.id.copyTextButton).performClick();
        // In copy mode the full-page drag on page 2 copies that page's only text.
        dragOver(reader);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("World", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Reflow swaps in the reflow adapter, keeps page 2, and shows its text in a TextView.
        // Pressing the button again brings back page views.
        activity.findViewById(R.id.reflowButton).performClick();
        assertTrue(reader.getAdapter() instanceof PrireRoMuPDFReflowAdapter);
        assertEquals("2 / 3", pageNumber(talk));
        assertEquals("World", ((TextView) reader.getDisplayedView()).getText().toString());
        tap(reader, 50, 50);
        activity.findViewById(R.id.reflowButton).performClick();
        assertTrue(reader.getDisplayedView() instanceof PrireRoMuPDFPageView);
    }

    @Test
    public void liveSlidesFollowThePresenterAndOpenTheVoteScreen() throws Exception {
        try (StandInServer server = StandInServer.start("{\"live_slides\":{\"s1\":{\"page\":1,\"mode\":\"slides\"}}}")) {
            Map<String, Object> nav = nav("live", pdfFileUrl());
            nav.put("live_slides_enabled", true);
            nav.put("live_slides", ImmutableMap.of("live_slides_url", server.getBaseUrl() + "/api/live_slides/s1", "refresh_interval", 1));
            nav.put("live_voting_enabled", true);
            nav.put("document_links_enabled", true);
            nav.put("live_voting", ImmutableMap.of("vote_comment_nav", ImmutableMap.of("_id", "vote", "type", "vote_comment", "url", "about:blank")));
            put(nav);
            DocumentNavFragment live = open("live");
            // The label reads one past the presenter's page: page 1 gives "2 / 2" here, and page 2
            // later gives "3 / 3".
            Replications.await(() -> "2 / 2".equals(pageNumber(live)), "the live page");

            HttpURLConnection presenter = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/live_slides/s1").openConnection();
            presenter.setRequestMethod("PUT");
            presenter.setRequestProperty("Content-Type", "application/json");
            presenter.setDoOutput(true);
            // A PUT to the same URL changes the presenter's state to page 2 and voting mode with
            // question "q1".
            presenter.getOutputStream().write("{\"page\":2,\"mode\":\"voting\",\"voting\":{\"vote_question_id\":\"q1\"}}".getBytes());
            assertEquals(200, presenter.getResponseCode());
            // Voting mode opens the vote_comment nav, whose _id "vote" is its fragment tag.
            Replications.await(() -> fm.findFragmentByTag("vote") != null, "the vote screen");
            assertEquals("3 / 3", pageNumber(live));
        }
    }

    @Test
    public void votingAndQaButtonsOpenTheirScreens() throws Exception {
        Map<String, Object> nav = nav("talk", pdfFileUrl());
        nav.put("live_voting_enabled", true);
        nav.put("live_voting", ImmutableMap.of("show_voting_button", true,
                "vote_comment_nav", ImmutableMap.of("_id", "vote", "type", "vote_comment", "url", "about:blank")));
        // The one action bar button, "Q&A", runs opennav on the web nav "qa" when it fires.
        nav.put("action_bar_buttons", Arrays.asList(ImmutableMap.of("title", "Q&A", "on", Arrays.asList(
                ImmutableMap.of("type", "Success", "method", "opennav", "params", ImmutableMap.of("_id", "qa"))))));
        put(nav);
        put(ImmutableMap.of("_id", "qa", "fp_type", "nav", "type", "web", "url", "about:blank"));
        open("talk");
        // The voting button is looked up before the Q&A screen opens, and it is clicked
        // afterwards.
        View voting = activity.findViewById(R.id.votingButton);
        activity.findViewById(R.id.qaButton).performClick();
        Replications.await(() -> fm.findFragmentByTag("qa") != null, "the Q&A screen");
        voting.performClick();
        Replications.await(() -> fm.findFragmentByTag("vote") != null, "the vote screen");
    }

    /** Opens a nav whose annotations are kept in the document "ann1", once its annotations have loaded. */
    private MuPDFReaderView openAnnotated(String id, String allowed, int button) throws Exception {
        Map<String, Object> nav = nav(id, pdfFileUrl());
        nav.put(allowed, true);
        nav.put("doc_id", "ann1");
        put(nav);
        // An empty annotations document "ann1" has to exist for the nav's doc_id to point at.
        put(ImmutableMap.of("_id", "ann1", "fp_type", "annotations"));
        MuPDFReaderView reader = reader(open(id));
        // The mode button becomes visible once the annotations have loaded, so it marks the
        // document as ready for taps.
        Replications.await(() -> activity.findViewById(button).getVisibility() == View.VISIBLE, "annotations");
        return reader;
    }

    private static void dragOver(View view) {
        // Press at the top left, then move and release at (2000, 2000), well beyond the page, so
        // the selection covers all of it. Event times are 0, 5 and 10.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 2000, 2000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 2000, 2000, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view, float x, float y) {
        // Down and up at one point 10 ms apart, a short tap rather than a long press. The looper
        // is drained so its effects land before the caller goes on.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog(String tag) {
        // Finds the dialog fragment by its tag and returns its dialog as an AlertDialog, for its
        // buttons and edit field.
        return (AlertDialog) ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
    }
}
