// Replacement for the file picker library's result object:
// the folder picked in, the names ticked there and their count.
package ru.bartwell.exfilepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExFilePickerParcelObject implements Parcelable {
	public String path;
	public ArrayList<String> names;
	public int count;

	public ExFilePickerParcelObject(String path, ArrayList<String> names, int count) {
		this.path = path;
		this.names = names;
		this.count = count;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeStringList(names);
		dest.writeInt(count);
	}

	public static final Parcelable.Creator<ExFilePickerParcelObject> CREATOR = new Parcelable.Creator<ExFilePickerParcelObject>() {
		public ExFilePickerParcelObject createFromParcel(Parcel in) {
			String path = in.readString();
			ArrayList<String> names = in.createStringArrayList();
			return new ExFilePickerParcelObject(path, names, in.readInt());
		}

		public ExFilePickerParcelObject[] newArray(int size) {
			return new ExFilePickerParcelObject[size];
		}
	};
}
