package app.model;

import java.io.Serializable;

/**
 * One row of the backup file list: a file or folder under the backup directory. Rows sort by
 * file name, ignoring case.
 */
public class BackupFileItem implements Serializable, Comparable<BackupFileItem> {

    private String parentName;
    private String fileName;
    private String label;
    private String path;
    private String type;
    private Long sortKey;

    public BackupFileItem(String parentName, String fileName, String label, String path, String type, Long sortKey) {
        this.parentName = parentName;
        this.fileName = fileName;
        this.label = label;
        this.path = path;
        this.type = type;
        this.sortKey = sortKey;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public Long getSortKey() {
        return sortKey;
    }

    @Override
    public int compareTo(BackupFileItem other) {
        return fileName.compareToIgnoreCase(other.fileName);
    }
}
