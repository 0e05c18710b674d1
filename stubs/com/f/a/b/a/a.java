// Stand-in for com.f.a.b.a.a, a ProGuard-renamed library base class of LabelItem, written for this project from
// its caller: an item that carries its label text in field a.
package com.f.a.b.a;

public class a {

    protected String a;

    public a(String a) {
        this.a = a;
    }
}
