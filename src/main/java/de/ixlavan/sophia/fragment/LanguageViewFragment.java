/*
 * Shows a start screen for the document's active language with a start button and a help button,
 * and reports the user's choice to the hosting activity through LanguageViewListener. Setup needs
 * both the inflated view and the ContentService, so whichever of onCreateView and
 * onServiceConnected finds the other already present calls setupView. Start notifies the listener
 * at once. Help opens a guiding presentation, and the listener is also notified when that
 * presentation returns in any state other than canceled.
 */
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
import de.ixlavan.sophia.model.SACOLanguage;
import de.ixlavan.sophia.presentation.PresentationInfo;
import de.ixlavan.sophia.presentation.PresentationState;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.widget.SegmentedButton;

public class LanguageViewFragment extends BaseDocumentFragment {

  public static interface LanguageViewListener
  {
    public void onLanguageViewSelection();
  }
  
  /**
   * Request code that marks the help presentation's result in onActivityResult.
   */
  private static final int REQUEST_DISPLAY_HELP = 0;
  
  /**
   * Set in onCreateView and cleared in onDestroyView, so onServiceConnected can tell whether there
   * is a view to set up yet.
   */
  private View view;
  private LanguageViewListener langViewListener;

  /**
   * Attaches the fragment to the activity and since this type of fragment is only allowed to
   * be added to activities implementing the {@link LanguageViewListener} we can safely cast
   * here.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    checkActivityInterface(activity, LanguageViewListener.class);
    // The cast relies on checkActivityInterface having accepted the activity in the line before.
    this.langViewListener = (LanguageViewListener) activity;
  }

  /**
   * Inflates the view and prepares and simple view for the UI. The view is immediately setup if
   * the {@link ContentService} is already available. Otherwise this is done as soon as the
   * service becomes available ({@link #onServiceConnected(ContentService)}).
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent, because the framework attaches the returned view itself.
    this.view = inflater.inflate(R.layout.startup_view, null);
    if (isContentServiceAvailable())
      setupView(getContentService());
    return this.view;
  }

  @Override
  public void onServiceConnected(ContentService service) {
    super.onServiceConnected(service);
    // If the service connects before the view exists, onCreateView does the setup later instead.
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
    this.langViewListener = null;
  }
  
  private void setupView(ContentService service) {
    Document doc = service.getDocument(getDocumentIdentifier());
    // The activity title follows the active language's display name unless a custom title was set.
    if (!hasCustomTitle())
      getActivity().setTitle(doc.getActiveLanguage().getDisplayName());
    
    SegmentedButton button = (SegmentedButton) this.view.findViewById(R.id.start_button);
    button.setText(getString("start.button.start.title"));
    button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        langViewListener.onLanguageViewSelection();
      }
    });
    button = (SegmentedButton) this.view.findViewById(R.id.help_button);
    button.setText(getString("start.button.help.title"));
    button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        displayHelpPresentation();
      }
    });
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Reads the presentation info that the presentation activity places in the result intent. Its
    // state decides whether the flow continues.
    Bundle bundle = data.getBundleExtra(BasePresentationActivity.PRESENTATION_INFO);
    PresentationInfo info = PresentationInfo.fromBundle(bundle);
    PresentationState state = info.state;
    
    switch (requestCode) {
    case REQUEST_DISPLAY_HELP:
      // Any state other than CANCELED counts as completion, so finishing the help has the same
      // effect as pressing start.
      if (state != PresentationState.CANCELED)
        this.langViewListener.onLanguageViewSelection();
    }

  }

  private void displayHelpPresentation() {

    // The language is looked up again on each click, so the help shown matches whichever language
    // is active at that moment.
    SACOLanguage language = getContentService().getDocument(getDocumentIdentifier()).getActiveLanguage();
    // The intent carries the document identifier, the language code and a PresentationInfo that
    // wraps the help presentation. The result comes back under REQUEST_DISPLAY_HELP.
    startActivityForResult(
        new Intent(getActivity(), GuidingPresentationActivity.class)
          .putExtra(SOPHiADocumentActivity.DOCUMENT_IDENTIFIER, getDocumentIdentifier().getBundle())
          .putExtra(SOPHiADocumentActivity.DOCUMENT_LANGUAGE, language.getLangCode())
          .putExtra(BasePresentationActivity.PRESENTATION_INFO, 
              new PresentationInfo(language.getHelpPresentation()).getBundle())
          , REQUEST_DISPLAY_HELP);
  }

}
