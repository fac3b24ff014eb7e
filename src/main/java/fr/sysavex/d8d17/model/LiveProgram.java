/*
 * Holds one live programme's titles, dates, CSA5 flag and rights bit field, and turns the bits
 * into display rules. The position of each right in mRights depends on App.isPhone(): phones read
 * bits 21 to 23, other devices bits 13 to 15.
 */
package fr.sysavex.d8d17.model;

import fr.sysavex.d8d17.App;

import java.util.Calendar;

public class LiveProgram {

    public String title;
    public String subtitle;
    public String numAffaire;
    public long broadcastId;

    private long mRights;
    private Calendar mStartDate;
    private Calendar mEndDate;
    private boolean mCSA5;

    public boolean isLiveAvailable() {
        // Shift binds tighter than &, so this reads (mRights >> n) & 1. On a phone, rights
        // 0x200000 sets bit 21, so live is available; other devices test bit 13 (0x2000) instead.
        return (mRights >> (App.isPhone() ? 21 : 13) & 1) == 1;
    }

    private boolean isStartOverOnCurrentAvailable() {
        return (mRights >> (App.isPhone() ? 22 : 14) & 1) != 0;
    }

    private boolean isStartOverAvailable() {
        return (mRights >> (App.isPhone() ? 23 : 15) & 1) != 0;
    }

    public void setRights(final long rights) {
        mRights = rights;
    }

    public Calendar getStartDate() {
        return mStartDate;
    }

    public void setStartDate(final Calendar startDate) {
        mStartDate = startDate;
    }

    public Calendar getEndDate() {
        return mEndDate;
    }

    public void setEndDate(final Calendar endDate) {
        mEndDate = endDate;
    }

    public boolean isCSA5() {
        return mCSA5;
    }

    public void setCSA5(final boolean isCSA5) {
        mCSA5 = isCSA5;
    }

    /**
     * True when the live bit is clear or the programme is CSA5; either one alone is enough.
     */
    public boolean hasMandatoryOccultation() {
        return !isLiveAvailable() || isCSA5();
    }
    /**
     * True when either start-over bit is clear; only both bits set gives false.
     */
    public boolean hasOptionalOccultation() {
        return !isStartOverAvailable() || !isStartOverOnCurrentAvailable();
    }
}
