package com.b.a.a.a.d;

import android.view.View;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's OnItemClickListener (served only by JitPack): a
 * g_2 that hears item taps only, as a(adapter, view, position).
 */
public abstract class c_2 extends g_2 {

    public abstract void a(com.b.a.a.a.c_2 adapter, View view, int position);

    @Override
    public void a_(com.b.a.a.a.c_2 adapter, View view, int position) {
        a(adapter, view, position);
    }

    @Override
    public void b(com.b.a.a.a.c_2 adapter, View view, int position) {
    }

    @Override
    public void c(com.b.a.a.a.c_2 adapter, View view, int position) {
    }

    @Override
    public void d(com.b.a.a.a.c_2 adapter, View view, int position) {
    }
}
