/*
 * Abstract base that restores a Uri, a list of string ids, two strings and a nested b from a
 * Parcel, and writes them back in the same order. The constructor and writeToParcel must keep the
 * same field order, because the parcel holds no field names. The nested b is rebuilt through
 * b.a_2, so e is never null after construction, even when the parcel held none.
 */
package com.facebook.c.b;

import android.net.Uri;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({ "unused" })
public abstract class a_2<P extends a_2, E> implements e {
    private final Uri a;
    private final List<String> b;
    private final String c;
    private final String d;
    private final b e;

    protected a_2(Parcel in) {
        a = in.readParcelable(Uri.class.getClassLoader());
        b = a(in);
        c = in.readString();
        d = in.readString();
        e = new b.a_2()
                .a(in)
                .a();
    }

    // Returns null instead of an empty list and wraps a non-empty list as unmodifiable, so callers
    // of b must handle null.
    private List<String> a(Parcel in) {
        List<String> ids = new ArrayList<>();

        in.readStringList(ids);
        return ids.size() == 0 ? null : Collections.unmodifiableList(ids);
    }

    public Uri a() {
        return a;
    }

    public b b() {
        return e;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(a, 0);
        out.writeStringList(b);
        out.writeString(c);
        out.writeString(d);
        out.writeParcelable(e, 0);
    }
}
