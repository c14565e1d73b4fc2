package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;

import java.util.Calendar;

/** A search over the stored records of one user; the hits are kept by the implementing handler. */
public interface IExpeditRecordSearch<T extends AbstractRecordType> {

    /**
     * @param dateFrom first day, or null for no lower bound
     * @param dateTo last day, or null for no upper bound
     * @param text text the record must contain, or null/empty for any
     */
    DBResponse executeSearch(int userProfileUID, Calendar dateFrom, Calendar dateTo, String text);
}
