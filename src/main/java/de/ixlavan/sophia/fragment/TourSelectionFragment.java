package de.ixlavan.sophia.fragment;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.model.Filter;
import de.ixlavan.sophia.model.SACOAStandardImage;
import de.ixlavan.sophia.model.SACOAsset;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.util.ModelUtil;
import de.ixlavan.sophia.widget.ListView;
import de.ixlavan.sophia.widget.adapter.EntityAdapter;
import de.ixlavan.sophia.widget.adapter.StyledListAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The TourSelectionFragment is used as a simple document overview and selection object. The
 * fragment displays a list of all available 'top-level' containers of the document.
 * <p>
 * The fragment requires that it is added to an activity which implements the
 * {@link TourSelectionListener} interface.
 */
public class TourSelectionFragment extends BaseDocumentFragment {
  
  /**
   * Implemented by the host activity to open a tour picked from the list.
   */
  public static interface TourSelectionListener
  {
    /**
     * Callback method implemented by all Activities to allow the opening of (child)
     * toursContainers. 
     * @param identifier the identifier of the document this fragment is linked to.
     * @param tourContainer the tour to open.
     */
    public void onTourSelected(DocumentIdentifier identifier, SACOContainer tourContainer);
  }
  
  private TourSelectionListener selectionListener;
  
  private ListView<SACOContainer> list;
  
  /**
   * Attaches the fragment to the activity and since this type of fragment is only allowed to
   * be added to activities implementing the {@link TourSelectionListener} we can safely cast
   * here.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    checkActivityInterface(activity, TourSelectionListener.class);
    this.selectionListener = (TourSelectionListener) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The list is built in code; setting at least two visible rows keeps it from collapsing when
    // there are few tours.
    this.list = new ListView<SACOContainer>(getActivity());
    this.list.setMinimumVisibleRows(2);
    this.list.setOnItemClickListener(new ListView.OnItemClickListener<SACOContainer>() {
      @Override public void onItemClick(SACOContainer item) {
        // Refers to the outer instance explicitly because the listener field is cleared in
        // onDestroy.
        TourSelectionFragment.this.selectionListener.onTourSelected(getDocumentIdentifier(), item);
      }
    });
    // Data is filled in here or in onServiceConnected, whichever runs once both the list and the
    // service exist.
    if (isContentServiceAvailable())
      setupViewData(getContentService());
    
    return this.list;
  }
  
  @Override
  public void onServiceConnected(ContentService service) {
    super.onServiceConnected(service);
    if (this.list != null)
      setupViewData(service);
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.list = null;
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    this.selectionListener = null;
  }
  
  private void setupViewData(ContentService service) {
    Document document = service.getDocument(getDocumentIdentifier());
    // Top-level tours are containers whose parent container id is null.
    List<SACOContainer> topContainer = document.find(SACOContainer.class, new Filter(SACOEntity.REL_PARENT_CONTAINER, null));
    Collections.sort(topContainer, ModelUtil.TOUR_COMPARATOR);
    Map<String, String> uiStrings = document.getUIStrings();
    StyledListAdapter.ListItemTemplate template = ModelUtil.createListItemTemplate(uiStrings);
    Activity activity = getActivity();
    EntityAdapter<SACOContainer> adapter = new EntityAdapter<SACOContainer>(activity, topContainer);
    adapter.setListItemTemplate(template);
    this.list.setAdapter(adapter);
    
    // The document's UI strings may name the banner image; otherwise the default identifier is
    // used.
    String imageIdentifier = uiStrings.get(ModelUtil.ATTR_BANNER_IMAGE_ID);
    if (imageIdentifier == null)
      imageIdentifier = "tourSelectionBanner";
    SACOAStandardImage image = document.findFirst(SACOAStandardImage.class, SACOAsset.ATTR_IDENTIFIER, imageIdentifier);
    // A document without a matching image simply shows no banner.
    if (image != null)
      this.list.setImageBanner(BitmapFactory.decodeFile(document.getPath(image).getAbsolutePath()));
  }
  
}
