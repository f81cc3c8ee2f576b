package com.vc.data.db;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Shows only the wrapped rows listed in the row numbers, in that order, and maps positions between
 * the two cursors. Each entry must be a valid row of the wrapped cursor.
 */
public class RarefiedCursor extends CursorWrapper {
    private final int[] mRowNumbers;
    private final int mAfterLastReal;
    private final int mAfterLastFake;
    private static final int BEFORE_FIRST_POSITION = -1;
    private int mPosition = BEFORE_FIRST_POSITION;

    /**
     * Creates a RarefiedCursor wrapping <code>cursor</code> which will only expose the rows
     * of <code>cursor</code> listed in <code>rowNumbers</code>
     *
     * @param cursor     The backing cursor
     * @param rowNumbers An array of rowNumbers to show
     */
    public RarefiedCursor(Cursor cursor, int[] rowNumbers) {
        super(cursor);
        mRowNumbers = rowNumbers;
        mAfterLastReal = cursor.getCount();
        mAfterLastFake = mRowNumbers.length;
    }

    @Override
    public int getCount() {
        return mRowNumbers.length;
    }

    @Override
    public boolean moveToPosition(int position) {
        // Make sure position isn't outside the cursor
        final int count = getCount();
        // A position equal to count is allowed as the after-last slot. Example: with 3 of 10 rows
        // listed, position 3 moves the wrapped cursor to 10.
        if ((position < BEFORE_FIRST_POSITION) || (position > count)) {
            return false;
        }

        // Move the cursor to the translated position
        int realPosition;
        if (position == BEFORE_FIRST_POSITION) {
            realPosition = BEFORE_FIRST_POSITION;
        } else if (position == mAfterLastFake) {
            realPosition = mAfterLastReal;
        } else {
            realPosition = mRowNumbers[position];
        }
        boolean returnValue = super.moveToPosition(realPosition);

        // Update the local position if the actual move was successful, or if it reached the
        // before-first or after-last slot.
        if (returnValue || realPosition == BEFORE_FIRST_POSITION || realPosition == mAfterLastReal) {
            // On any other failure mPosition keeps its old value, so relative moves step from the
            // last successful position.
            mPosition = position;
        }

        return returnValue;
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(mPosition + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(mPosition + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPosition - 1);
    }

    @Override
    public boolean isFirst() {
        return mPosition == 0 && getCount() != 0;
    }

    @Override
    public boolean isLast() {
        int count = getCount();
        return mPosition == count - 1 && count != 0;
    }

    @Override
    public boolean isBeforeFirst() {
        // With no listed rows the cursor counts as both before first and after last, whatever
        // mPosition holds.
        if (getCount() == 0) {
            return true;
        }
        return mPosition == BEFORE_FIRST_POSITION;
    }

    @Override
    public boolean isAfterLast() {
        if (getCount() == 0) {
            return true;
        }
        return mPosition == getCount();
    }

    @Override
    public int getPosition() {
        return mPosition;
    }
}
