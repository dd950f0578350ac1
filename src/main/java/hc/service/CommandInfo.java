/*
 * Holds a block of device parameters and moves it through a Parcel: a total length, seven byte
 * settings, six int delays, a data length, a selector and eight reserved bytes. writeToParcel and
 * createFromParcel handle the same 24 fields in the same order. Any field added, removed or moved
 * must change in both places, or every later field is read from the wrong slot.
 */
package hc.service;

import android.os.Parcel;
import android.os.Parcelable;

public class CommandInfo implements Parcelable {
	
	/**
	 * The constructor does not set this, so it stays 0 unless the caller or the parcel supplies
	 * it.
	 */
	public int				    nAllDataLength=0;
	/**
	 * Byte fields are signed in Java, so values 128 to 255 come back negative; for example, 200
	 * cast to byte is stored and read as -56.
	 */
	public byte                 nZhouQiNidx=5;           //采集周期索引
	public byte                 nZhengYi1_2=45;          //整液系数1_2
	public byte                 nZhengYi1_3=45; 		 //整液系数1_3
	public byte                 nZhengYi1_4=45; 		 //整液系数1_4
	public byte                 nZhengYi2_3=45; 		 //整液系数2_3
	public byte                 nZhengYi2_4=45; 		 //整液系数2_4
	public byte                 nZhengYi3_4=45; 		 //整液系数3_4
	public int                  nYanShi1_2=0; 	     //延时系数1_2
	public int                  nYanShi1_3=0; 		 //延时系数1_3
	public int                  nYanShi1_4=0; 		 //延时系数1_4
	public int                  nYanShi2_3=0; 		 //延时系数2_3
	public int                  nYanShi2_4=0; 		 //延时系数2_4
	public int                  nYanShi3_4=0; 		 //延时系数3_4
	public byte                 nDataLenth=0; 		 //外发数据长度
	public byte                 nTDSelect=0; 		//透电/检测选择    
	
	public byte                 nYuLiu1=0; 			//预留1
	public byte                 nYuLiu2=0; 			//预留2
	public byte                 nYuLiu3=0; 			//预留3
	public byte                 nYuLiu4=0; 			//预留4
	public byte                 nYuLiu5=0; 			//预留5
	public byte                 nYuLiu6=0; 			//预留6
	public byte                 nYuLiu7=0; 			//预留7
	public byte                 nYuLiu8=0; 			//预留8
	
	/**
	 * Leaves every field at its declared default: index 5, each coefficient 45, and the delays and
	 * all other fields 0.
	 */
	public CommandInfo(){
		
	}

	
	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This is the wire order: one int, seven bytes, six ints, then ten bytes.
		dest.writeInt(nAllDataLength);	
		dest.writeByte(nZhouQiNidx);
		dest.writeByte(nZhengYi1_2);
		dest.writeByte(nZhengYi1_3);
		dest.writeByte(nZhengYi1_4);
		dest.writeByte(nZhengYi2_3);
		dest.writeByte(nZhengYi2_4);
		dest.writeByte(nZhengYi3_4);
		dest.writeInt(nYanShi1_2);
		dest.writeInt(nYanShi1_3);
		dest.writeInt(nYanShi1_4);
		dest.writeInt(nYanShi2_3);
		dest.writeInt(nYanShi2_4);
		dest.writeInt(nYanShi3_4);
		dest.writeByte(nDataLenth);
		dest.writeByte(nTDSelect);
		dest.writeByte(nYuLiu1);
		dest.writeByte(nYuLiu2);
		dest.writeByte(nYuLiu3);
		dest.writeByte(nYuLiu4);
		dest.writeByte(nYuLiu5);
		dest.writeByte(nYuLiu6);
		dest.writeByte(nYuLiu7);
		dest.writeByte(nYuLiu8);
	}
	
	/**
	 * Parcelable requires this field so that instances can be rebuilt from a Parcel.
	 */
	public static final Parcelable.Creator<CommandInfo> CREATOR = 
			new Creator<CommandInfo>() {
			
			@Override
			public CommandInfo[] newArray(int size) {
				return new CommandInfo[size];
			}
			
			@Override
			public CommandInfo createFromParcel(Parcel source) {
				// Starts from the field defaults, but the reads below overwrite every one of them.
				CommandInfo commandInfo = new CommandInfo();
				commandInfo.nAllDataLength = source.readInt();
				commandInfo.nZhouQiNidx = source.readByte();
				commandInfo.nZhengYi1_2 = source.readByte();
				commandInfo.nZhengYi1_3 = source.readByte();
				commandInfo.nZhengYi1_4 = source.readByte();
				commandInfo.nZhengYi2_3 = source.readByte();
				commandInfo.nZhengYi2_4 = source.readByte();
				commandInfo.nZhengYi3_4 = source.readByte();
				commandInfo.nYanShi1_2 = source.readInt();
				commandInfo.nYanShi1_3 = source.readInt();
				commandInfo.nYanShi1_4 = source.readInt();
				commandInfo.nYanShi2_3 = source.readInt();
				commandInfo.nYanShi2_4 = source.readInt();
				commandInfo.nYanShi3_4 = source.readInt();
				commandInfo.nDataLenth = source.readByte();
				commandInfo.nTDSelect =source.readByte();
				commandInfo.nYuLiu1 = source.readByte();
				commandInfo.nYuLiu2 = source.readByte();
				commandInfo.nYuLiu3 = source.readByte();
				commandInfo.nYuLiu4 = source.readByte();
				commandInfo.nYuLiu5 = source.readByte();
				commandInfo.nYuLiu6 = source.readByte();
				commandInfo.nYuLiu7 = source.readByte();
				commandInfo.nYuLiu8 = source.readByte();
				return commandInfo;
			}
	};

}
