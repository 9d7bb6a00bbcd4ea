package menu;

import app.tfs.model.ContextMenuItem;

/** Told when a context menu row is tapped. */
public interface MenuItemListener {
    void onMenuItemClick(ContextMenuItem item);
}
