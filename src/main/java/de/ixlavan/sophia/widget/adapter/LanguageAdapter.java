/*
 * Lists languages and makes each one selectable only if the document holds a top-level container
 * in that language; this is computed once, at construction. When decoration is enabled and a
 * listener is set, each row's decorator carries its language code as a tag.
 */
package de.ixlavan.sophia.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.model.Filter;
import de.ixlavan.sophia.model.SACOAImage;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.model.SACOLanguage;
import de.ixlavan.sophia.widget.ListItem;

import java.util.List;

public class LanguageAdapter extends ModelAdapter<SACOLanguage> {
  private boolean hasDecoration = false;
  private View.OnClickListener decorationListener;
  private boolean[] enableStates;

  public LanguageAdapter(Context context, List<SACOLanguage> languages) {
    super(context, languages);
    // getItem(0) needs an element. With an empty list, enableStates stays null, and no position
    // exists to read it.
    if (!languages.isEmpty()) {
      initLanguageEnabledStates();
    }
  }


  @Override
  public void setListItemTemplate(ListItemTemplate template) {
    super.setListItemTemplate(template);
    hasDecoration = template.enableDecoration;
  }

  @Override
  protected SACOAImage getItemThumbnail(SACOLanguage language) {
    return language.getThumbnail();
  }

  @Override
  protected String getItemName(SACOLanguage language) {
    return language.getDisplayName();
  }

  /**
   * A language is enabled only if it has at least one top-level container.
   */
  private void initLanguageEnabledStates() {
    Document document = (Document) getItem(0).getDocument();
    // The language filter is switched off so that find sees containers of every language, then
    // switched back on afterwards. The document comes from the first language and is used for all
    // of them.
    document.setEnableLanguageFilter(false);
    enableStates = new boolean[elements.size()];
    int count = 0;
    for (SACOLanguage language : elements) {
      List<SACOContainer> tours = 
        document.find(SACOContainer.class,
            Filter.create(SACOEntity.REL_PARENT_CONTAINER, null, SACOEntity.REL_LANGUAGE, language.getId()));
      enableStates[count] = tours.size() > 0;
      count++;
    }
    document.setEnableLanguageFilter(true);
    
  }
  
  @Override
  public boolean isEnabled(int position) {
    return enableStates[position];
  }
  
  @Override
  protected String getItemDetailText(SACOLanguage language) {
    return null;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = super.getView(position, convertView, parent);
    if (hasDecoration && decorationListener != null) {
      View decorator = ((ListItem) view).getDecorator();
      // The tag is refreshed on every call, since a recycled decorator still holds the previous
      // row's code. The listener is attached only to new views, which keep it when they are
      // reused.
      decorator.setTag(getItem(position).getLangCode());
      if (convertView == null) {
        decorator.setOnClickListener(decorationListener);
      }
    }
    return view;
  }
  
  public void setDecorationClickListener(View.OnClickListener listener) {
    decorationListener = listener;
  }
}
