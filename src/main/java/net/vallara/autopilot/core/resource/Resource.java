package net.vallara.autopilot.core.resource;

/**
 * A file a topic value points at. Path type 2 = a file in the app's assets.
 */
public final class Resource {

    private final int filePathType;
    private final String filePath;
    private final String checksum;

    public Resource(int filePathType, String filePath, String checksum) {
        this.filePathType = filePathType;
        this.filePath = filePath;
        this.checksum = checksum;
    }

    public int getFilePathType() {
        return filePathType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getChecksum() {
        return checksum;
    }
}
