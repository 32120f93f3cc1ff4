// Stand-in for the Google Play services Tasks API's OnCompleteListener (not the real SDK).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
