/*
 * Maps one ORM table row: an auto-numbered id plus namespace, key and value strings. A value is
 * looked up by its namespace and key together.
 */
package com.mivelor.gps.entity;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * One stored value: a row of Storage's table, found by its namespace and key.
 */
@Table("storage_info")
public class StorageInfo {
    /**
     * The ORM assigns this id on insert, so a row built with the three-argument constructor has id
     * 0 until it is saved.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("_id")
    private long id;

    @Column("namespace")
    private String nameSpace;

    @Column("key")
    private String key;

    @Column("value")
    private String value;

    /**
     * The no-argument constructor lets the ORM build an instance before filling its columns when
     * it reads a row.
     */
    public StorageInfo() {
    }

    public StorageInfo(String nameSpace, String key, String value) {
        this.nameSpace = nameSpace;
        this.key = key;
        this.value = value;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
