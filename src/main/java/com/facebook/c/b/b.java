/*
 * Holds a single string that is restored from or written to a Parcel. A b is built either from a
 * Parcel through CREATOR or through the nested builder a_2. The builder can read an embedded b
 * from a parcel and copy its string, skipping a null source, and a() makes a new b from whatever
 * value the builder holds, null included.
 */
package com.facebook.c.b;

import android.os.Parcel;
import android.os.Parcelable;

public class b implements e {
    private final String a;

    b(Parcel in) {
        a = in.readString();
    }

    private b(a_2 builder) {
        a = builder.a;
    }

    public String a() {
        return a;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(a);
    }

    public static final Parcelable.Creator<b> CREATOR = new Parcelable.Creator() {
        @Override
        public b createFromParcel(Parcel in) {
            return new b(in);
        }

        @Override
        public b[] newArray(int size) {
            return new b[size];
        }
    };

    public static class a_2 {
        private String a;

        /**
         * Reads an embedded b with this class's loader; a null entry leaves the builder's value
         * unchanged through a(b).
         */
        a_2 a(Parcel in) {
            return this.a((b) in.readParcelable(
                    b.class.getClassLoader()));
        }

        public a_2 a(b source) {
            return source == null ? this : this.a(source.a());
        }

        public a_2 a(String value) {
            this.a = value;
            return this;
        }

        public b a() {
            return new b(this);
        }
    }
}
