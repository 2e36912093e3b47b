// Stand-in for the HMS task listener (not served on Maven Central).
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
