/*
 * Lists document infos as mini classic items with decoration. Supported documents come first,
 * sorted by document name, and obsolete ones follow, sorted by file name. An obsolete entry is
 * titled by its file name, gets a fixed unsupported-format subtitle and has its decoration hidden.
 */
package de.ixlavan.sophia.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.ixlavan.sophia.document.DocumentInfo;
import de.ixlavan.sophia.widget.ListItem;
import de.ixlavan.sophia.widget.ListItemSize;
import de.ixlavan.sophia.widget.ListItemStyle;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DocumentInfoAdapter extends StyledListAdapter<DocumentInfo> {
  public DocumentInfoAdapter(Context context, List<DocumentInfo> docs) {
    super(context, docs);
    ListItemTemplate template = new ListItemTemplate();
    template.size = ListItemSize.MINI;
    template.style = ListItemStyle.CLASSIC;
    template.enableDecoration = true;
    setListItemTemplate(template);
    
    // Sorts the adapter's own element list in place, so the positions used by getView follow this
    // order. Example: valid B, obsolete a.x and valid A end up as A, B, a.x.
    Collections.sort(elements, new Comparator<DocumentInfo>() {
      public int compare(DocumentInfo lh, DocumentInfo rh) {
        boolean lo = lh.isObsolete(),
                ro = rh.isObsolete();
        return lo && !ro ? 1 : !lo && ro ? -1  //obsolete after valid
                 : lo && ro ? lh.getFileName().compareTo(rh.getFileName()) //obsolete: sort by file name
                 : lh.getDocumentName().compareTo(rh.getDocumentName()); //valid: sort by document name
      }
    });
  }
  
  @Override
  protected String getItemDetailText(DocumentInfo docInfo) {
    return docInfo.isObsolete() ? "Unsupported document format" :
           docInfo.getFileName();
  }

  @Override
  protected String getItemName(DocumentInfo docInfo) {
    return docInfo.isObsolete() ? docInfo.getFileName() :
           docInfo.getDocumentName();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ListItem item = (ListItem) super.getView(position, convertView, parent);
    ImageView decoration = item.getDecorator();
    if (decoration != null) {
      DocumentInfo info = elements.get(position);
      // Visibility is set both ways on every call, because a recycled item may still be hidden
      // from an obsolete document. INVISIBLE rather than GONE keeps the decoration's layout space.
      int visibility = info.isObsolete() ?
        View.INVISIBLE : View.VISIBLE;
      decoration.setVisibility(visibility);
    }
    return item;
  }
}
