/*
 * Record for one emoticon package, with public fields that callers may read and write directly as
 * well as through the accessors. It parcels thirteen fields in a fixed order shared by
 * writeToParcel and readFromParcel. selected is left out, so a package rebuilt from a parcel is
 * unselected.
 */
package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class EmotionPackage implements Parcelable {
  /**
   * Public, so direct assignments bypass the setters; the parcel methods also use the fields
   * directly.
   */
  public int emotionId;
  public String name;
  public int amount;
  public long size;
  public String description;
  public String url;
  public String thumbnail;
  public String price;
  public int recommendation;
  public int rank;
  public int order;
  public int type;
  public int status;
  /**
   * Private selection state that is never parceled.
   */
  private boolean selected;

  public EmotionPackage() {
    super();
  }
  
  /**
   * Used by CREATOR to rebuild an instance; all state comes from readFromParcel.
   */
  EmotionPackage(final Parcel in) {
    readFromParcel(in);
  }

  /**
   * The order here is emotionId, name, amount, size, description, recommendation, status, type,
   * url, thumbnail, price, rank, order. It follows writeToParcel rather than the field
   * declarations, and a new field must be inserted at the same position in both methods.
   */
  private void readFromParcel(final Parcel in) {
    emotionId = in.readInt();
    name = in.readString();
    amount = in.readInt();
    size = in.readLong();
    description = in.readString();
    recommendation = in.readInt();
    status = in.readInt();
    type = in.readInt();
    url = in.readString();
    thumbnail = in.readString();
    price = in.readString();
    rank = in.readInt();
    order = in.readInt();
  }

  public int getEmotionId() {
    return emotionId;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public void setEmotionId(final int emotionId) {
    this.emotionId = emotionId;
  }
  
  public void setRecommendation(final int recommendation) {
    this.recommendation = recommendation;
  }

  public void setRank(final int rank) {
    this.rank = rank;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }

  public void setThumbnail(final String thumbnail) {
    this.thumbnail = thumbnail;
  }

  public void setPrice(final String price) {
    this.price = price;
  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  public int getOrder() {
    return order;
  }

  public long getSize() {
    return size;
  }

  public int getStatus() {
    return status;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public void setOrder(final int order) {
    this.order = order;
  }

  public void setSelected(final boolean selected) {
    this.selected = selected;
  }

  public void setSize(final long size) {
    this.size = size;
  }

  public void setStatus(final int status) {
    this.status = status;
  }

  public void setUrl(final String url) {
    this.url = url;
  }

  @Override
  public String toString() {
    return "Expression[emotionID=" + emotionId + ", name=" + name + ", amount=" + amount
        + ", size=" + size + ", description=" + description + ", isRecommendation="
        + recommendation + ", status=" + status + ", type=" + type + ", url=" + url
        + ", thumbnail=" + thumbnail + ", price=" + price + ", rank=" + rank + ", order="
        + order + "]";
  }

  /**
   * createFromParcel and fromParcel build the same object, as do newArray and createArray for
   * arrays; the framework calls only the overridden pair.
   */
  public static final Creator<EmotionPackage> CREATOR = new Creator<EmotionPackage>() {
    @Override
    public EmotionPackage createFromParcel(final Parcel in) {
      return new EmotionPackage(in);
    }

    @Override
    public EmotionPackage[] newArray(final int size) {
      return new EmotionPackage[size];
    }

    public EmotionPackage fromParcel(Parcel in) {
      return new EmotionPackage(in);
    }
    
    public EmotionPackage[] createArray(int size) {
      return new EmotionPackage[size];
    }
    
  };

  /**
   * Null strings are allowed here, since Parcel.writeString records them and readString returns
   * null on the way back.
   */
  @Override
  public void writeToParcel(final Parcel out, final int flags) {
    out.writeInt(emotionId);
    out.writeString(name);
    out.writeInt(amount);
    out.writeLong(size);
    out.writeString(description);
    out.writeInt(recommendation);
    out.writeInt(status);
    out.writeInt(type);
    out.writeString(url);
    out.writeString(thumbnail);
    out.writeString(price);
    out.writeInt(rank);
    out.writeInt(order);
  }
}
