/*
 * One call loading consult data by type id, with page and size.
 */
package com.fenvavia.batougongyi.presenters.presenter;

public interface MoreContentPresenter {

    void loadConsultData(int typeId,int page,int size);
}
