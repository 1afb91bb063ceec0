package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** A reason the driver can give for cancelling an order. */
@Table(name = "RejectReasons")
public class RejectReason extends Model {

    @Column public int reasonId;
    @Column public String name;

    @Override
    public String toString() {
        return name;
    }
}
