/*
 * Shows a PDF document inside a navigation fragment using a MuPDF core and reader view, and adds
 * search, text reflow, select-and-copy, text-note and highlight annotation modes and an animated
 * page bar on top. initilizePDFCore must run before setupViews, which returns early while there is
 * no core; setupViews builds the reader view, the action-bar buttons, the search bar and the page
 * bar, and wires their listeners. The flags mSelecting, mAnnotating, mHighlightAnnotating and
 * mReflow are shared state: each setter enables or disables the other buttons, and the reader
 * view's touch callbacks read the flags to decide what a tap or a finger lift does. Stored
 * annotations arrive through displayAnnotations, are painted into the core by background loaders,
 * and each add, edit or delete is reported through AnnotationsChangedListener. In live-slides
 * mode, setVisiblePageCount caps how many pages the slider and the adapter expose.
 */
package com.prirero.android.ui.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdf.Annotation;
import com.artifex.mupdf.Hit;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFReaderView;
import com.artifex.mupdf.MuPDFView;
import com.artifex.mupdf.SearchTask;
import com.artifex.mupdf.SearchTaskResult;
import com.prirero.android.R;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dialogs.EditAnnotationDialog;
import com.prirero.android.dialogs.NewAnnotationDialog;
import com.prirero.android.fragments.DocumentNavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.navdocsections.ActionBarButtonData;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.models.pdf.HighlightAnnotation;
import com.prirero.android.models.pdf.TextAnnotation;
import com.prirero.android.mupdf.RestrictedPagesCountAdapter;
import com.prirero.android.mupdf.PrireRoMuPDFPageAdapter;
import com.prirero.android.mupdf.PrireRoMuPDFPageView;
import com.prirero.android.mupdf.PrireRoMuPDFReflowAdapter;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;

public class DocumentFragmentView extends NavFragmentView<DocumentNavDoc, DocumentNavFragment> {

	/**
	 * Separator in the "current / total" page label built by updatePageNumView; for example, page
	 * index 4 of 12 visible pages shows "5 / 12".
	 */
	private static final String mPageProgressDelimiter = " / ";
	protected final DocumentViewHolder mViewHolder;

	/**
	 * Stays null until initilizePDFCore succeeds. setupViews, onMoveToChild and updatePageNumView
	 * check for null; the other methods use it directly.
	 */
	protected MuPDFCore mCore;
	/**
	 * Created in setupViews. Its onTextFound stores the hit in the global SearchTaskResult, jumps
	 * to that page and redraws the children so the hit shows.
	 */
	private SearchTask mSearchTask;
	private boolean mLinkHighlight;
	/**
	 * True while the reflow adapter is installed. toggleReflow disables selecting, searching and
	 * both annotate buttons while it is true.
	 */
	private boolean mReflow;
	private boolean mSelecting;
	private boolean mAnnotating;
	private boolean mHighlightAnnotating;
	/**
	 * Last page index pushed by live slides. With live slides enabled, getVisiblePageCount returns
	 * this value plus one, so the initial 0 exposes only the first page.
	 */
	private int mLastRequestedLivePageNumber = 0;

	/**
	 * Filled from the AnnotationsDocument. A tap in annotating mode adds a note at once;
	 * cancelling the new-note dialog removes it again.
	 */
	protected List<TextAnnotation> mTextAnnotations;
	private List<HighlightAnnotation> mHighlightAnnotations;
	/**
	 * Set to the fragment in the constructor and called after every annotation add, edit or
	 * delete, so the fragment can act on the changed lists.
	 */
	protected final AnnotationsChangedListener mAnnotationsListener;
	/**
	 * Non-null only while the contextual bar for deleting a highlight is shown;
	 * onDestroyActionMode sets it back to null.
	 */
	private ActionMode mHighlightActionMode;

	public DocumentFragmentView(DocumentNavFragment frg, DocumentNavDoc navDoc, ViewGroup view) {
		super(frg, navDoc, view);
		this.mViewHolder = new DocumentViewHolder(view);
		this.mAnnotationsListener = frg;
	}

    @Override
    public DocumentViewHolder getViewHolder() {
        return this.mViewHolder;
    }

    @Override
	public void setupViews() {

		// A failed openFile leaves the core null, so nothing can be rendered and none of the views
		// are built or added.
		if (this.mCore == null) {
			return;
		}

		this.mViewHolder.mDocView = new PrireRoMuPDFReaderView(getFragment().getActivity());
		// The reader view's setAdapter accepts only the two PrireRo adapters, so the initial one
		// is the page adapter.
		this.mViewHolder.mDocView.setAdapter(new PrireRoMuPDFPageAdapter(getFragment().getActivity(), this.mCore));

		this.mSearchTask = new SearchTask(getFragment().getActivity(), this.mCore) {
			@Override
			protected void onTextFound(SearchTaskResult result) {
				SearchTaskResult.set(result);
				// Ask the ReaderView to move to the resulting page
				displayPage(result.pageNumber);
				// Make the ReaderView act on the change to SearchTaskResult
				mViewHolder.mDocView.resetupChildren();
			}
		};

		// Must run before any of the wiring below, because it inflates the buttons, search bar and
		// page bar that the wiring refers to.
		this.mViewHolder.initButtonsView();

		// Set up the page slider
		this.setPageSliderLastPage(getVisiblePageCount() - 1);
		mViewHolder.mPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The document moves only when the thumb is released; while dragging,
				// onProgressChanged just updates the page label.
				displayPage(seekBar.getProgress());
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is a zero-based page index; updatePageNumView turns it into the
				// one-based label.
				updatePageNumView(progress);
			}
		});

		// Activate the reflow mode button
		setLinkHighlight(true);
		if (!getNavDoc().isTextReflowEnabled()) {
			mViewHolder.mReflowButton.setVisibility(View.GONE);
		} else {
			mViewHolder.mReflowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleReflow();
				}
			});
		}

		if (!getNavDoc().isSelectAndCopyEnabled()) {
			mViewHolder.mSelectAndCopyTextButton.setVisibility(View.GONE);
		} else {
			mViewHolder.mSelectAndCopyTextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSelectAndCopy();
				}
			});
		}

		if (!getNavDoc().isTextSearchEnabled()) {
			mViewHolder.mSearchButton.setVisibility(View.GONE);
		} else {
			mViewHolder.mSearchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSearch();
				}
			});
		}

		// Both annotate buttons start hidden; the annotation loaders make them visible in
		// onSuccess after the stored annotations have been painted.
		mViewHolder.mAnnotateButton.setVisibility(View.GONE);
		mViewHolder.mAnnotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAnnotating();
			}
		});

		mViewHolder.mHighlightAnnotateButton.setVisibility(View.GONE);
		mViewHolder.mHighlightAnnotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleHighlightAnnotating();
			}
		});

		// The voting button shows only when live voting is enabled and its settings ask for the
		// button; otherwise it is removed from the layout.
		if (getNavDoc().isLiveVotingEnabled() && getNavDoc().getLiveVotingSettings().isShowVotingButton()) {
			mViewHolder.mVotingButton.setContentDescription(translate("live_polling_btn"));
			mViewHolder.mVotingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getNavFragment().showVotingScreen();
				}
			});
		} else {
			mViewHolder.mVotingButton.setVisibility(View.GONE);
		}

		// hide or show qa button, based on the first valid item in the
		// action bar buttons section
		List<ActionBarButtonData> actionBarButtonsData = getNavDoc().getActionBarButtons();
		// Only the first valid entry drives the Q&A button, and later valid entries are ignored;
		// with no valid entry, or an empty list, the button is hidden.
		ActionBarButtonData validButtonData = null;
		for (ActionBarButtonData actionBarButtonData : actionBarButtonsData) {
			if (actionBarButtonData.isValid()) {
				validButtonData = actionBarButtonData;
				break;
			}
		}
		if (validButtonData == null) {
			mViewHolder.mQnAButton.setVisibility(View.GONE);
		} else {
			final ActionBarButtonData qaButtonData = validButtonData;
			mViewHolder.mQnAButton.setContentDescription(qaButtonData.getTitle());
			mViewHolder.mQnAButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					executeNavEvents(qaButtonData.getNavEventSpecs(), new RenderValues());
				}
			});
		}

		// Make and set up search bar

		setButtonEnabled(this.mViewHolder.mSearchFwd, false);
		setButtonEnabled(mViewHolder.mSearchBack, false);

		mViewHolder.mSearchText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// For example, typing "a" enables both arrows; deleting it back to "" disables
				// them again.
				boolean haveText = !s.toString().isEmpty();
				setButtonEnabled(mViewHolder.mSearchBack, haveText);
				setButtonEnabled(mViewHolder.mSearchFwd, haveText);

				// Remove any previous search results
				if (SearchTaskResult.get() != null
						&& !mViewHolder.mSearchText.getText().toString().equals(SearchTaskResult.get().txt)) {
					SearchTaskResult.set(null);
					mViewHolder.mDocView.resetupChildren();
				}
			}
		});

		//React to Done button on keyboard
		mViewHolder.mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
					search(1);
				// Returning false leaves the editor action unconsumed, so the default handling
				// still runs after the search starts.
				return false;
			}
		});

		mViewHolder.mSearchText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter starts a search, so one press does not search
				// twice.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
					search(1);
				return false;
			}
		});

		//React to Backward button
		mViewHolder.mSearchBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search(-1);
			}
		});

		//React to Forward button
		mViewHolder.mSearchFwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search(1);
			}
		});

		this.mViewHolder.mCancelSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which disables the arrows and drops a
				// stale search result.
				mViewHolder.mSearchText.setText("");
			}
		});

		// Currently selected page

		updatePageNumView(getCurrentPageNumber());
		// The page bar is still created and added to the layout when disabled, only hidden;
		// showPagesBar also checks the same setting.
		if (!getNavDoc().isPageBarEnabled()) {
			this.mViewHolder.mBottomPagesBar.setVisibility(View.GONE);
		}

		// Children are drawn in the order they are added, so both bars sit on top of the document
		// view.
		this.mViewHolder.getView().addView(this.mViewHolder.mDocView);
		this.mViewHolder.getView().addView(this.mViewHolder.mTopSearchBar);
		this.mViewHolder.getView().addView(this.mViewHolder.mBottomPagesBar);
        this.mViewHolder.getView().setBackgroundResource(R.drawable.tiled_background);

	}

    public void addCustomActionBar() {

        // Lets the action bar show a custom view; the buttons view is attached only if
        // initButtonsView has already created it.
        getFragment().getActionBar().setDisplayShowCustomEnabled(true);

        if (this.mViewHolder.mActionBarButtonsView != null) {

            // A view can have only one parent, so it is detached from any previous action bar
            // before setCustomView adds it again.
            if (this.mViewHolder.mActionBarButtonsView.getParent() != null) {
                ((ViewGroup) this.mViewHolder.mActionBarButtonsView.getParent()).removeView(this.mViewHolder.mActionBarButtonsView);
            }

            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.CENTER
            );

            getFragment().getActionBar().setCustomView(this.mViewHolder.mActionBarButtonsView, lp);
        }

        this.setupToolBar();
    }

    public void removeCustomActionBar() {
        // Detaches the buttons view from its current parent; it is kept, so addCustomActionBar can
        // reattach it later.
        if (this.mViewHolder.mActionBarButtonsView != null && mViewHolder.mActionBarButtonsView.getParent() != null) {
            ((ViewGroup) this.mViewHolder.mActionBarButtonsView.getParent()).removeView(this.mViewHolder.mActionBarButtonsView);
        }
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        this.themeToolBar();
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
    }

    /**
     * Holds every view of the document screen. All fields stay null until initButtonsView runs
     * from setupViews, and mDocView is assigned directly by setupViews.
     */
    class DocumentViewHolder extends NavFragmentView<DocumentNavDoc, DocumentNavFragment>.HintingFragmentViewHolder {

		private PrireRoMuPDFReaderView mDocView;
		private View mActionBarButtonsView;
		private SeekBar mPageSlider;
		private TextView mPageNumberView;

		private ImageView mSelectAndCopyTextButton;
		private ImageView mReflowButton;
		private ImageView mSearchButton;
		private ImageView mAnnotateButton;
		private ImageView mHighlightAnnotateButton;
		private ImageView mVotingButton;
		private ImageView mQnAButton;

		private RelativeLayout mTopSearchBar;
		private EditText mSearchText;
		private ImageButton mCancelSearchButton;
		private ImageButton mSearchFwd;
		private ImageButton mSearchBack;

		private RelativeLayout mBottomPagesBar;

        @Override
        public ViewGroup getView() {
            return (ViewGroup) view;
        }

        public DocumentViewHolder(ViewGroup view) {
			super(view);
		}

		private void initButtonsView() {

			// Inflated with no parent because addCustomActionBar places it as the action bar's
			// custom view with its own layout params.
			this.mActionBarButtonsView = getFragment().getActivity().getLayoutInflater().inflate(R.layout.fragment_document_nav_actionbar, null);

			this.mReflowButton = (ImageView) this.mActionBarButtonsView.findViewById(R.id.reflowButton);
			this.mSelectAndCopyTextButton = (ImageView) this.mActionBarButtonsView.findViewById(R.id.copyTextButton);
			this.mSearchButton = (ImageView) this.mActionBarButtonsView.findViewById(R.id.searchButton);
			this.mAnnotateButton = (ImageView) this.mActionBarButtonsView.findViewById(R.id.annotateButton);
			this.mHighlightAnnotateButton = (ImageView) this.mActionBarButtonsView.findViewById(R.id.highlightAnnotateButton);
			this.mVotingButton = (ImageView) this.mActionBarButtonsView.findViewById(R.id.votingButton);
			this.mQnAButton = (ImageView) this.mActionBarButtonsView.findViewById(R.id.qaButton);

			// Only these five buttons are passed to addActionBarButtonHit; the voting and Q&A
			// buttons are not.
			addActionBarButtonHit(this.mReflowButton);
			addActionBarButtonHit(this.mSelectAndCopyTextButton);
			addActionBarButtonHit(this.mSearchButton);
			addActionBarButtonHit(this.mAnnotateButton);
			addActionBarButtonHit(this.mHighlightAnnotateButton);

			// Inflated without attaching to the root; setupViews adds it to the root after the
			// document view, so it overlays the page.
			this.mTopSearchBar = (RelativeLayout) getFragment().getActivity().getLayoutInflater().inflate(R.layout.fragment_document_nav_search_bar, getView(), false);

			this.mCancelSearchButton = (ImageButton) this.mTopSearchBar.findViewById(R.id.cancelSearch);
			this.mSearchText = (EditText) this.mTopSearchBar.findViewById(R.id.searchText);
			this.mSearchBack = (ImageButton) this.mTopSearchBar.findViewById(R.id.searchBack);
			this.mSearchFwd = (ImageButton) this.mTopSearchBar.findViewById(R.id.searchForward);
			// Stays hidden until toggleSearch shows it through showSearchBar.
			this.mTopSearchBar.setVisibility(View.GONE);

			mBottomPagesBar = (RelativeLayout) getFragment().getActivity().getLayoutInflater().inflate(R.layout.fragment_document_nav_pages_bar, getView(), false);

			this.mPageSlider = (SeekBar) mBottomPagesBar.findViewById(R.id.pageSlider);
			this.mPageNumberView = (TextView) mBottomPagesBar.findViewById(R.id.pageNumber);

		}
	}

	/**
	 * Reader view that turns taps and finger lifts into actions for the current mode, and receives
	 * the callbacks of the new-note and edit-note dialogs. newAnnotation holds the note being
	 * created and selectedAnnotation the note being edited, between the tap that opens a dialog
	 * and that dialog's buttons.
	 */
	class PrireRoMuPDFReaderView extends MuPDFReaderView implements EditAnnotationDialog.EditAnnotationDialogListener, NewAnnotationDialog.NewAnnotationDialogListener {

		private TextAnnotation selectedAnnotation;
		private TextAnnotation newAnnotation;

		PrireRoMuPDFReaderView(Activity act) {
			super(act);
		}

		@Override
		protected void onMoveToChild(int i) {
			// A page change can be reported before a core exists; without a core there is no page
			// count for the label.
			if (mCore == null)
				return;
			// Keeps the page label and slider in step when the user swipes between pages.
			updatePageBarProgress(i);
			super.onMoveToChild(i);
		}

		@Override
		public View getSelectedView() {
			return null;
		}

		//MOTION PDF
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Only the finger lift is inspected here; the event always goes on to the base class,
			// so scrolling and selection dragging keep working.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				onUpEvent(ev);
			}
			return super.onTouchEvent(ev);
		}

		protected void onUpEvent(MotionEvent ev) {
			// In highlight mode, the first finger lift ends the mode and turns the current text
			// selection into a highlight on the displayed page.
			if (mHighlightAnnotating) {
				setHighlightAnnotating(false);
				final PrireRoMuPDFPageView prireRoPageView = getDisplayedPrireroView();
				// The selected text is read now and stored in the model only after the callback
				// confirms the markup was added.
				final String annotatedText = prireRoPageView.getSelectionText();
				prireRoPageView.markupSelection(Annotation.Type.HIGHLIGHT, new PrireRoMuPDFPageView.OnAnnotationAddedListener() {
					@Override
					public void onAnnotationAdded(Annotation addedAnnotation, ArrayList<PointF> textSelectionPoints) {
						// No selection points means nothing was selected; a null annotation with
						// points means the markup could not be added.
						if (textSelectionPoints.isEmpty()) {
							displayShortToast(
									getFragment().getString(R.string.no_text_selected)
							);
						} else if (addedAnnotation == null) {
							displayToast("Unable to save highlight annotation");
						} else {
							HighlightAnnotation annotation = new HighlightAnnotation();
							annotation.setPage(prireRoPageView.getPage());

							// The page height is passed along with the points because the model's
							// coordinate setters and getters take it.
							float pageHeight = mCore.getPageSize(prireRoPageView.getPage()).y;
							annotation.setSelectionPoints(textSelectionPoints, pageHeight);
							annotation.setHighlightedText(annotatedText);
							annotation.setSelectableOnClickArea(addedAnnotation, pageHeight);

							// Kept in the list that matchHighlightAnnotation searches, so the new
							// highlight can be selected and deleted later.
							mHighlightAnnotations.add(annotation);
							mAnnotationsListener.onAnnotationsChanged();
						}
					}
				});
			} else if (mSelecting) {
				// In select-and-copy mode, lifting the finger ends selecting;
				// setSelectAndCopy(false) copies the selection and reports the result.
				setSelectAndCopy(false);
			}
		}

		// Creates a new annotation at the tapped point.
		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			final PrireRoMuPDFPageView prireRoPageView = getDisplayedPrireroView();
			boolean handled;
			// Applies only in annotating mode with a page view on screen; in reflow there is no
			// page view and the tap falls through to the default handling.
			if (mAnnotating && prireRoPageView != null) {
				newAnnotation = new TextAnnotation();
				newAnnotation.setPage(prireRoPageView.getPage());
				// The page view converts the tap's screen coordinates into document coordinates.
				float documentRelativeX = prireRoPageView.matchDocumentRelativeX(e.getX());
				float documentRelativeY = prireRoPageView.matchDocumentRelativeY(e.getY());
				float pageHeight = mCore.getPageSize(prireRoPageView.getPage()).y;
				newAnnotation.setX(documentRelativeX);
				newAnnotation.setY(documentRelativeY, pageHeight);
				// Added before the dialog opens: onCancelButton removes it again, and onOkButton
				// sets its text and draws its marker.
				mTextAnnotations.add(newAnnotation);

				NewAnnotationDialog newAnnotationDialog = new NewAnnotationDialog();
				newAnnotationDialog.setNewAnnotationListener(this);

				Bundle newAnnotationBundle = new Bundle();
				newAnnotationBundle.putString("ANNOTATION_TITLE_ARG", translate("annotation_title"));
				newAnnotationBundle.putString("ANNOTATION_HINT_ARG", translate("annotation_placeholder"));
				// A draft kept in the fragment by onTextChanged takes precedence over the new
				// annotation's own content.
				if (getNavFragment().getCurrentAnnotationText() != null)
					newAnnotationBundle.putString("ANNOTATION_TEXT_ARG", getNavFragment().getCurrentAnnotationText());
				else
					newAnnotationBundle.putString("ANNOTATION_TEXT_ARG", newAnnotation.getContent());

				newAnnotationDialog.setArguments(newAnnotationBundle);

				newAnnotationDialog.show(getFragmentManager(), "addAnnotation");
				handled = true;
			} else {
				// Outside annotating mode, taps get the reader view's default handling, which may
				// end in onHit or onTapMainDocArea.
				handled = super.onSingleTapUp(e);
			}
			return handled;
		}

		@Override
		protected void onTapMainDocArea() {
			// A tap on plain page area shows the page bar if hidden and hides it if shown.
			togglePagesBar();
		}

		@Override
		protected void onDocMotion() {
			// Any document motion hides a visible page bar.
			if (isPagesBarVisible())
				hidePagesBar();
		}

		@Override
		protected void onHit(Hit item) {
			// A tapped highlight opens the contextual delete bar; a tapped note opens the edit
			// dialog; a tap on nothing closes an open delete bar.
			if (item == Hit.Annotation) {
				PrireRoMuPDFPageView prireRoPageView = getDisplayedPrireroView();
				Annotation screenAnnotation = prireRoPageView.getSelectedAnnotation();
				int currentPage = prireRoPageView.getPage();

				if (screenAnnotation.type == Annotation.Type.HIGHLIGHT) {
					HighlightAnnotation annotation = matchHighlightAnnotation(screenAnnotation, currentPage);
					// A highlight on screen with no matching stored highlight is ignored.
					if (annotation == null) {
						return;
					}
					mHighlightActionMode = getFragment().getPrireRoActivity().startSupportActionMode(
							new DeleteHighlightAnnotationCABCallback(annotation)
					);
				} else {
					// Closes any open highlight delete bar before the edit dialog appears.
					if (mHighlightActionMode != null) {
						mHighlightActionMode.finish();
					}

					selectedAnnotation = matchTextAnnotation(screenAnnotation, currentPage);
					if (selectedAnnotation == null) {
						return;
					}

					EditAnnotationDialog editAnnotationDialog = new EditAnnotationDialog();
					editAnnotationDialog.setEditAnnotationListener(this);
					editAnnotationDialog.setNewAnnotationListener(this);

					Bundle editAnnotationBundle = new Bundle();
					editAnnotationBundle.putString("ANNOTATION_TITLE_ARG", translate("annotation_title"));
					editAnnotationBundle.putString("ANNOTATION_HINT_ARG", translate("annotation_placeholder"));
					editAnnotationBundle.putString("ANNOTATION_TEXT_ARG", selectedAnnotation.getContent());

					editAnnotationDialog.setArguments(editAnnotationBundle);

					editAnnotationDialog.show(getFragmentManager(), "editAnnotation");

					// Entering annotating mode disables the other buttons while the dialog is
					// open; onDialogDismissed turns the mode off again.
					setAnnotating(true);
				}
			} else if (item == Hit.Nothing && mHighlightActionMode != null) {
				mHighlightActionMode.finish();
			}
		}

		public PrireRoMuPDFPageView getDisplayedPrireroView() {
			// A reflowed page is a text view: no page view is displayed then
			return super.getDisplayedView() instanceof PrireRoMuPDFPageView ? (PrireRoMuPDFPageView) super.getDisplayedView() : null;
		}

		@Override
		public void setAdapter(Adapter adapter) {
			// Only the two PrireRo adapters are accepted; anything else throws.
			if (!(adapter instanceof PrireRoMuPDFPageAdapter) && !(adapter instanceof PrireRoMuPDFReflowAdapter)) {
				throw new IllegalArgumentException("PrireRoMuPDFPageAdapter is required");
			}

			super.setAdapter(adapter);
		}

		@Override
		public void onDialogDismissed() {
			// Without a page view, as in reflow, there is no selected annotation to clear.
			if (mViewHolder.mDocView.getDisplayedPrireroView() != null)
				mViewHolder.mDocView.getDisplayedPrireroView().deselectAnnotation();
			setAnnotating(false);
			displayAnnotatingHint(false);
			// Clears the stored draft so the next new note starts from its own content.
			getNavFragment().setCurrentAnnotationText(null);
		}

		@Override
		public void onTextChanged(String s) {
			// Each edit in the dialog is stored in the fragment as the current draft.
			getNavFragment().setCurrentAnnotationText(s);
		}

		@Override
		public void onOkButton(String s) {
			// The note is already in mTextAnnotations; here it gets its text, the change is
			// reported, and its marker is drawn into the core in the background.
			newAnnotation.setContent(s);
			mAnnotationsListener.onAnnotationsChanged();
			new TextAnnotationLoader().execute(newAnnotation);
		}

		@Override
		public void onCancelButton() {
			// Undoes the add made in onSingleTapUp when the new-note dialog is cancelled.
			mTextAnnotations.remove(newAnnotation);
		}

		@Override
		public void onEditCancelButton() {
			// The edit dialog's cancel action deletes the note: it leaves the list, its drawing is
			// removed from the page, and the change is reported.
			mTextAnnotations.remove(selectedAnnotation);
			mViewHolder.mDocView.getDisplayedPrireroView().deleteSelectedAnnotation();
			mAnnotationsListener.onAnnotationsChanged();
		}

		@Override
		public void onEditOkButton(String s) {
			// Changes only the stored text; the drawn marker is unchanged, so no redraw is needed.
			selectedAnnotation.setContent(s);
			mAnnotationsListener.onAnnotationsChanged();
		}
	}


	/**
	 * Initializes the core with the file at the given path.
	 * @param filePath
	 */
	public void initilizePDFCore(String filePath) {
		// openFile returns null on failure, which leaves mCore null so setupViews builds nothing.
		mCore = openFile(filePath);
		// Make sure we remove any result just found from a previously
		// opened document.
		SearchTaskResult.set(null);
	}

	public void displayAnnotations(AnnotationsDocument annotationsDocument) {
		// A null document does nothing; each kind of annotation loads only when the nav document
		// allows it.
		if (annotationsDocument != null) {
			if (getNavDoc().isTextAnnotationsAllowed()) {
				// Invalid notes stay in mTextAnnotations and are only logged; just the valid ones
				// go to the loader and are drawn.
				mTextAnnotations = annotationsDocument.getTextAnnotations();

				List<TextAnnotation> validTextAnnotations = new ArrayList<TextAnnotation>(mTextAnnotations.size());

				for (TextAnnotation annotation : mTextAnnotations) {
					try {
						this.validateTextAnnotation(annotation);
						validTextAnnotations.add(annotation);
					} catch (DocumentNavFragment.IllegalAnnotationException e) {
						PrireRoLog.e(TAG, "Skipping invalid annotation", e);
					}
				}

				// The initial loader also reveals the annotate button once the notes are painted.
				new TextAnnotationInitialLoader().execute(validTextAnnotations.toArray(new TextAnnotation[validTextAnnotations.size()]));
			}
			if(getNavDoc().isHighlightAnnotationsAllowed()) {
				mHighlightAnnotations = annotationsDocument.getHighlightAnnotations();
				// Highlights are not validated; the loader skips any whose selection points are
				// empty.
				new HighlightAnnotationLoader().execute(mHighlightAnnotations.toArray(new HighlightAnnotation[mHighlightAnnotations.size()]));
			}
		}
	}

	private void validateTextAnnotation(TextAnnotation ann) throws DocumentNavFragment.IllegalAnnotationException {
		// Rejects a null note, a page outside 0 to count-1, or an x or y outside the page size; on
		// a 600 by 800 page, x = 650 or y = -1 throws.
		int pagesCount =  mCore.countPages();
		if (ann == null) {
			throw new DocumentNavFragment.IllegalAnnotationException("Annotation is null");
		}

		// Check page number
		Integer pageNumber = ann.getPage();
		if (pageNumber < 0 || pageNumber >= pagesCount) {
			throw new DocumentNavFragment.IllegalAnnotationException(ann);
		}

		PointF pageSize =  mCore.getPageSize(pageNumber);

		// Check x and y pos
		float annX = ann.getX();
		// The y getter takes the page height, so y is checked in the same units as the page size.
		float annY = ann.getY(pageSize.y);
		if (annX < 0 || annX > pageSize.x || annY < 0 || annY > pageSize.y) {
			throw new DocumentNavFragment.IllegalAnnotationException(ann);
		}

	}

	public void destroyPdfCore() {
		// Stops any running search before releasing the core it searches.
		if (mSearchTask != null)
			mSearchTask.stop();
		if (mCore != null)
			mCore.onDestroy();
	}

	public MuPDFCore getMuPdfCore() {
		return mCore;
	}

	public void hideKeyboard() {
		DeviceHelper.hideKeyboard(getFragment().getActivity(), mViewHolder.mSearchText);
	}

	private MuPDFCore openFile(String path) {
		PrireRoLog.i(TAG, "Trying to open " + path);
		MuPDFCore core;
		try {
			// Any construction failure is logged, a toast is shown and null is returned.
			core = new MuPDFCore(mApp.getApplicationContext(), path);
		} catch (Exception e) {
			PrireRoLog.e(TAG, "Can't initialize muPDF core", e);
			displayToast(translate("document_rendering_error"));
			return null;
		}

		// A document with zero pages is only logged and still returned.
		if (core.countPages() == 0) {
			PrireRoLog.e(TAG, "Document doesn't have any page to show. Format: " + core.fileFormat() + ", path: " + path);
		}

		return core;
	}

	public void setVisiblePageCount(int pageNumber) {
		// Stores the live page index, sets the slider's maximum to that index and caps the
		// adapter; for example, pageNumber 4 with live slides gives 5 visible pages and a slider
		// maximum of 4.
		this.mLastRequestedLivePageNumber = pageNumber;
		setPageSliderLastPage(getVisiblePageCount() - 1);
		// The cast relies on the current adapter being a RestrictedPagesCountAdapter; setAdapter
		// only admits the two PrireRo adapters.
		RestrictedPagesCountAdapter pageAdapter = (RestrictedPagesCountAdapter)this.mViewHolder.mDocView.getAdapter();
		pageAdapter.setMaxVisiblePagesCount(getVisiblePageCount());
	}

	protected int getVisiblePageCount() {
		// Without live slides every page is visible; with live slides, pages up to the last
		// requested index plus one.
		return !getNavDoc().isLiveSlidesEnabled() ? this.mCore.countPages() : this.mLastRequestedLivePageNumber + 1;
	}

	public boolean isPagesBarVisible() {
        // The page bar must be hidden when is being animated!
        // The visibility state is controlled by the pageNumberView before the slider!
        // We show the slider when the animation starts...
		return this.mViewHolder.mPageNumberView.getVisibility() == View.VISIBLE;
	}

	public boolean isSearchBarVisible() {
		return this.mViewHolder.mTopSearchBar.getVisibility() == View.VISIBLE;
	}

	public void displayLiveSlidesPage(int pageNumber) {
		// The requested page is clamped first, and scrolling is decided before
		// setVisiblePageCount, because scrollLiveSlidesAllowed compares against the previous
		// mLastRequestedLivePageNumber.
		pageNumber = normalizePageNumber(pageNumber);
		boolean scrollLiveSlidesAllowed = scrollLiveSlidesAllowed(pageNumber);

		// The visible range always grows to the pushed page even when the view does not scroll
		// there.
		this.setVisiblePageCount(pageNumber);

		if (this.isPagesBarVisible() == false) {
			this.showPagesBar();
		}

		// The bar shows the page the user is still on, which may differ from the pushed page when
		// scrolling is not allowed.
		this.updatePageBarProgress(getCurrentPageNumber());

		if (scrollLiveSlidesAllowed) {
			this.displayPage(pageNumber);
		}
	}

	protected int getCurrentPageNumber() {
		// The displayed child index is the zero-based page number.
		return this.mViewHolder.mDocView.getDisplayedViewIndex();
	}

	private int normalizePageNumber(int pageNumber) {
		// Clamps into 0 to the last page: with 12 pages, -2 becomes 0, 20 becomes 11 and 5 stays
		// 5.
		int lastPageNumber = mCore.countPages() - 1;

		return (pageNumber <= lastPageNumber) ? ((pageNumber >= 0) ? pageNumber : 0) : lastPageNumber;
	}

	public void displayPage(int pageNumber) {
		this.mViewHolder.mDocView.setDisplayedViewIndex(pageNumber);
	}

	private void setLinkHighlight(boolean highlight) {
		// Links turn on only if requested and the nav document enables them, so
		// setLinkHighlight(true) can still disable them.
		mLinkHighlight = highlight && getNavDoc().isDocumentLinksEnabled();
		mViewHolder.mDocView.setLinksEnabled(mLinkHighlight);
	}

	protected void toggleReflow() {
		// Switches between the reflow and page adapters, tells the user, and disables the tools
		// that need a page view while reflow is on.
		mReflow = !mReflow;
		String toggle = mReflow ? getFragment().getString(R.string.entering_reflow_mode) : getFragment().getString(R.string.leaving_reflow_mode);
		displayShortToast(toggle);
		setButtonPressed(this.mViewHolder.mReflowButton, mReflow);
		mViewHolder.mDocView.setAdapter(mReflow ? new PrireRoMuPDFReflowAdapter(getFragment().getActivity(), mCore) : new PrireRoMuPDFPageAdapter(getFragment().getActivity(), mCore));

		// A newly created adapter has no live-slides cap, so the cap is applied again.
		if (getNavDoc().isLiveSlidesEnabled()) {
			RestrictedPagesCountAdapter pageAdapter = (RestrictedPagesCountAdapter) this.mViewHolder.mDocView.getAdapter();
			pageAdapter.setMaxVisiblePagesCount(getVisiblePageCount());
		}

        setButtonEnabled(mViewHolder.mSelectAndCopyTextButton, !mReflow);
        setButtonEnabled(mViewHolder.mSearchButton, !mReflow);
        setButtonEnabled(mViewHolder.mAnnotateButton, !mReflow);
		setButtonEnabled(mViewHolder.mHighlightAnnotateButton, !mReflow);

        setLinkHighlight(!mReflow);

        // Entering reflow closes an open search bar, which also clears the search result.
        if (mReflow && isSearchBarVisible()) {
            searchModeOff();
        }

		mViewHolder.mDocView.refresh(mReflow);
	}

	protected void toggleSelectAndCopy() {
		// Turning the mode off copies the current selection to the clipboard.
		setSelectAndCopy(!mSelecting);
	}

	/**
	 * On entry, switches the reader to Selecting; on exit, copies the displayed page's selection,
	 * reports success or "no text selected", and returns to Viewing. In reflow there is no page
	 * view, so the exit branch does nothing.
	 */
	private void setSelectAndCopy(boolean newSelectingState) {
		mSelecting = newSelectingState;
		setButtonPressed(mViewHolder.mSelectAndCopyTextButton, mSelecting);
		// The reflow, voting and Q&A buttons are disabled while selecting.
		setButtonEnabled(mViewHolder.mReflowButton, !mSelecting);
		setLinkHighlight(!mSelecting);

		setButtonEnabled(mViewHolder.mVotingButton, !mSelecting);
		setButtonEnabled(mViewHolder.mQnAButton, !mSelecting);

		if (mSelecting) {
			mViewHolder.mDocView.setMode(MuPDFReaderView.Mode.Selecting);
			displayShortToast(getFragment().getString(R.string.select_text));
		} else {
			MuPDFView pageView = mViewHolder.mDocView.getDisplayedPrireroView();
			if (pageView != null) {
				boolean success = pageView.copySelection();
				displayShortToast(
						success ? getFragment().getString(R.string.copied_to_clipboard) : getFragment().getString(R.string.no_text_selected)
				);
				mViewHolder.mDocView.setMode(MuPDFReaderView.Mode.Viewing);
			}
		}
	}

	protected void toggleSearch() {
		// Holds the target state: true when the bar is hidden now and is about to be shown.
		boolean searchBarVisibiltiyChange = !isSearchBarVisible();
		setButtonPressed(this.mViewHolder.mSearchButton, searchBarVisibiltiyChange);
		// Annotating and link taps are disabled while the search bar is open.
		setButtonEnabled(this.mViewHolder.mAnnotateButton, !searchBarVisibiltiyChange);

		//Desactivar o activar los link del PDF
        setLinkHighlight(!searchBarVisibiltiyChange);

		if (searchBarVisibiltiyChange) {
			searchModeOn();
		} else {
			searchModeOff();
		}
	}

	private void searchModeOn() {
		showSearchBar();
		// Shows the keyboard on the search field so the user can type at once.
		DeviceHelper.showKeyboard(getFragment().getActivity(), mViewHolder.mSearchText);
	}

	private void searchModeOff() {
		// Dropping the global result and refreshing removes the search highlights from the page.
		SearchTaskResult.set(null);
		// Make the ReaderView act on the change to SearchTaskResult
		mViewHolder.mDocView.refresh(mReflow);
		hideSearchBar();
		hideKeyboard();
	}

	/*
	ANOTACIONES
     */
	private void toggleHighlightAnnotating() {
		boolean newHighlightAnnotatingState = !mHighlightAnnotating;
		// Highlight mode uses the Selecting reader mode so a drag selects text; onUpEvent ends the
		// mode after one selection.
		setHighlightAnnotating(newHighlightAnnotatingState);
		displayHighlightAnnotatingHint(newHighlightAnnotatingState);
	}

	private void setHighlightAnnotating(boolean newHighlightAnnotatingState) {
		mHighlightAnnotating = newHighlightAnnotatingState;
		// Selecting lets a drag mark text; Viewing restores normal scrolling and taps.
		if (mHighlightAnnotating) {
			mViewHolder.mDocView.setMode(MuPDFReaderView.Mode.Selecting);
		} else {
			mViewHolder.mDocView.setMode(MuPDFReaderView.Mode.Viewing);
		}
		setButtonPressed(mViewHolder.mHighlightAnnotateButton, mHighlightAnnotating);
		// Every other tool button is disabled while highlighting.
		setButtonEnabled(mViewHolder.mSelectAndCopyTextButton, !mHighlightAnnotating);

		setButtonEnabled(mViewHolder.mReflowButton, !mHighlightAnnotating);
		setButtonEnabled(mViewHolder.mSearchButton, !mHighlightAnnotating);
		setButtonEnabled(mViewHolder.mAnnotateButton, !mHighlightAnnotating);
		setButtonEnabled(mViewHolder.mVotingButton, !mHighlightAnnotating);
		setButtonEnabled(mViewHolder.mQnAButton, !mHighlightAnnotating);
	}

	private void displayHighlightAnnotatingHint(boolean newAnnotatingState) {
		if (newAnnotatingState) {
			displayShortToast(getFragment().getString(R.string.select_text));
		} else {
			displayShortToast(translate("finish_annotating"));
		}
	}

	private void toggleAnnotating() {
		// Holds the target state, the opposite of the current one.
		boolean newAnnotationState = !mAnnotating;
		setAnnotating(newAnnotationState);
		displayAnnotatingHint(newAnnotationState);
	}

	private void setAnnotating(boolean annotating) {
		// Leaving select-and-copy first means its pending selection is copied before annotating
		// starts.
		mAnnotating = annotating;
		setButtonPressed(this.mViewHolder.mAnnotateButton, mAnnotating);
		setLinkHighlight(!mAnnotating);
		if (mSelecting)
			setSelectAndCopy(false);
		setButtonEnabled(this.mViewHolder.mSelectAndCopyTextButton, !mAnnotating);

		setButtonEnabled(this.mViewHolder.mReflowButton, !mAnnotating);
		setButtonEnabled(this.mViewHolder.mSearchButton, !mAnnotating);
		setButtonEnabled(this.mViewHolder.mHighlightAnnotateButton, !mAnnotating);

		setButtonEnabled(this.mViewHolder.mVotingButton, !mAnnotating);
		setButtonEnabled(this.mViewHolder.mQnAButton, !mAnnotating);
	}

	private void displayAnnotatingHint(boolean newAnnotatingState) {
		if (newAnnotatingState) {
			displayToast(translate("tap_to_annotate"));
		} else {
			displayShortToast(translate("finish_annotating"));
		}
	}

	private void setPageSliderLastPage(int lastPageNumber) {
		// The slider maximum is a zero-based index, so callers pass the visible page count minus
		// one.
		mViewHolder.mPageSlider.setMax(lastPageNumber);
	}

    /*
    BUTTONS
     */

	protected void setButtonEnabled(ImageView button, boolean enabled) {
		// Enabled buttons are tinted white and disabled ones gray; because setButtonPressed also
		// sets the tint, whichever of the two runs last decides the colour.
		button.setColorFilter(enabled ? Color.WHITE : Color.GRAY);
		button.setEnabled(enabled);
	}

	protected void setButtonPressed(ImageView button, boolean pressed) {
		// Changes only the tint, dark gray when pressed and white when not; the enabled state is
		// untouched.
		button.setColorFilter(pressed ? Color.DKGRAY : Color.WHITE);
	}

	protected void setButtonEnabled(TextView textButton, boolean enabled) {
		// The same white and gray scheme for text buttons, through the text colour.
		textButton.setTextColor(enabled ? Color.WHITE : Color.GRAY);
		textButton.setEnabled(enabled);
	}

	protected void setButtonPressed(TextView textButton, boolean pressed) {
		textButton.setTextColor(pressed ? Color.DKGRAY : Color.WHITE);
	}

	protected void search(int direction) {
		// The direction is 1 for forward and -1 for backward; with no stored result, lastFoundPage
		// is -1.
		hideKeyboard();
		int currentPage = getCurrentPageNumber();
		SearchTaskResult result = SearchTaskResult.get();
		int lastFoundPage = result != null ? result.pageNumber : -1;
		// Results arrive through onTextFound, set in setupViews.
		mSearchTask.go(mViewHolder.mSearchText.getText().toString(), direction, currentPage, lastFoundPage);
	}

	private void togglePagesBar() {
		if (!isPagesBarVisible()) {
			showPagesBar();
		} else {
			hidePagesBar();
		}
	}

	private void showPagesBar() {
		// Does nothing when the page bar is disabled. The slider slides up from its own height to
		// its place over 200 ms.
		if (getNavDoc().isPageBarEnabled()) {
			int currentPage = getCurrentPageNumber();
			// Syncs the label and slider to the current page before the bar appears.
			updatePageBarProgress(currentPage);
            Animation anim = new TranslateAnimation(0, 0, this.mViewHolder.mPageSlider.getHeight(), 0);
			anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
			    public void onAnimationStart(Animation animation) {
				    // The slider becomes visible as the animation starts, but the label only when
				    // it ends, so isPagesBarVisible stays false during the animation.
				    mViewHolder.mPageSlider.setVisibility(View.VISIBLE);
			    }

			    public void onAnimationRepeat(Animation animation) {
			    }

			    public void onAnimationEnd(Animation animation) {
				    mViewHolder.mPageNumberView.setVisibility(View.VISIBLE);
			    }
			});

            this.mViewHolder.mPageSlider.startAnimation(anim);
        }
	}

	private void updatePageBarProgress(int pageNumber) {
		updatePageNumView(pageNumber);
        updatePageSliderProgress(pageNumber);
	}

	public boolean scrollLiveSlidesAllowed(int newPageNumber) {
		// Refuses while any interaction mode is on. Otherwise scrolls when the new page is before
		// the current one, or when the user is on the last pushed page: on page 3 with last pushed
		// 3, a push to 5 scrolls; on page 2 with last pushed 3, it does not.
		boolean scrollLiveSlidesAllowed = true;

		if (this.isUserInteractingWithDocument()) {
			scrollLiveSlidesAllowed = false;
		} else { // No user interaction
			if (newPageNumber < this.getCurrentPageNumber() ||
                    this.getCurrentPageNumber() == this.mLastRequestedLivePageNumber) {
                scrollLiveSlidesAllowed = true;
			} else {
                scrollLiveSlidesAllowed = false;
			}
		}

		return scrollLiveSlidesAllowed;
	}

	public boolean isUserInteractingWithDocument() {
		// True while highlighting, reflowing, selecting or annotating.
		return this.mHighlightAnnotating || this.mReflow || this.mSelecting || this.mAnnotating;
	}

	private void hidePagesBar() {
		// The slider slides down by its own height over 200 ms.
		Animation anim = new TranslateAnimation(0, 0, 0, this.mViewHolder.mPageSlider.getHeight());
		anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // Hiding the label at the start makes isPagesBarVisible false at once, so a
                // repeated tap during the animation shows the bar again instead of hiding it
                // twice.
                mViewHolder.mPageNumberView.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mViewHolder.mPageSlider.setVisibility(View.INVISIBLE);
            }
        });

		this.mViewHolder.mPageSlider.startAnimation(anim);
	}

	protected void updatePageNumView(int pageNumber) {
		// The page index is zero-based and the label one-based: index 0 of 8 visible pages shows
		// "1 / 8".
		if (this.mCore != null) {
			this.mViewHolder.mPageNumberView.setText(
                    pageNumber + 1 + mPageProgressDelimiter + getVisiblePageCount()
            );
		}
	}

	protected void updatePageSliderProgress(int pageNumber) {
		mViewHolder.mPageSlider.setProgress(pageNumber);
	}

	private void showSearchBar() {
		// The bar slides down from above its own height into place over 200 ms and is made visible
		// as the animation starts.
		Animation anim = new TranslateAnimation(0, 0, -this.mViewHolder.mTopSearchBar.getHeight(), 0);
		anim.setDuration(200);

        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                mViewHolder.mTopSearchBar.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

		this.mViewHolder.mTopSearchBar.startAnimation(anim);
	}

	private void hideSearchBar() {
		// The bar slides up out of view and becomes invisible only when the animation ends.
		Animation anim = new TranslateAnimation(0, 0, 0, -this.mViewHolder.mTopSearchBar.getHeight());
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mViewHolder.mTopSearchBar.setVisibility(View.INVISIBLE);
            }
        });

		this.mViewHolder.mTopSearchBar.startAnimation(anim);
	}

	/**
	 * Implemented by the fragment and called after each annotation change made in this view.
	 */
	public interface AnnotationsChangedListener {
		public void onAnnotationsChanged();
	}

	/**
	 * Used only for the initial load, so the annotate button appears only after the stored notes
	 * have been painted.
	 */
	class TextAnnotationInitialLoader extends TextAnnotationLoader {
		@Override
		protected void onSuccess(Void result) {
			super.onSuccess(result);
			if (mViewHolder.mAnnotateButton != null)
				mViewHolder.mAnnotateButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds each stored highlight to the core as highlight markup on a worker thread, skipping ones
	 * without selection points; on success it shows the highlight button and refreshes the view.
	 */
	class HighlightAnnotationLoader extends AsyncTask<HighlightAnnotation, Void, Void> {
		@Override
		protected Void doInBackground(HighlightAnnotation... annotations) {

			for (HighlightAnnotation anno : annotations) {
				// The page height is needed to read the selection points back from the model.
				float pageHeight = mCore.getPageSize(anno.getPage()).y;
				PointF[] selectionPoints = anno.getSelectionPoints(pageHeight);

				if (selectionPoints.length == 0) {
					continue;
				}


				mCore.addMarkupAnnotation(
						anno.getPage(),
						selectionPoints,
						Annotation.Type.HIGHLIGHT
				);
			}

			return null;
		}

		@Override
		protected void onSuccess(Void result) {
			if (mViewHolder.mHighlightAnnotateButton != null) {
				mViewHolder.mHighlightAnnotateButton.setVisibility(View.VISIBLE);
				mViewHolder.mDocView.refresh(mReflow);
			}
		}
	}

	/**
	 * Draws each note's marker into the core as an ink path from getAnnotationDrawingPath on a
	 * worker thread, then refreshes the view. It is also run with a single note from onOkButton.
	 */
	class TextAnnotationLoader extends AsyncTask<TextAnnotation, Void, Void> {
		@Override
		protected Void doInBackground(TextAnnotation... annotations) {
			for (TextAnnotation annotation : annotations) {
				mCore.addInkAnnotation(annotation.getPage(), getAnnotationDrawingPath(annotation));
			}
			return null;
		}

		@Override
		protected void onSuccess(Void result) {
			if (mViewHolder.mDocView != null)
				mViewHolder.mDocView.refresh(mReflow);
		}
	}

	/** * An implementation of a {@link android.support.v7.view.ActionMode.Callback} intended for managing annotation deletion.
	 */
	private class DeleteHighlightAnnotationCABCallback implements ActionMode.Callback {

		protected final HighlightAnnotation mSelectedAnnotation;
		/**
		 * The page view is captured when the bar opens, so the delete acts on the page shown at
		 * that moment.
		 */
		protected final MuPDFView mPageView;

		private DeleteHighlightAnnotationCABCallback(HighlightAnnotation selectedAnnotation) {
			this.mSelectedAnnotation = selectedAnnotation;
			this.mPageView = mViewHolder.mDocView.getDisplayedPrireroView();
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// The normal action bar is hidden while the contextual bar shows, and
			// onDestroyActionMode shows it again.
			getFragment().getActionBar().hide();
			mode.getMenuInflater().inflate(R.menu.annotation_context_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed after creation.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled;
			int itemId = item.getItemId();

			switch (itemId) {
				//If the delete button is clicked, we delete the annotation and finish the ActionMode
				case R.id.menu_share:
					// Removes the highlight from the model and from the page, reports the change,
					// then finishes the mode, which leads to onDestroyActionMode.
					mHighlightAnnotations.remove(mSelectedAnnotation);
					mPageView.deleteSelectedAnnotation();
					mAnnotationsListener.onAnnotationsChanged();
					mode.finish();
					handled = true;
					break;

				default:
					handled = false;
			}

			return handled;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mPageView.deselectAnnotation();
			// Cleared so onHit does not try to finish a bar that is already gone.
			mHighlightActionMode = null;
			getFragment().getActionBar().show();
		}
	}

	// Drawing path of the text annotation marker
	private PointF[][] getAnnotationDrawingPath(TextAnnotation annotation) {
		// Builds three strokes around the note point: a 60-unit-wide box from y-60 to y-15 with a
		// point reaching down to (x, y), and two 36-unit lines inside at y-45 and y-30. For x =
		// 100, y = 200, the box spans 70 to 130 and 140 to 185, and the lines sit at 155 and 170.
		float pageHeight = mCore.getPageSize(annotation.getPage()).y;

		Float annX = annotation.getX();
		Float annY = annotation.getY(pageHeight);

		// Marker outline
		ArrayList<PointF> boundary = new ArrayList<PointF>();
		boundary.add(new PointF(annX, annY));
		boundary.add(new PointF(annX - 7.5f, annY - 15));
		boundary.add(new PointF(annX - 30, annY - 15));
		boundary.add(new PointF(annX - 30, annY - 60));
		boundary.add(new PointF(annX + 30, annY - 60));
		boundary.add(new PointF(annX + 30, annY - 15));
		boundary.add(new PointF(annX + 7.5f, annY - 15));
		boundary.add(new PointF(annX, annY));

		ArrayList<ArrayList<PointF>> drawing = new ArrayList<ArrayList<PointF>>();
		drawing.add(boundary);

		ArrayList<PointF> bottomLine = new ArrayList<PointF>();
		bottomLine.add(new PointF(annX - 18, annY - 30));
		bottomLine.add(new PointF(annX + 18, annY - 30));
		drawing.add(bottomLine);

		ArrayList<PointF> topLine = new ArrayList<PointF>();
		topLine.add(new PointF(annX - 18, annY - 45));
		topLine.add(new PointF(annX + 18, annY - 45));
		drawing.add(topLine);

		// Converts the stroke lists into the array of point arrays passed to addInkAnnotation, one
		// row per stroke: three here.
		PointF[][] path = new PointF[drawing.size()][];
		for (int i = 0; i < drawing.size(); i++) {
			ArrayList<PointF> arc = drawing.get(i);
			path[i] = arc.toArray(new PointF[arc.size()]);
		}
		return path;
	}

	private TextAnnotation matchTextAnnotation(Annotation screenAnnotation, int displayingPage) {
		// Returns the first note on the displayed page whose point lies inside the tapped
		// annotation's area, or null if none matches.
		TextAnnotation pdfAnnotation = null;
		for (TextAnnotation dbAnnotation : mTextAnnotations) {
			if (displayingPage != dbAnnotation.getPage()) {
				continue;
			}
			float pageHeight = mCore.getPageSize(dbAnnotation.getPage()).y;
			if (screenAnnotation.contains(dbAnnotation.getX(), dbAnnotation.getY(pageHeight))) {
				pdfAnnotation = dbAnnotation;
				break;
			}
		}
		return pdfAnnotation;
	}

	private HighlightAnnotation matchHighlightAnnotation(Annotation selection, int displayingPage) {
		// Returns the first highlight on the displayed page with any selection point inside the
		// tapped area, or null when none matches.
		for (HighlightAnnotation annotation : mHighlightAnnotations) {
			if (displayingPage != annotation.getPage()) {
				continue;
			}

			float pageHeight = mCore.getPageSize(annotation.getPage()).y;

			PointF[] annotationPoints = annotation.getSelectionPoints(pageHeight);
			for (PointF annotationPoint : annotationPoints) {
				if (selection.contains(annotationPoint.x, annotationPoint.y)) {
					return annotation;
				}
			}
		}

		return null;
	}
}
