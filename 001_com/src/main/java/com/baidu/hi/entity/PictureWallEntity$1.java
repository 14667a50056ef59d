/*
 * Parcelable creator that rebuilds a PictureWallEntity from a parcel through its Parcel
 * constructor and allocates typed arrays of it.
 */
package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class PictureWallEntity$1 implements Parcelable.Creator<PictureWallEntity> {
	
	public PictureWallEntity createPictureWall(Parcel parcel)
	{
		return new PictureWallEntity(parcel);
	}

	public PictureWallEntity[] newPictureWallArray(int size)
	{
		return new PictureWallEntity[size];
	}

	/**
	 * Both overrides delegate to the named helper methods above.
	 */
	@Override
	public PictureWallEntity createFromParcel(Parcel source) {
		return createPictureWall(source);
	}

	@Override
	public PictureWallEntity[] newArray(int size) {
		return newPictureWallArray(size);
	}
}
