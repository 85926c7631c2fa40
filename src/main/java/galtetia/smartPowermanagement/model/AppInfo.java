/*
 * Holds six values describing one app: label, package name, category, icon, description and uri.
 * The six-argument constructor sets them all. Only label and package name have setters, and there
 * are getters for label, package name and uri.
 */
package galtetia.smartPowermanagement.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 *      AppInfo model for appName, packageName, appIcon, appDescription and uri
 *
 */

public class AppInfo
{
    /*
        appName
     */
    private String label;
    /*
        packageName
     */
    private String packageName;
    /*
        appCategory
     */
    private String category;
    /*
        appIcon
     */
    private Drawable icon;
    /*
        appDescription
     */
    private String description;
    /*
        uri
     */
    private Uri uri;
    /*
        constructor
     */
    public  AppInfo()
    {

    }
    /*
        constructor
     */
    public AppInfo(String label, String packageName, String category, Drawable icon, String description, Uri uri) {
        // Each argument is stored as given, with no checks, so any of them may be null.
        this.label = label;
        this.packageName = packageName;
        this.category = category;
        this.icon = icon;
        this.description = description;
        this.uri = uri;
    }

    /**
     * Returns null for an object made with the no-argument constructor until setLabel is called.
     */
    public String getLabel() {
        return label;
    }
    /*
        setter
     */
    public void setLabel(String label) {
        this.label = label;
    }
    /*
        getter
     */
    public String getPackageName() {
        return packageName;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public String getCategory()
    {
        return description;
    }

    /**
     * Set only through the six-argument constructor, and null otherwise.
     */
    public Uri getUri() {
        return uri;
    }
}
