/*
 * Stores one order type from the config, with its taximeter method and tariff; getByTypeId finds
 * it by the server's type id and gives null when there is none.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.cynorio.taximeter.TaximeterCalcMethod;

/** An order type from the config packet. */
@Table(name = "OrderTypes")
public class OrderType extends Model {

    @Column public int typeId;
    @Column public String name;
    @Column public TaximeterCalcMethod taximeterWithPrice;
    @Column public Tariff tariff;

    public static OrderType getByTypeId(int typeId) {
        return new Select().from(OrderType.class).where("typeId = ?", typeId).executeSingle();
    }
}
