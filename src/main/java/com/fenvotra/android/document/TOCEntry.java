/*
 * Table-of-contents entry: a title, a pointer into the text, nested minor entries and a preview
 * snippet, parcelable so it can be passed between Android components. The title, children, major
 * flag and snippet are written in that order and read back in the same order. The text pointer is
 * not part of the parcel, so index is null after unparcelling.
 */
package com.fenvotra.android.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltadex.document.engine.TextPointer;

import java.util.ArrayList;
import java.util.List;

public class TOCEntry implements Parcelable  {
	
	public String title;
	public TextPointer index;
	public List<TOCEntry> entries = new ArrayList<TOCEntry>();
	public boolean major;
	
	private CharSequence text;

	public TOCEntry() {}
	
	protected TOCEntry(Parcel in) {
		title = in.readString();
		entries = in.createTypedArrayList(TOCEntry.CREATOR);
		major = in.readByte() != 0x00;
		text = in.readString();
	}
	
	public CharSequence getSnippet() {
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeTypedList(entries);
		dest.writeByte((byte) (major ? 0x01 : 0x00));
		dest.writeString(text.toString());
	}
	
	public static final Parcelable.Creator<TOCEntry> CREATOR = new Parcelable.Creator<TOCEntry>() {
		@Override
		public TOCEntry createFromParcel(Parcel in) {
			return new TOCEntry(in);
		}

		@Override
		public TOCEntry[] newArray(int size) {
			return new TOCEntry[size];
		}
	};

	
	/**
	 * Appends to an existing snippet instead of replacing it; the first call keeps the value as
	 * given, and later calls join it into a String.
	 */
	public void setText(CharSequence text) {
		if (this.text == null) {
			this.text = text;
		} else {
			this.text = new StringBuilder(this.text).append(text).toString();
		}
	}
	
}
