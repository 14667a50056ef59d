/*
 * Carries one to-do item's id, title, date text, count and type so it can be passed between
 * Android components as a Parcelable. The public constructor builds it directly. writeToParcel
 * writes it out, and CREATOR rebuilds it through the Parcel constructor, so those two must handle
 * the five fields in the same order.
 */
package com.baidu.hi.task.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ToDoDialogEntry implements Parcelable {
    private long taskId;

    private String title;

    private String date;

    private int count;

    private int type;

    public ToDoDialogEntry(long taskId, String title, String date, int count, int type) {
        this.taskId = taskId;
        this.title = title;
        this.date = date;
        this.count = count;
        this.type = type;
    }

    /**
     * Reads in exactly the order writeToParcel writes: a long, two strings, then two ints.
     * Reordering either side scrambles every field after the change.
     */
    ToDoDialogEntry(Parcel in) {
        taskId = in.readLong();
        title = in.readString();
        date = in.readString();
        count = in.readInt();
        type = in.readInt();
    }

    public long getTaskId() {
        return taskId;
    }

    @Override
    public int describeContents() {
        // Only plain values are written, so no special content flags are reported.
        return 0;
    }

    public int getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ToDoDialogEntry{");
        sb.append("taskId=").append(taskId);
        sb.append(", title='").append(title).append('\'');
        sb.append(", date='").append(date).append('\'');
        sb.append(", count=").append(count);
        sb.append(", type=").append(type);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskId);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeInt(count);
        dest.writeInt(type);
    }

    /**
     * Android finds this static field by name when it rebuilds entries from a Parcel. newArray
     * only allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<ToDoDialogEntry> CREATOR =
            new Parcelable.Creator<ToDoDialogEntry>() {
                @Override
                public ToDoDialogEntry createFromParcel(Parcel parcel) {
                    return new ToDoDialogEntry(parcel);
                }

                @Override
                public ToDoDialogEntry[] newArray(int size) {
                    return new ToDoDialogEntry[size];
                }
            };
}
