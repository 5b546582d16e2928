/*
 * Declares three pager callbacks: scroll progress, the index of a newly selected page, and a
 * change of scroll state.
 */
package paging;

/** Page events of a pager. */
public interface PageListener {
    void onPageScrolledStub(int position, float positionOffset);

    void onPageSelectedStub(int index);

    void onPageStubChanged(int state);
}
