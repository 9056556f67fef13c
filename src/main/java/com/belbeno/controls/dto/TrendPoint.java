/*
 * Pairs a millisecond timestamp with a non-null value as one point of a trend graph, and can
 * format both as text.
 */
package com.belbeno.controls.dto;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Literally one point on a trend graph.
 */
public class TrendPoint<DataType> {
    public TrendPoint(Date d, DataType value) {
        this(d.getTime(), value);
    }

    public TrendPoint(long d, DataType value) {
        // Null values are rejected here. A null Date fails earlier, in the other constructor, when
        // getTime is called.
        if (value == null) {
            throw new NullPointerException();
        }

        m_date = d;
        m_value = value;
    }

    public long getDate() {
        return m_date;
    }

    public DataType getValue() {
        return m_value;
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd | HH:mm:ss").format(new Date(m_date)) + " - "+m_value;
    }

    private final long m_date;
    private final DataType m_value;
}
