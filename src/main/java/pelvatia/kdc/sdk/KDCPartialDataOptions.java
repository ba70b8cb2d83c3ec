/*
 * Plain holder for a starting position, a length and a PartialDataAction, each stored exactly as
 * given with no range checks.
 */
package pelvatia.kdc.sdk;

import pelvatia.kdc.sdk.KDCConstants.PartialDataAction;

public class KDCPartialDataOptions {
    public KDCPartialDataOptions(int startingPosition, int length, PartialDataAction dataAction) {
        this._startingPosition = startingPosition;
        this._length = length;
        this._dataAction = dataAction;
    }

    private int _startingPosition;
    private int _length;
    private PartialDataAction _dataAction;

    public int GetStartingPosition() {
        return _startingPosition;
    }

    public void SetStartingPosition(int startingPosition) {
        this._startingPosition = startingPosition;
    }

    public int GetLength() {
        return _length;
    }

    public void SetLength(int length) {
        this._length = length;
    }

    public PartialDataAction GetDataAction() {
        return _dataAction;
    }

    public void SetDataAction(PartialDataAction dataAction) {
        this._dataAction = dataAction;
    }

    @Override
    public String toString() {
        // With a null action, start 3 and length 10, this reads "Data Action: null Start position:
        // 3 Length: 10".
        return "Data Action: " + this._dataAction + " Start position: " + this._startingPosition + " Length: " + this._length;
    }

}
