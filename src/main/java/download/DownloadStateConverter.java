/*
 * Maps DownloadState to and from an INTEGER column for xUtils; DownloadManager registers it.
 */
package download;

import android.database.Cursor;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

/**
 * Lets the xUtils database keep a DownloadState column as an INTEGER.
 */
public class DownloadStateConverter implements ColumnConverter<DownloadState> {

    @Override
    public DownloadState getFieldValue(Cursor cursor, int index) {
        // A NULL cell loads as null, which DownloadManager then treats as STOPPED; a stored code
        // goes through DownloadState.valueOf(int).
        if (cursor.isNull(index)) {
            return null;
        }
        return DownloadState.valueOf(cursor.getInt(index));
    }

    @Override
    public Object fieldValue2DbValue(DownloadState fieldValue) {
        if (fieldValue == null) {
            return null;
        }
        return fieldValue.value();
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
