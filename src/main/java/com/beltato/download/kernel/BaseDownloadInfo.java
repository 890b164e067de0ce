/*
 * Holds a download's task id, URL, save directory and file name, and carries them through a
 * Parcel. writeToParcel writes the four strings, and the Parcel constructor reads them back in the
 * same order. CREATOR is what Android calls to rebuild an instance from a Parcel.
 */
package com.beltato.download.kernel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download of this downloader: its id, url and where the file goes. Travels in the
 * view-notify broadcast, so it is Parcelable.
 */
public class BaseDownloadInfo implements Parcelable {
    private String taskId;
    private String url;
    private String saveDir;
    private String fileName;

    public BaseDownloadInfo(String taskId, String url, String saveDir, String fileName) {
        this.taskId = taskId;
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Swapping two reads would silently swap
     * those two fields.
     */
    protected BaseDownloadInfo(Parcel in) {
        taskId = in.readString();
        url = in.readString();
        saveDir = in.readString();
        fileName = in.readString();
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(url);
        dest.writeString(saveDir);
        dest.writeString(fileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name when unparceling. It always builds the base type, so a
     * subclass needs its own CREATOR to come back as itself.
     */
    public static final Creator<BaseDownloadInfo> CREATOR = new Creator<BaseDownloadInfo>() {
        @Override
        public BaseDownloadInfo createFromParcel(Parcel in) {
            return new BaseDownloadInfo(in);
        }

        @Override
        public BaseDownloadInfo[] newArray(int size) {
            return new BaseDownloadInfo[size];
        }
    };
}
