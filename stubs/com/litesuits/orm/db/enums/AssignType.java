// Replacement for LiteOrm (not served here): how a primary key gets its value.
package com.litesuits.orm.db.enums;

public enum AssignType {
    AUTO_INCREMENT
}
