package com.caldalix.easyhelper.app.menu.utils;

import com.caldalix.mylib.navigationcontroller.EasyFragment;

/**
 * One row of the tools menu: icon, title and subtitle resources and the screen the row opens.
 */
public class MenuItem {
    private final int icon;
    private final int title;
    private final int subtitle;
    private final Class<? extends EasyFragment> fragmentClass;

    public MenuItem(int icon, int title, int subtitle, Class<? extends EasyFragment> fragmentClass) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.fragmentClass = fragmentClass;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public int getSubtitle() {
        return subtitle;
    }

    public Class<? extends EasyFragment> getFragmentClass() {
        return fragmentClass;
    }
}
