/*
 * Parcelable creator that rebuilds FShareFile objects from a parcel through the FShareFile Parcel
 * constructor, and sizes arrays for them.
 */
package com.baidu.hi.file.fileshare;

import android.os.Parcel;
import android.os.Parcelable.Creator;

/**
 * Parcelable.Creator for FShareFile
 */
final class FShareFileCreator  implements Creator<FShareFile>{
    @Override
    public FShareFile createFromParcel(Parcel source) {
        return createFile(source);
    }

    public FShareFile [] newFileArray(int size) {
        return new FShareFile[size];
    }

    @Override
    public FShareFile[] newArray(int size) {
        return newFileArray(size);
    }

    /**
     * Reading the fields is left entirely to FShareFile's Parcel constructor.
     */
    public FShareFile createFile(Parcel parcel) {
        return new FShareFile(parcel);
    }
}
