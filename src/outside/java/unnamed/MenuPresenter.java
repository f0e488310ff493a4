/*
 * The contract for an object that presents a menu. It is initialised with a context and menu,
 * given a callback, asked to refresh its view, and told about item action views, menu closing and
 * submenu selection.
 */
package unnamed;

import android.content.Context;

public interface MenuPresenter {
    void initForMenu(Context context, MenuModel menu);

    void setCallback(PresenterCallback callback);

    void updateMenuView();

    boolean collapseItemActionView(MenuEntry item);

    boolean expandItemActionView(MenuEntry item);

    boolean flagActionItems();

    void onCloseMenu(MenuModel menu, boolean allMenusAreClosing);

    boolean onSubMenuSelected(SubMenuModel subMenu);
}
