package de.ixlavan.sophia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixlavan.sophia.BasePresentationActivity;
import de.ixlavan.sophia.GuidingPresentationActivity;
import de.ixlavan.sophia.R;
import de.ixlavan.sophia.SOPHiADocumentActivity;
import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.model.ModelProxy;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOGuidingPresentation;
import de.ixlavan.sophia.presentation.PresentationInfo;
import de.ixlavan.sophia.presentation.PresentationState;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.widget.SegmentedButton;

/**
 * The TourFragment is used as a simple tour preview page with a start and a help
 * button. The fragment requires that it is added to an activity which implements the
 * {@link TourListener} interface.
 * <p>
 * The tour to show is passed as the {@link #TOUR_ID} argument.
 */
public class TourFragment extends BaseDocumentFragment {
  
  /**
   * Implemented by the host activity; told when a tour begins, either directly or after its intro
   * presentation ended without being canceled.
   */
  public static interface TourListener
  {
    public void onTourStarted(DocumentIdentifier identifier, SACOContainer tourContainer);
  }
  
  /**
   * Request codes tell the two presentations apart in onActivityResult; only the intro result is
   * acted on, the help result is ignored.
   */
  private static final int REQUEST_DISPLAY_CONTAINER_INTRO = 1;
  private static final int REQUEST_DISPLAY_HELP = 0;
  /** Argument key for the id of the tour container to show. */
  public static final String TOUR_ID = "TourFragment.tourId";
  
  /** The view used by this fragment */
  private View view;
  /** The tour listener attached to this fragment  */
  private TourListener tourListener;
  /** The container representing the tour of this fragment */
  private SACOContainer tourContainer; 

  /**
   * Attaches the fragment to the activity and since this type of fragment is only allowed to
   * be added to activities implementing the {@link TourListener} we can safely cast
   * here.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    checkActivityInterface(activity, TourListener.class);
    this.tourListener = (TourListener) activity;
  }

  /**
   * Inflates the view and prepares and simple view for the UI. The view is immediately setup if
   * the {@link ContentService} is already available. Otherwise this is done as soon as the
   * service becomes available ({@link #onServiceConnected(ContentService)}).
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent; the returned view is attached by the caller.
    this.view = inflater.inflate(R.layout.startup_view, null);
    if (isContentServiceAvailable())
      setupView(getContentService());
    return this.view;
  }
  
  /** 
   * Called on a service connect event. This method resolves the container to show and then
   * sets up the view with data from the container if the view is already available.
   */
  @Override
  public void onServiceConnected(ContentService service) {
    super.onServiceConnected(service);
    // The tour container is resolved here rather than in setupView, so setupView depends on
    // onServiceConnected having run first; if no container has this id, tourContainer is null and
    // setupView fails.
    int tourId = getArguments().getInt(TOUR_ID);
    Document doc = service.getDocument(getDocumentIdentifier());
    this.tourContainer = doc.findFirst(SACOContainer.class, ModelProxy.ATTR_ID, tourId);
    // If the view is not created yet, onCreateView performs the setup instead.
    if (this.view != null)
      setupView(service);
  }  
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.view = null;
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    this.tourListener = null;
    // Released together with the listener, since both are only used while the fragment is alive.
    this.tourContainer = null;
  }
  
  private void setupView(ContentService service) {
    
    if (!hasCustomTitle())
      getActivity().setTitle(this.tourContainer.getDisplayName());
    
    SegmentedButton button = (SegmentedButton) this.view.findViewById(R.id.start_button);
    button.setText(getString("start.button.start.title"));
    button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onStartPressed();
      }
    });
    button = (SegmentedButton) this.view.findViewById(R.id.help_button);
    button.setText(getString("start.button.help.title"));
    // Without a help presentation the button stays in the layout but is hidden and gets no click
    // listener, keeping the start button's position unchanged.
    if (this.tourContainer.getLanguage().getHelpPresentation() == null)
      button.setVisibility(View.INVISIBLE);
    else
      button.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          displayHelpPresentation();
        }
      });
  }
  
  /**
   * A canceled intro keeps the user on this page; any other end state starts the tour. The help
   * request falls through without action.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Assumes the result intent always carries the presentation info bundle; a null data would
    // fail here.
    Bundle bundle = data.getBundleExtra(BasePresentationActivity.PRESENTATION_INFO);
    PresentationInfo info = PresentationInfo.fromBundle(bundle);
    PresentationState state = info.state;
    
    switch (requestCode) {
    case REQUEST_DISPLAY_CONTAINER_INTRO:
      if (state != PresentationState.CANCELED)
        this.tourListener.onTourStarted(getDocumentIdentifier(), this.tourContainer);
      break;
    }

  }

  private void displayHelpPresentation() {

    startActivityForResult(
        new Intent(getActivity(), GuidingPresentationActivity.class)
          .putExtra(SOPHiADocumentActivity.DOCUMENT_IDENTIFIER, getDocumentIdentifier().getBundle())
          .putExtra(SOPHiADocumentActivity.DOCUMENT_LANGUAGE, this.tourContainer.getLanguage().getLangCode())
          .putExtra(BasePresentationActivity.PRESENTATION_INFO, 
              new PresentationInfo(this.tourContainer.getLanguage().getHelpPresentation()).getBundle())
          , REQUEST_DISPLAY_HELP);
  }
  
  /**
   * Called when the start button was pressed. Shows the intro presentation of the tour if
   * there is one, otherwise the tour is started directly.
   */
  private void onStartPressed() {
    // Tours without an intro presentation are started immediately, without the activity round
    // trip.
    SACOGuidingPresentation presentation = this.tourContainer.getIntroPresentation();
    if (presentation != null) {
      startActivityForResult(
          new Intent(getActivity(), GuidingPresentationActivity.class)
            .putExtra(SOPHiADocumentActivity.DOCUMENT_IDENTIFIER, getDocumentIdentifier().getBundle())
            .putExtra(SOPHiADocumentActivity.DOCUMENT_LANGUAGE, this.tourContainer.getLanguage().getLangCode())
            .putExtra(BasePresentationActivity.PRESENTATION_INFO, new PresentationInfo(presentation).getBundle())
            , REQUEST_DISPLAY_CONTAINER_INTRO);
    } else
      this.tourListener.onTourStarted(getDocumentIdentifier(), this.tourContainer);
  }
  


}
