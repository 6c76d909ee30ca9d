/*
 * Stand-in for Realm's column types (Realm's library is not served): the two the models use.
 */
package io.realm;

public enum RealmFieldType {
    INTEGER,
    STRING
}
