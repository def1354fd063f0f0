/*
 * Shows a PDF described by a nav document. onCreateView builds the view and starts
 * DownloadDocumentTask, which renders the location as a Mustache template and turns it into a
 * local file: a file URI used in place, a cached URL, or a fresh temporary download. On success it
 * opens the PDF core, loads annotations if they are allowed, and starts live-slides polling. The
 * documentFile, annotationsDocument and lastVoteQuestionId fields are shared between background
 * tasks and UI callbacks. Annotation edits are written to the event database, and the share action
 * copies documentFile into a cache subdirectory before offering it to other apps.
 */
package com.prirero.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Objects;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dto.LiveSlidesInfo;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.enums.UriScheme;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.models.navdocsections.LiveSlidesSettings;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.models.pdf.PdfAnnotation;
import com.prirero.android.tasks.LiveSlidesVotingUpdatesTask;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.tasks.SimpleLocalDbTask;
import com.prirero.android.ui.views.DocumentFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.ShareDocumentEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class DocumentNavFragment extends NavFragment<DocumentNavDoc, DocumentFragmentView> implements DocumentFragmentView.AnnotationsChangedListener {
	private static final String TAG = DocumentNavFragment.class.getSimpleName();
	private static final String SHARED_PDFS_DIR = "shared_pdfs";
	private static final String PDF_FILE_ENDING = ".pdf";
	protected DocumentFragmentView documentFragmentView;
	protected AnnotationsDocument annotationsDocument;
	private LiveSlidesVotingUpdatesTask liveSlidesVotingUpdateTask;
	/**
	 * Set to true only in the non-cached HTTP(S) branch, so onDestroy deletes only files this
	 * fragment downloaded itself; file-URI and UrlCacher files are left in place.
	 */
	private boolean isTempDocumentCreated;
	/**
	 * Assigned by DownloadDocumentTask on its background thread, then read by the share action and
	 * by onDestroy.
	 */
	private File documentFile;
	/**
	 * Question ID for which the voting screen was last opened, so repeated polls with the same ID
	 * do not reopen it; reset to null when the mode returns to SLIDES.
	 */
	private String lastVoteQuestionId;
	/**
	 * Only stored and returned through the accessors below; no method in this class reads it.
	 */
	private String currentAnnotationText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layoutContainerView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_document_nav);
		documentFragmentView = new DocumentFragmentView(this, getNavDoc(), layoutContainerView);
		// Must run after documentFragmentView is assigned, because the task's onPreExecute shows
		// the progress bar on it.
		loadDocumentLocation();
		return documentFragmentView.getView();
	}

	@Override
	public void setNavMenu() {
		// Without file sharing no menu is inflated, so no share item appears.
		if (getNavDoc().isFileSharingEnabled()) {
			Menu menu = inflateMenu(R.menu.document_menu);
			MenuItem sharePdf = menu.findItem(R.id.menu_share_pdf);
			sharePdf.setTitle(getTrHelper().find("general.share"));
			sharePdf.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					new SimpleTask() {

						@Override
						protected void doInBackground() throws IOException {
							String sharedFileName;
							// Name choice: title "Agenda" gives "Agenda.pdf"; with an empty title,
							// a file named "slides" becomes "slides.pdf", while "a.pdf" is kept as
							// it is.
							if (!getNavDoc().getTitle().isEmpty()) {
								sharedFileName = getNavDoc().getTitle() + PDF_FILE_ENDING;
							} else {
								if (documentFile.getName().endsWith(PDF_FILE_ENDING)) {
									sharedFileName = documentFile.getName();
								} else {
									sharedFileName = documentFile.getName() + PDF_FILE_ENDING;
								}
							}
							// A copy under the chosen name is shared instead of documentFile
							// itself, so the recipient sees a name ending in .pdf.
							File cachedFile = FileHelper.createCacheSubDirFile(new FileInputStream(documentFile), SHARED_PDFS_DIR, sharedFileName);
							shareFile(cachedFile);
						}
					}.execute();
					return true;
				}
			});
		}
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		// Removes the custom action bar that DownloadDocumentTask.onSuccess added.
		documentFragmentView.removeCustomActionBar();
	}

	@Override
	public void onDestroyView() {
		DeviceHelper.hideKeyboard(getActivity(), getView());
		// Stops live-slides polling together with the view; clearing the field keeps a later call
		// from cancelling it twice.
		if (liveSlidesVotingUpdateTask != null) {
			liveSlidesVotingUpdateTask.cancel(true);
			liveSlidesVotingUpdateTask = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		clearCustomActionBar();
		if (isTempDocumentCreated && documentFile != null) {
			documentFile.delete();
		}
		// The null check covers the case where onDestroy runs without onCreateView having built
		// the view.
		if (documentFragmentView != null) {
			documentFragmentView.hideKeyboard();
			documentFragmentView.destroyPdfCore();
		}
		super.onDestroy();
	}

	@Override
	protected void onReloadTriggered() {
		// This screen does not respond to reload events.
	}

	@Override
	public void onAnnotationsChanged() {
		// Saves the whole annotations document: update when it is already stored, create when it
		// is new. An IOException is wrapped as LocalDbException 1207; any workflow error is logged
		// and shown as dialog 1600.
		new SimpleLocalDbTask() {
			protected void doInBackground() throws Exception {
				final PrireRoDatabase db = getEventDatabase();
				try {
                    // Relies on AnnotationsLoader having already set annotationsDocument.
                    if (!annotationsDocument.isNew()) {
                        db.update(annotationsDocument);
                    } else {
                        db.create(annotationsDocument);
                    }
				} catch (IOException e) {
					throw new LocalDbTask.LocalDbException(1207, "general.operation_failed", e);
				}
			}

			protected void onWorkflowError(Throwable t) {
				super.onWorkflowError(t);
				PrireRoLog.e(TAG, "Annotations were not saved: 1600", t);
				ErrorUiNotifier.showDialog(1600, "general.operation_failed");
			}
		}.execute();
	}

	private PrireRoDatabase getEventDatabase() {
		return mApp.getActiveEvent().getEventDatabase();
	}

	protected void displayError(String msg) {
		documentFragmentView.displayToast(getTrHelper().find("general.error") + " - " + msg);
	}

	protected void loadDocumentLocation() {
		// The raw template string is passed on, and Mustache rendering happens off the UI thread
		// inside the task.
		new DownloadDocumentTask().execute(getNavDoc().getDocLocation());
	}

	protected void initilizePdfCore(String file) {
		// Order matters: the core must exist before setupViews, and annotations are drawn onto it
		// only when the nav document allows any.
		documentFragmentView.initilizePDFCore(file);
		documentFragmentView.setupViews();
		if (getNavDoc().isAnyAnnotationsAllowed()) {
			new AnnotationsLoader().execute();
		}
	}

	public void showVotingScreen() {
		// Copies the live-slides settings and the default session ID into the vote nav document
		// before building its fragment; the screen goes fullscreen only on dual panes with a
		// fullscreen vote document.
		VoteCommentNavDoc voteCommentNavDoc = getNavDoc().getLiveVotingSettings().getVoteCommentNavDoc();
		voteCommentNavDoc.setLiveSlidesVotingSettings(getNavDoc().getLiveSlidesSettings());
		voteCommentNavDoc.setInteractiveSessionDocId(getNavDoc().getLiveVotingSettings().getDefaultSessionId());

        NavFragment newFragment = NavFragment.createNavFragment(voteCommentNavDoc);
        boolean showFullscreen = mApp.isDualPanes() && voteCommentNavDoc.isFullscreen();
        FragmentHelper.addTopFragment(newFragment, voteCommentNavDoc.getId(), showFullscreen);
	}

	protected class DownloadDocumentTask extends AsyncTask<String, Void, File> {

		@Override
		protected void onPreExecute() {
			documentFragmentView.showProgressBar();
		}

		@Override
		protected File doInBackground(String... locationStrings) throws IOException, URISyntaxException {
			String renderedDocUriString;
			RenderValues renderValues = new RenderValues();
			// Renders the location with a fresh RenderValues and picks the branch from the
			// resulting scheme.
			renderedDocUriString = MustacheHelper.execute(locationStrings[0], renderValues);
			UriScheme locationScheme = UriScheme.fromUriString(renderedDocUriString);

			switch (locationScheme) {
				case FILE:
					// A file URI is used in place and is not marked temporary, so it survives
					// onDestroy.
					documentFile = new File(new URI(renderedDocUriString));
					break;
				case HTTP:
				case HTTPS:
					if (getNavDoc().shouldCache()) {
						documentFile = UrlCacher.getCachedFile(renderedDocUriString);
					}
					else {
						// Both header names and values are rendered; values pass through
						// String.valueOf, so non-string values become text. Accept is put after
						// the loop, so an "Accept" header from the document is replaced by
						// application/pdf.
						Map<String, String> mustachedHeaders = new HashMap<String, String>();
						for (Map.Entry<String, Object> entry: getNavDoc().getRequestHeaders().entrySet()){
							mustachedHeaders.put(MustacheHelper.execute(entry.getKey(), renderValues), MustacheHelper.execute(String.valueOf(entry.getValue()), renderValues));
						}
						mustachedHeaders.put("Accept", "application/pdf");

						UrlLoader doc = new UrlLoader(renderedDocUriString, mustachedHeaders);
						InputStream is = doc.getInputStream();
						// The file takes the URL's last path segment, e.g. a path ending
						// /docs/report.pdf gives "report.pdf".
						String pdfFileName = Uri.parse(renderedDocUriString).getLastPathSegment();
						isTempDocumentCreated = true;
						documentFile = FileHelper.createCacheDirFile(is, pdfFileName, getActivity());
					}
					// Runs for both HTTP(S) branches but not for file URIs.
					FileHelper.validate(documentFile);
					break;
				default:
					// Any other scheme fails the task and ends in onError.
					throw new MalformedURLException("Unable to parse URI's scheme : " + renderedDocUriString);
			}

			return documentFile;
		}

		@Override
		protected void onSuccess(File filePath) {
			// Skips UI work if the fragment is no longer active. The PDF core is set up before
			// checkAndStartLiveSlides, which returns early while getMuPdfCore is null.
			if (isActive()) {
				initilizePdfCore(filePath.getAbsolutePath());
				checkAndStartLiveSlides();
				documentFragmentView.hideProgressBar();
				documentFragmentView.addCustomActionBar();
			}
		}

		@Override
		protected void onError(Throwable t) {
			PrireRoLog.e(TAG, "Error loading document", t);
			displayError(documentFragmentView.translate("document_loading_error"));
			documentFragmentView.hideProgressBar();
		}
	}

	/**
	 * Loads the stored annotations document by doc ID, or creates a new one tied to the parent doc
	 * ID when there is none; onSuccess draws it.
	 */
	protected class AnnotationsLoader extends SimpleTask {

		@Override
		protected void doInBackground() throws Exception {
			final PrireRoDatabase db = getEventDatabase();
			if (navDoc.getDocId() != null) {
				annotationsDocument = db.get(AnnotationsDocument.class, navDoc.getDocId());
			} else {
				annotationsDocument = new AnnotationsDocument();
				annotationsDocument.setParentDocId(navDoc.getParentDocId());
			}
		}

		@Override
		protected void onError(Throwable t) {
			PrireRoLog.e(TAG, "Loading Annotations error", t);
			displayError(documentFragmentView.translate("annotations_loading_error"));
		}

		@Override
		protected void onSuccess() {
			documentFragmentView.displayAnnotations(annotationsDocument);
		}
	}

	private void shareFile(File filePath) {
		// Logs an analytics event, then sends the file as an application/pdf stream with the title
		// as subject and text, using FileHelper's URI and read-permission flags, through a
		// chooser.
		AnalyticManager.getInstance().add(new ShareDocumentEvent(this.navDoc));
		final Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getNavDoc().getTitle());
		sendIntent.putExtra(Intent.EXTRA_TEXT, getNavDoc().getTitle());
		sendIntent.putExtra(Intent.EXTRA_STREAM, FileHelper.getUriFromFile(filePath));
		sendIntent.setFlags(FileHelper.getReadPermissionFlags());
		sendIntent.setType("application/pdf");
		startActivity(Intent.createChooser(sendIntent, getTrHelper().find("general.share_using")));
	}

    public static class IllegalAnnotationException extends Exception {

        private static final long serialVersionUID = 6430075057521235901L;
        private static final String message = "Annotation is incorrect: ";

        public IllegalAnnotationException() {
            super();
        }

        public IllegalAnnotationException(PdfAnnotation pdfAnnotation) {
            // The message is the fixed prefix plus the annotation's toString.
            super(message + pdfAnnotation);
        }

        public IllegalAnnotationException(String detailMessage) {
            super(detailMessage);
        }

        public IllegalAnnotationException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public IllegalAnnotationException(Throwable throwable) {
            // Keeps a null throwable's message null instead of calling toString on it.
            super(throwable == null ? null : throwable.toString(), throwable);
        }
    }

	public void setCurrentAnnotationText(String currentAnnotationText) {
		this.currentAnnotationText = currentAnnotationText;
	}

	public String getCurrentAnnotationText() {
		return this.currentAnnotationText ;
	}

	/**
	 * Polls live-slides state at the given refresh interval, follows the presenter's page, and
	 * switches to voting when asked. Page 0 is shown before the first poll.
	 */
	private class LiveSlidesUpdatesTask extends LiveSlidesVotingUpdatesTask {
		private int lastPageToDisplay = 0;

		public LiveSlidesUpdatesTask(int refreshInterval) {
			super (refreshInterval);
		}

		@Override
		protected void onPreExecute() {
			documentFragmentView.displayLiveSlidesPage(lastPageToDisplay);
		}

		@Override
		public void onNewInfo(LiveSlidesInfo liveSlidesInfo) {
			final Integer pageToDisplay = liveSlidesInfo.getPageToDisplay();
			if (pageToDisplay != null) {
				// Redisplays only on a change: last 0 and new 3 shows page 3, and a later 3 does
				// nothing. A null page leaves the page as it is, but the mode is still handled.
				if (pageToDisplay != lastPageToDisplay) {
					lastPageToDisplay = pageToDisplay;
					documentFragmentView.displayLiveSlidesPage(pageToDisplay);
				}
			}

			switch (liveSlidesInfo.getMode()) {
				case SLIDES:
					lastVoteQuestionId = null;
					break;
				case Voting:
					PrireRoLog.v(TAG, "got request fot voting: " + liveSlidesInfo);
					if (!isCancelled()) {
						String voteQuestionId = liveSlidesInfo.getVotingInfo().getVoteQuestionId();
						// Voting opens only when the user is not interacting with the document,
						// live voting is enabled, and the question ID differs from the last one.
						// The task then cancels itself, so polling stops once the voting screen is
						// up.
						if (!documentFragmentView.isUserInteractingWithDocument() &&
								getNavDoc().isLiveVotingEnabled() && (!Objects.equal(voteQuestionId, lastVoteQuestionId))) {
							lastVoteQuestionId = liveSlidesInfo.getVotingInfo().getVoteQuestionId();
							showVotingScreen();
							this.cancel(true);
						}
					}
					break;
				default:
					// Unknown modes are only logged; any page change above has already been
					// applied.
					PrireRoLog.e(TAG, "Unknown live slide mode: " + liveSlidesInfo);
			}
		}

	}


	private void checkAndStartLiveSlides() {
		// Starts polling only when live slides are enabled and the PDF core exists. The task is
		// kept in a field so onDestroyView can cancel it.
		if (!getNavDoc().isLiveSlidesEnabled() || documentFragmentView == null || documentFragmentView.getMuPdfCore() == null) {
			return;
		}
		LiveSlidesSettings liveSlidesSettings = getNavDoc().getLiveSlidesSettings();
		liveSlidesVotingUpdateTask = new LiveSlidesUpdatesTask(liveSlidesSettings.getRefreshInterval());
		liveSlidesVotingUpdateTask.execute(liveSlidesSettings.getLiveSlidesUrl());
	}
}
