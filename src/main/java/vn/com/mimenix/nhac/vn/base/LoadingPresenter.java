/*
 * Object that a page starts when it begins loading; start is its single operation.
 */
package vn.com.mimenix.nhac.vn.base;

public interface LoadingPresenter {
    void start();
}
