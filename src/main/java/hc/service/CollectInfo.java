package hc.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the launcher's service collected; handed to IDeviListener.onCollectInfo. No code of the
 * app reads its content, so it carries none.
 */
public class CollectInfo implements Parcelable {

	public CollectInfo(){

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<CollectInfo> CREATOR =
			new Parcelable.Creator<CollectInfo>() {
				public CollectInfo createFromParcel(Parcel in) {
					return new CollectInfo();
				}

				public CollectInfo[] newArray(int size) {
					return new CollectInfo[size];
				}
			};
}
