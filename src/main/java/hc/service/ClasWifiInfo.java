/*
 * Carries a Wi-Fi name, password and signal level between components as a Parcelable.
 * writeToParcel and createFromParcel must keep the same order: name, password, level.
 */
package hc.service;

import android.os.Parcel;
import android.os.Parcelable;

public class ClasWifiInfo implements Parcelable{
	public String 							mStrWifiName;
	public String 							mStrWiFiPassWord;
	public int								m_nWifiLevel;
	
	public ClasWifiInfo(){
		mStrWifiName="";
		// The level starts at -200 before any value is supplied, and the password is left null.
		m_nWifiLevel=-200;
	}
	
	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mStrWifiName);	
		dest.writeString(mStrWiFiPassWord);
		dest.writeInt(m_nWifiLevel);
	}
	
	public static final Parcelable.Creator<ClasWifiInfo> CREATOR = 
			new Creator<ClasWifiInfo>() {
			
			@Override
			public ClasWifiInfo[] newArray(int size) {
				return new ClasWifiInfo[size];
			}
			
			@Override
			public ClasWifiInfo createFromParcel(Parcel source) {
				ClasWifiInfo wifiInfo = new ClasWifiInfo();
				wifiInfo.mStrWifiName = source.readString();
				wifiInfo.mStrWiFiPassWord = source.readString();
				wifiInfo.m_nWifiLevel = source.readInt();
				return wifiInfo;
			}
	};
}
