/*
 * Lists one exhibit's presentations, optionally under an image banner, and routes a tapped
 * presentation to its display. The exhibit id comes from the EXHIBIT_ID argument. setupView loads
 * the exhibit from the service's document either during onCreateView, when the service is already
 * bound, or in onServiceConnected afterwards. Ordering, hiding of the first presentation, row
 * template, minimum rows, banner image and banner texts all come from the exhibit through
 * ModelUtil.
 */
package de.ixlavan.sophia.fragment;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.model.ModelProxy;
import de.ixlavan.sophia.model.SACOAStandardImage;
import de.ixlavan.sophia.model.SACOAsset;
import de.ixlavan.sophia.model.SACOExhibit;
import de.ixlavan.sophia.model.SACOStandardPresentation;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.util.ColorPair;
import de.ixlavan.sophia.util.ModelUtil;
import de.ixlavan.sophia.util.RoutingUtils;
import de.ixlavan.sophia.widget.ListView;
import de.ixlavan.sophia.widget.adapter.EntityAdapter;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ExhibitFragment extends BaseDocumentFragment
{
	/**
	 * Argument key for the exhibit id; it is read with getInt, so an absent key yields 0.
	 */
	public static final String EXHIBIT_ID = "ExhibitFragment.exhibitId";

	private ListView<SACOStandardPresentation> listView;

	//------------------------------------------------------------------------

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The click listener is installed before any data arrives, so it works whichever path
		// later fills the list.
		this.listView = new ListView<SACOStandardPresentation>(this.getActivity());

		this.listView.setOnItemClickListener (new ListView.OnItemClickListener<SACOStandardPresentation>()
		{
			@Override
			public void onItemClick (SACOStandardPresentation item)
			{
				RoutingUtils.displayPresentation (ExhibitFragment.this.getActivity(),
				                                  ExhibitFragment.this.getDocumentIdentifier(),
				                                  item);
			}
		});

		if (this.isContentServiceAvailable())
			this.setupView (this.getContentService());

		return this.listView;
	}

	//------------------------------------------------------------------------

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// A null list makes onServiceConnected skip setup until onCreateView runs again.
		this.listView = null;
	}

	//------------------------------------------------------------------------

	@Override
	public void onServiceConnected (ContentService service)
	{
		super.onServiceConnected (service);
		if (this.listView != null)
			this.setupView (service);
	}

	//------------------------------------------------------------------------

	private void setupView (ContentService service)
	{
		int exhibitId = this.getArguments().getInt (ExhibitFragment.EXHIBIT_ID);
		Document document = service.getDocument (this.getDocumentIdentifier());

		// Looks up the exhibit whose id attribute equals the argument value.
		SACOExhibit exhibit = document.findFirst (SACOExhibit.class, ModelProxy.ATTR_ID, exhibitId);

		Activity activity = this.getActivity();
		activity.setTitle (exhibit.getDisplayName());

		// Create list items for the ListView.

		List<SACOStandardPresentation> presentations = new LinkedList<SACOStandardPresentation> (exhibit.getPresentations());
		// The presentations were copied into a new LinkedList, so sorting and removal here leave
		// the exhibit's own collection alone.
		Collections.sort (presentations, ModelUtil.DEFAULT_ENTITY_COMPARATOR);

		// When the exhibit auto-starts its first presentation and is configured to hide it, the
		// first entry after sorting is dropped. For example, sorted [A, B, C] is shown as [B, C].
		if (exhibit.getAutoStartFirstPresentation() && ModelUtil.getHideFirstPresentation (exhibit))
			presentations.remove (0);

		EntityAdapter<SACOStandardPresentation> adapter = new EntityAdapter <SACOStandardPresentation> (activity, presentations);
		adapter.setListItemTemplate (ModelUtil.getListItemTemplate (exhibit));

		// Obtain some extra information about the exhibit.

		int minimumListRows = ModelUtil.getMinimumListRows (exhibit, 2);
		String bannerImageIdentifier = ModelUtil.getBannerImageIdentifier (exhibit);

		SACOAStandardImage bannerImage;
		// Without a banner identifier the exhibit's own image is used. Otherwise the image asset
		// with that identifier is searched in the exhibit's document.
		if (bannerImageIdentifier == null)
			bannerImage = exhibit.getImage();
		else
			bannerImage = ((Document) exhibit.getDocument()).findFirst (SACOAStandardImage.class, SACOAsset.ATTR_IDENTIFIER, bannerImageIdentifier);

		if (bannerImage != null)
		{
			// The image file path is resolved by the document that owns the banner image.
			Document document2 = (Document) bannerImage.getDocument();
			File bannerImageFile = document2.getPath (bannerImage);
			this.listView.setImageBanner (BitmapFactory.decodeFile (bannerImageFile.getAbsolutePath()));
			ColorPair textColors = ModelUtil.getTextColors (exhibit);
			this.listView.setBannerTitleColors (textColors.first, textColors.second);

			// The title falls back from the long display name to the display name, and the details
			// fall back from the artist name to the short description. Either one stays unset when
			// both of its sources are null.
			String title = ModelUtil.getLongDisplayName (exhibit);
			if (title == null)
				title = exhibit.getDisplayName();
			if (title != null)
				this.listView.setBannerTitle (title);

			String details = ModelUtil.getArtistName (exhibit);
			if (details == null)
				details = exhibit.getShortDescriptionText();
			if (details != null)
				this.listView.setBannerDetails (details);
		}

		// Configure the ListView.

		this.listView.setMinimumVisibleRows (minimumListRows);
		// The adapter is set last, after the banner and row count are configured.
		this.listView.setAdapter (adapter);
	}
}
