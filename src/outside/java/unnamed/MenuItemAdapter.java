/*
 * Adapter listing a menu's items while leaving out the menu's expanded item. includeHidden selects
 * either all visible items or only the non-action ones. hiddenIndex records the expanded item's
 * position in that list, and getItem shifts positions at or past it by one so the list shows no
 * gap. Rows reuse or inflate item views and show a group divider where the group id differs from
 * the previous row's.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

import java.util.ArrayList;

public final class MenuItemAdapter extends BaseAdapter {
    public boolean forceShowIcon;
    /**
     * -1 means the expanded item is absent, so no position is skipped.
     */
    public int hiddenIndex = -1;
    public final boolean includeHidden;
    public final LayoutInflater inflater;
    public final MenuBuilder menu;
    public final int itemLayoutRes;

    public MenuItemAdapter(MenuBuilder menu, LayoutInflater layoutInflater, boolean includeHidden, int itemLayoutRes) {
        this.includeHidden = includeHidden;
        this.inflater = layoutInflater;
        this.menu = menu;
        this.itemLayoutRes = itemLayoutRes;
        updateHiddenIndex();
    }

    /**
     * hiddenIndex is the expanded item's position among the items this adapter lists, or -1.
     */
    public final void updateHiddenIndex() {
        MenuBuilder menuBuilder = this.menu;
        MenuItemImpl expandedItem = menuBuilder.expandedItem;
        if (expandedItem != null) {
            // visibleItems is read as a field, so refreshItems runs before reading it.
            menuBuilder.refreshItems();
            ArrayList visibleItems = this.includeHidden ? menuBuilder.visibleItems : menuBuilder.getNonActionItems();
            int size = visibleItems.size();
            int i = 0;
            while (i < size) {
                if (((MenuItemImpl) visibleItems.get(i)) != expandedItem) {
                    i++;
                } else {
                    this.hiddenIndex = i;
                    return;
                }
            }
        }
        // Also reached when the expanded item is not among the listed items.
        this.hiddenIndex = -1;
    }

    @Override
    public final MenuItemImpl getItem(int i) {
        ArrayList items;
        boolean z = this.includeHidden;
        MenuBuilder menuBuilder = this.menu;
        if (z) {
            menuBuilder.refreshItems();
            items = menuBuilder.visibleItems;
        } else {
            items = menuBuilder.getNonActionItems();
        }
        int hidden = this.hiddenIndex;
        // Example: hiddenIndex 2 over items A, B, C, D maps positions 0, 1, 2 to A, B, D, and
        // getCount reports 3.
        if (hidden >= 0 && i >= hidden) {
            i++;
        }
        return (MenuItemImpl) items.get(i);
    }

    @Override
    public final int getCount() {
        ArrayList items;
        boolean z = this.includeHidden;
        MenuBuilder menuBuilder = this.menu;
        if (z) {
            menuBuilder.refreshItems();
            items = menuBuilder.visibleItems;
        } else {
            items = menuBuilder.getNonActionItems();
        }
        int hidden = this.hiddenIndex;
        int size = items.size();
        return hidden < 0 ? size : size - 1;
    }

    @Override
    public final long getItemId(int i) {
        // Ids are positions, so they shift when the hidden item changes.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(this.itemLayoutRes, viewGroup, false);
        }
        int groupId = getItem(i).groupId;
        int previous = i - 1;
        // The first row compares with itself, so it never gets a divider.
        int previousGroupId = previous >= 0 ? getItem(previous).groupId : groupId;
        // The inflated layout must be both a ListMenuItemView and an ItemView, or these casts
        // fail.
        ListMenuItemView listMenuItemView = (ListMenuItemView) view;
        listMenuItemView.setGroupDividerEnabled(this.menu.isGroupDividerEnabled() && groupId != previousGroupId);
        ItemView itemView = (ItemView) view;
        // Only ever turns the flag on for the view.
        if (this.forceShowIcon) {
            listMenuItemView.setForceShowIcon(true);
        }
        itemView.initialize(getItem(i));
        return view;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Recomputes hiddenIndex before observers re-read the count and the items.
        updateHiddenIndex();
        super.notifyDataSetChanged();
    }
}
