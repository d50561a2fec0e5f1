/*
 * Describes one share target with its icon, package name, name and label, set once in the
 * constructor and then only read.
 */
package com.pridetra.model;

import android.graphics.drawable.Drawable;

public class ShareApp {
    private Drawable drawable;
    private String name;
    private String lable;
    private String packageName;

    /**
     * The parameter order is drawable, packageName, name, lable, which differs from the field
     * order, so callers must pass the package name second.
     */
    public ShareApp(Drawable drawable, String packageName, String name, String lable) {
        this.drawable = drawable;
        this.name = name;
        this.lable = lable;
        this.packageName = packageName;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getName() {
        return name;
    }

    public String getLable() {
        return lable;
    }

    public String getPackageName() {
        return packageName;
    }
}
