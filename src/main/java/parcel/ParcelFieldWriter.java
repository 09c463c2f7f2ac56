/*
 * Writes fields into an Android Parcel, each preceded by an int header that packs the field id
 * into the low 16 bits and the payload size into the high 16 bits. Fixed-size values use that
 * short header. Variable-size values write a header marked 0xffff with a placeholder length int,
 * then the payload, then seek back to patch in the byte count. beginHeader and finishHeader wrap a
 * whole object the same way and are used as a pair sharing the returned position. Nullable
 * variants write a zero-size header for null only when allowNulls is true, and otherwise write
 * nothing for that field.
 */
package parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelFieldWriter {

    /**
     * Writes the long-form header with a zero length placeholder and returns the position just
     * after it, where the payload starts; writeHeaderLength needs that position to patch the
     * length.
     */
    private static int writeHeaderStart(Parcel parcel, int fieldId) {
        parcel.writeInt(fieldId | 0xffff0000);

        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static int beginHeader(Parcel parcel) {
        // Opens an outer header with the fixed id 0x4F45; pass the returned position to
        // finishHeader once all fields are written.
        return writeHeaderStart(parcel, 0x4F45);
    }

    /**
     * Steps back 4 bytes from start to the placeholder, writes the number of bytes written since
     * start, then restores the position so writing continues at the end; a payload from position 8
     * to 20 stores 12 at position 4.
     */
    private static void writeHeaderLength(Parcel parcel, int start) {
        int position = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(position - start);
        parcel.setDataPosition(position);
    }

    public static void finishHeader(Parcel parcel, int start) {
        writeHeaderLength(parcel, start);
    }

    /**
     * Sizes below 65535 fit in the upper 16 bits of one int, so id 3 with size 4 gives 0x00040003;
     * larger sizes use the 0xffff marker followed by a separate length int.
     */
    private static void writeHeader(Parcel parcel, int fieldId, int fieldSize) {
        if (fieldSize >= 65535) {
            parcel.writeInt(fieldId | 0xffff0000);
            parcel.writeInt(fieldSize);
        } else {
            parcel.writeInt(fieldId | (fieldSize << 16));
        }
    }

    public static void writeBoolean(Parcel parcel, int fieldId, boolean value) {
        writeHeader(parcel, fieldId, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeBooleanObject(Parcel parcel, int fieldId, Boolean value, boolean allowNulls) {
        if (value == null) {
            // With allowNulls false a null value writes nothing, so the field is simply absent
            // from the parcel.
            if (allowNulls) {
                writeHeader(parcel, fieldId, 0);
            }
        } else {
            writeHeader(parcel, fieldId, 4);
            parcel.writeInt(value ? 1 : 0);
        }
    }

    public static void writeBundle(Parcel parcel, int fieldId, Bundle bundle, boolean allowNulls) {
        if (bundle == null) {
            if (allowNulls) {
                writeHeader(parcel, fieldId, 0);
            }
        } else {
            int start = writeHeaderStart(parcel, fieldId);
            parcel.writeBundle(bundle);
            writeHeaderLength(parcel, start);
        }
    }

    public static void writeDoubleObject(Parcel parcel, int fieldId, Double value, boolean allowNulls) {
        if (value == null) {
            if (allowNulls) {
                writeHeader(parcel, fieldId, 0);
            }
        } else {
            // Doubles and longs take 8 bytes, so their short header carries size 8.
            writeHeader(parcel, fieldId, 8);
            parcel.writeDouble(value);
        }
    }

    public static void writeFloatObject(Parcel parcel, int fieldId, Float value, boolean allowNulls) {
        if (value == null) {
            if (allowNulls) {
                writeHeader(parcel, fieldId, 0);
            }
        } else {
            writeHeader(parcel, fieldId, 4);
            parcel.writeFloat(value);
        }
    }

    public static void writeBinder(Parcel parcel, int fieldId, IBinder value, boolean allowNulls) {
        if (value == null) {
            if (allowNulls) {
                writeHeader(parcel, fieldId, 0);
            }
        } else {
            int start = writeHeaderStart(parcel, fieldId);
            parcel.writeStrongBinder(value);
            writeHeaderLength(parcel, start);
        }
    }

    public static void writeInt(Parcel parcel, int fieldId, int value) {
        writeHeader(parcel, fieldId, 4);
        parcel.writeInt(value);
    }

    public static void writeLong(Parcel parcel, int fieldId, long value) {
        writeHeader(parcel, fieldId, 8);
        parcel.writeLong(value);
    }

    public static void writeLongObject(Parcel parcel, int fieldId, Long value, boolean allowNulls) {
        if (value == null) {
            if (allowNulls) {
                writeHeader(parcel, fieldId, 0);
            }
        } else {
            writeHeader(parcel, fieldId, 8);
            parcel.writeLong(value);
        }
    }

    public static void writeParcelable(Parcel parcel, int fieldId, Parcelable value, int flags, boolean allowNulls) {
        if (value == null) {
            if (allowNulls) {
                writeHeader(parcel, fieldId, 0);
            }
        } else {
            int start = writeHeaderStart(parcel, fieldId);
            value.writeToParcel(parcel, flags);
            writeHeaderLength(parcel, start);
        }
    }

    /**
     * Writes a placeholder int, then the item's own parcel data, then overwrites the placeholder
     * with the byte length of that data, leaving the position at the end of the item.
     */
    private static <T extends Parcelable> void writeParcelableWithSize(Parcel parcel, T value, int flags) {
        int start = parcel.dataPosition();
        parcel.writeInt(1);
        int startPosition = parcel.dataPosition();
        value.writeToParcel(parcel, flags);
        int position = parcel.dataPosition();
        parcel.setDataPosition(start);
        parcel.writeInt(position - startPosition);
        parcel.setDataPosition(position);
    }

    public static void writeString(Parcel parcel, int fieldId, String value, boolean allowNulls) {
        if (value == null) {
            if (allowNulls) {
                writeHeader(parcel, fieldId, 0);
            }
        } else {
            int start = writeHeaderStart(parcel, fieldId);
            parcel.writeString(value);
            writeHeaderLength(parcel, start);
        }
    }

    public static void writeStringList(Parcel parcel, int fieldId, List<String> value, boolean allowNulls) {
        if (value == null) {
            if (allowNulls) {
                writeHeader(parcel, fieldId, 0);
            }
        } else {
            int start = writeHeaderStart(parcel, fieldId);
            parcel.writeStringList(value);
            writeHeaderLength(parcel, start);
        }
    }

    public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int fieldId, T[] value, int flags, boolean allowNulls) {
        if (value == null) {
            if (allowNulls) {
                writeHeader(parcel, fieldId, 0);
            }
        } else {
            int start = writeHeaderStart(parcel, fieldId);
            // The array payload is the element count, then, for each element, either 0 for a null
            // item or a length-prefixed entry from writeParcelableWithSize.
            int size = value.length;
            parcel.writeInt(size);
            for (int i = 0; i < size; i++) {
                T item = value[i];
                if (item == null) {
                    parcel.writeInt(0);
                } else {
                    writeParcelableWithSize(parcel, item, flags);
                }
            }
            writeHeaderLength(parcel, start);
        }
    }

}
