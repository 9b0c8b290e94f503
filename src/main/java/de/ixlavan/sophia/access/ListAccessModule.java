/*
 * Shows a container's children as a sorted list with an optional banner image, and asks the access
 * module handler to open a child when its row is tapped. The list is filled by whichever of view
 * creation and service connection comes second.
 */
package de.ixlavan.sophia.access;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.model.SACOAStandardImage;
import de.ixlavan.sophia.model.SACOAsset;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.util.ModelUtil;
import de.ixlavan.sophia.widget.ListView;
import de.ixlavan.sophia.widget.adapter.EntityAdapter;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class ListAccessModule extends AccessModule {
    private ListView<SACOEntity> view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewContainer, Bundle savedInstanceState) {
        view = new ListView<>(getActivity());
        if (isContentServiceAvailable()) {
            initList(getContentService());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }

    @Override
    public void onServiceConnected(ContentService service) {
        super.onServiceConnected(service);
        if (view != null) {
            initList(service);
        }
    }

    /**
     * Sorts the children with the default entity comparator before binding them, and takes the row
     * template and minimum visible rows from the container.
     */
    private void initList(ContentService service) {
        final SACOContainer container = getContainer();
        getActivity().setTitle(container.getDisplayName());
        List<SACOEntity> children = container.getChildren();
        Collections.sort(children, ModelUtil.DEFAULT_ENTITY_COMPARATOR);
        EntityAdapter<SACOEntity> adapter = new EntityAdapter<>(getActivity(), children);
        adapter.setListItemTemplate(ModelUtil.getListItemTemplate(container));
        view.setAdapter(adapter);

        view.setOnItemClickListener(new ListView.OnItemClickListener<SACOEntity>() {
            @Override
            public void onItemClick(SACOEntity item) {

                getAccessModuleHandler().onChildSelected(container, item);
            }
        });

        view.setMinimumVisibleRows(ModelUtil.getMinimumListRows(container, 2));

        //handle banner image:
        String bannerIdentifier = ModelUtil.getBannerImageIdentifier(container);
        SACOAStandardImage image;
        // A banner identifier picks a standard image anywhere in the document; without one the
        // container's own image is used, and if neither yields an image no banner is set.
        if (bannerIdentifier == null) {
            image = container.getImage();
        } else {
            image = ((Document)container.getDocument()).findFirst(SACOAStandardImage.class, SACOAsset.ATTR_IDENTIFIER, bannerIdentifier);
        }
        if (image != null) {
            File imagePath = ((Document)container.getDocument()).getPath(image);
            // decodeFile returns null when the file cannot be decoded, and that null is passed on
            // to the banner.
            view.setImageBanner(BitmapFactory.decodeFile(imagePath.getAbsolutePath()));
        }


    }
}
