/*
 * Lets the user pick one of the current document's languages and reports the choice to the hosting
 * activity through LanguageSelectionListener. setupViewData fills the list either during
 * onCreateView or on service connection. With no languages the activity is finished; with exactly
 * one, that language is reported before finishing; otherwise a sorted list with an optional banner
 * is shown. In museum mode, classic rows get an info decoration that opens the language's imprint.
 * A double tap on the banner then opens admin authentication.
 */
package de.ixlavan.sophia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixlavan.sophia.AdminAuthenticationActivity;
import de.ixlavan.sophia.ImprintActivity;
import de.ixlavan.sophia.R;
import de.ixlavan.sophia.SOPHiADocumentActivity;
import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.model.SACOAStandardImage;
import de.ixlavan.sophia.model.SACOAsset;
import de.ixlavan.sophia.model.SACOLanguage;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.util.ModelUtil;
import de.ixlavan.sophia.widget.DoubleTapListener;
import de.ixlavan.sophia.widget.ListItemStyle;
import de.ixlavan.sophia.widget.ListView;
import de.ixlavan.sophia.widget.adapter.LanguageAdapter;
import de.ixlavan.sophia.widget.adapter.StyledListAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LanguageSelectionFragment extends BaseDocumentFragment
{
	public interface LanguageSelectionListener
	{
		public void onLanguageSelected (Document document, SACOLanguage language);
	}

	//------------------------------------------------------------------------

	private ListView<SACOLanguage> list;
	/**
	 * Set in onAttach and cleared in onDestroy; each list tap and the single-language shortcut
	 * call it.
	 */
	private LanguageSelectionListener selectionListener;

	//------------------------------------------------------------------------

	@Override
	public void onAttach (Activity activity)
	{
		super.onAttach (activity);
		this.checkActivityInterface (activity, LanguageSelectionListener.class);
		// The cast relies on the hosting activity implementing LanguageSelectionListener.
		this.selectionListener = (LanguageSelectionListener) activity;
	}

	//------------------------------------------------------------------------

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Activity activity = this.getActivity();
		this.list = new ListView<SACOLanguage> (activity);
		// The list shows at least two rows.
		this.list.setMinimumVisibleRows (2);

		if (this.isContentServiceAvailable())
			this.setupViewData (this.getContentService());

		return this.list;
	}

	//------------------------------------------------------------------------

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// A null list makes onServiceConnected skip setup while no view exists.
		this.list = null;
	}

	//------------------------------------------------------------------------

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		this.selectionListener = null;
	}

	//------------------------------------------------------------------------

	@Override
	public void onServiceConnected (ContentService service)
	{
		super.onServiceConnected (service);
		if (this.list != null)
			this.setupViewData (service);
	}

	//------------------------------------------------------------------------

	private void setupViewData (ContentService service)
	{
		final Activity activity = this.getActivity();
		final Document currentDoc = service.getDocument (this.getDocumentIdentifier());
		List<SACOLanguage> languages = currentDoc.getLanguages();

		// With no languages the activity finishes without calling the listener.
		if (languages.isEmpty())
		{
			activity.finish();
		}
		else if (languages.size() == 1)
		{
			// The listener is called before finish, so the activity can act on the only language.
			this.selectionListener.onLanguageSelected (currentDoc, languages.get (0));
			activity.finish();
		}
		else
		{
			// After sorting, the first language under LANGUAGE_COMPARATOR supplies the UI strings
			// and banner id for the whole list.
			Collections.sort (languages, ModelUtil.LANGUAGE_COMPARATOR);

			// Obtain strings for the list items.

			Map<String, String> uiStrings = ModelUtil.getUIStrings (languages.get (0));

			// Display information such as a 'More Info' decoration in museum mode.

			StyledListAdapter.ListItemTemplate listItemTemplate = ModelUtil.createListItemTemplate (uiStrings);
			LanguageAdapter adapter = new LanguageAdapter (activity, languages);
			// The info decoration is added only in museum mode and only for the CLASSIC list
			// style.
			if (AppState.inMuseumMode (activity) && (listItemTemplate.style == ListItemStyle.CLASSIC))
			{
				listItemTemplate.enableDecoration = true;
				listItemTemplate.decorationResourceID = R.drawable.list_item_decoration_info;

				adapter.setDecorationClickListener (new View.OnClickListener()
				{
					@Override
					public void onClick (View clickedView)
					{
						// The clicked decoration's tag is read as the language code of its row.
						String languageCode = (String) clickedView.getTag();
						LanguageSelectionFragment.this.displayLanguageImprint (languageCode);
					}
				});
			}
			adapter.setListItemTemplate (listItemTemplate);

			// Set up the banner and the actual list view.

			this.list.setAdapter (adapter);
			this.list.setOnItemClickListener (new ListView.OnItemClickListener<SACOLanguage>()
			{
				@Override
				public void onItemClick (SACOLanguage item)
				{
					LanguageSelectionFragment.this.selectionListener.onLanguageSelected (currentDoc, item);
				}
			});

			// The banner asset id comes from the first language's UI strings;
			// "languageSelectionBanner" is used when none is set.
			String bannerIdentifier = uiStrings.get (ModelUtil.ATTR_BANNER_IMAGE_ID);
			if (bannerIdentifier == null)
				bannerIdentifier = "languageSelectionBanner";

			SACOAStandardImage bannerImage = currentDoc.findFirst (SACOAStandardImage.class, SACOAsset.ATTR_IDENTIFIER, bannerIdentifier);
			// Without a matching image there is no banner, and so no double-tap route to admin
			// authentication either.
			if (bannerImage != null)
			{
				this.list.setImageBanner (BitmapFactory.decodeFile (currentDoc.getPath (bannerImage).getAbsolutePath()));

				if (AppState.inMuseumMode (activity))
				{
					this.list.setBannerDoubleTapListener (new DoubleTapListener (activity)
					{
						@Override
						public boolean onDoubleTap()
						{
							LanguageSelectionFragment.this.startActivity (new Intent (activity, AdminAuthenticationActivity.class));
							return true;
						}
					});
				}
			}
		}
	}
	
	//------------------------------------------------------------------------

	void displayLanguageImprint (String languageCode)
	{
		Document currentDocument = this.getContentService().getDocument (this.getDocumentIdentifier());
		// The language stays activated on the document even when it has no imprint.
		currentDocument.activateLanguageByCode (languageCode);

		// Only launch an activity that actually contains something.
		
		if (currentDocument.hasString (ImprintActivity.IMPRINT_KEY))
		{
			// The imprint screen gets the document identifier bundle and the language code.
			this.startActivity (new Intent (this.getActivity(), ImprintActivity.class)
			.putExtra (SOPHiADocumentActivity.DOCUMENT_IDENTIFIER, this.getDocumentIdentifier().getBundle())
			.putExtra (SOPHiADocumentActivity.DOCUMENT_LANGUAGE, languageCode));
		}
	}
}
