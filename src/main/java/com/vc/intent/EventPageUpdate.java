/*
 * Immutable snapshot of conference paging: current page, page counts by kind, and vadPage.
 */
package com.vc.intent;

/**
 * The conference pages changed.
 */
public class EventPageUpdate {
    public final int currentPage;
    public final int pageCount;
    public final int customPageCount;
    public final int contentPageCount;
    public final int vadPage;

    /**
     * All five values are plain ints, so a call with arguments out of order still compiles.
     */
    public EventPageUpdate(int currentPage, int pageCount, int customPageCount, int contentPageCount, int vadPage) {
        this.currentPage = currentPage;
        this.pageCount = pageCount;
        this.customPageCount = customPageCount;
        this.contentPageCount = contentPageCount;
        this.vadPage = vadPage;
    }
}
