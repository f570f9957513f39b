/*
 * Adds a fragment to the container with the given id in a single transaction after checking that
 * the manager and the fragment are non-null. The two methods differ only in how that transaction
 * is committed.
 */
package com.baidu.vrbrowser2d.utils;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.baidu.vrbrowser.utils.Preconditions;

public class FragmentUtils {
    public static void addFragment(
            @NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int frameId) {
        Preconditions.checkNotNull(fragmentManager);
        Preconditions.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }

    public static void addFragmentAllowingStateLoss(
            @NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int frameId) {
        Preconditions.checkNotNull(fragmentManager);
        Preconditions.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // Unlike commit(), this commit does not throw when the host's state has already been
        // saved, but the added fragment may be lost if that state is later restored.
        transaction.commitAllowingStateLoss();
    }
}
