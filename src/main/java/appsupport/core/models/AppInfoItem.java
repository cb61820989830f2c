/*
 * Immutable holder of three strings, fixed in the constructor and only read afterwards.
 * AppListParser creates the items and AppInfoAdapter reads them to fill and wire each row.
 */
package appsupport.core.models;

/** One entry of the More Apps list: {"name", "packageName", "description"}. */
public class AppInfoItem {
    private final String name;
    private final String packageName;
    private final String description;

    public AppInfoItem(String name, String packageName, String description) {
        this.name = name;
        this.packageName = packageName;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescription() {
        return description;
    }
}
