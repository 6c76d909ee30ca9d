/*
 * Backs the Favourite model with one row of the Realm table "class_Favourite", so getters and
 * setters read and write that row's columns rather than Java fields. initTable creates the table
 * with nine non-nullable columns, with lstModelli as the indexed primary key. validateTable checks
 * an existing file against that same layout and returns the FavouriteColumnInfo that proxies are
 * built with, so every accessor reads its column index from one shared object. The static helpers
 * fill managed objects from a JSONObject, a streaming JsonReader or a plain Favourite, and
 * createDetachedCopy goes the other way, filling a plain Favourite from a managed one.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import it.zalleren.costichilometrici.models.Favourite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed subclass of Favourite: the realm and row fields it inherits tie an instance to a single
 * table row, and every accessor overridden here goes through that row instead of the superclass
 * fields.
 */
public class FavouriteRealmProxy extends Favourite
    implements RealmObjectProxy {

    /**
     * Resolves each of the nine column names to its position in the table once, so accessors index
     * the row directly instead of looking names up on every call. The lookups run before
     * validateTable checks which columns exist, so how an absent name is handled here is up to
     * getValidColumnIndex.
     */
    static final class FavouriteColumnInfo extends ColumnInfo {

        /**
         * Column positions in the table; each is assigned exactly once in the constructor and
         * never changes afterwards.
         */
        public final long selectCatIndex;
        public final long selectCatLabelIndex;
        public final long txtCalcoloNettoIndex;
        public final long lstMarcheLabelIndex;
        public final long lstMarcheIndex;
        public final long selectAlimLabelIndex;
        public final long selectAlimIndex;
        public final long lstModelliLabelIndex;
        public final long lstModelliIndex;

        FavouriteColumnInfo(String path, Table table) {
            // Capacity 9 matches the nine columns, and each put reuses the same literal name as
            // the lookup just before it, so map keys and index fields always agree.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(9);
            this.selectCatIndex = getValidColumnIndex(path, table, "Favourite", "selectCat");
            indicesMap.put("selectCat", this.selectCatIndex);

            this.selectCatLabelIndex = getValidColumnIndex(path, table, "Favourite", "selectCatLabel");
            indicesMap.put("selectCatLabel", this.selectCatLabelIndex);

            this.txtCalcoloNettoIndex = getValidColumnIndex(path, table, "Favourite", "txtCalcoloNetto");
            indicesMap.put("txtCalcoloNetto", this.txtCalcoloNettoIndex);

            this.lstMarcheLabelIndex = getValidColumnIndex(path, table, "Favourite", "lstMarcheLabel");
            indicesMap.put("lstMarcheLabel", this.lstMarcheLabelIndex);

            this.lstMarcheIndex = getValidColumnIndex(path, table, "Favourite", "lstMarche");
            indicesMap.put("lstMarche", this.lstMarcheIndex);

            this.selectAlimLabelIndex = getValidColumnIndex(path, table, "Favourite", "selectAlimLabel");
            indicesMap.put("selectAlimLabel", this.selectAlimLabelIndex);

            this.selectAlimIndex = getValidColumnIndex(path, table, "Favourite", "selectAlim");
            indicesMap.put("selectAlim", this.selectAlimIndex);

            this.lstModelliLabelIndex = getValidColumnIndex(path, table, "Favourite", "lstModelliLabel");
            indicesMap.put("lstModelliLabel", this.lstModelliLabelIndex);

            this.lstModelliIndex = getValidColumnIndex(path, table, "Favourite", "lstModelli");
            indicesMap.put("lstModelli", this.lstModelliIndex);

            // Registered only after all nine lookups have returned, so a lookup that throws leaves
            // no half-filled map behind.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Cast from the ColumnInfo passed to the constructor; a ColumnInfo built for another model
     * class fails right there with ClassCastException rather than later in an accessor.
     */
    private final FavouriteColumnInfo columnInfo;

    /**
     * Field names in the same order initTable adds the columns; wrapped unmodifiable so callers of
     * getFieldNames cannot change the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("selectCat");
        fieldNames.add("selectCatLabel");
        fieldNames.add("txtCalcoloNetto");
        fieldNames.add("lstMarcheLabel");
        fieldNames.add("lstMarche");
        fieldNames.add("selectAlimLabel");
        fieldNames.add("selectAlim");
        fieldNames.add("lstModelliLabel");
        fieldNames.add("lstModelli");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Starts with no realm or row; the helpers below that build proxies assign both right after
     * construction, and both must be set before any accessor runs.
     */
    FavouriteRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (FavouriteColumnInfo) columnInfo;
    }

    /**
     * Each accessor first calls realm.checkIfValid(), so a proxy whose realm is no longer usable
     * fails before any column is read; the value then comes straight from the row at the selectCat
     * index.
     */
    public String getSelectCat() {
        realm.checkIfValid();
        return row.getString(columnInfo.selectCatIndex);
    }

    /**
     * Null is refused before the write because initTable creates the column non-nullable and
     * validateTable rejects nullable ones; for example setSelectCat(null) throws
     * IllegalArgumentException and the row keeps its old value. Every String setter below follows
     * this pattern.
     */
    public void setSelectCat(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field selectCat to null.");
        }
        row.setString(columnInfo.selectCatIndex, value);
    }

    public String getSelectCatLabel() {
        realm.checkIfValid();
        return row.getString(columnInfo.selectCatLabelIndex);
    }

    public void setSelectCatLabel(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field selectCatLabel to null.");
        }
        row.setString(columnInfo.selectCatLabelIndex, value);
    }

    /**
     * The column holds a 64-bit long and the cast keeps only the low 32 bits; values written
     * through setTxtCalcoloNetto always fit, so they read back unchanged.
     */
    public int getTxtCalcoloNetto() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.txtCalcoloNettoIndex);
    }

    /**
     * The int widens to long without loss, and no null check is needed because a primitive cannot
     * be null.
     */
    public void setTxtCalcoloNetto(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.txtCalcoloNettoIndex, value);
    }

    public String getLstMarcheLabel() {
        realm.checkIfValid();
        return row.getString(columnInfo.lstMarcheLabelIndex);
    }

    public void setLstMarcheLabel(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field lstMarcheLabel to null.");
        }
        row.setString(columnInfo.lstMarcheLabelIndex, value);
    }

    /**
     * Reads the lstMarche column; its setter likewise refuses null before writing.
     */
    public String getLstMarche() {
        realm.checkIfValid();
        return row.getString(columnInfo.lstMarcheIndex);
    }

    public void setLstMarche(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field lstMarche to null.");
        }
        row.setString(columnInfo.lstMarcheIndex, value);
    }

    public String getSelectAlimLabel() {
        realm.checkIfValid();
        return row.getString(columnInfo.selectAlimLabelIndex);
    }

    public void setSelectAlimLabel(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field selectAlimLabel to null.");
        }
        row.setString(columnInfo.selectAlimLabelIndex, value);
    }

    public String getSelectAlim() {
        realm.checkIfValid();
        return row.getString(columnInfo.selectAlimIndex);
    }

    public void setSelectAlim(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field selectAlim to null.");
        }
        row.setString(columnInfo.selectAlimIndex, value);
    }

    public String getLstModelliLabel() {
        realm.checkIfValid();
        return row.getString(columnInfo.lstModelliLabelIndex);
    }

    public void setLstModelliLabel(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field lstModelliLabel to null.");
        }
        row.setString(columnInfo.lstModelliLabelIndex, value);
    }

    /**
     * Reads the primary key column, which copyOrUpdate checks for null before searching the table
     * with it.
     */
    public String getLstModelli() {
        realm.checkIfValid();
        return row.getString(columnInfo.lstModelliIndex);
    }

    /**
     * Writes the primary key column; copy and createOrUpdateUsingJsonObject call this again after
     * the row already exists, writing the same key value they created or found it with.
     */
    public void setLstModelli(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field lstModelli to null.");
        }
        row.setString(columnInfo.lstModelliIndex, value);
    }

    /**
     * Creates the table only when the transaction lacks it; an existing table is returned
     * untouched, so a mismatched layout in an older file is left for validateTable to report.
     * Column order here matches FIELD_NAMES.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Favourite")) {
            Table table = transaction.getTable("class_Favourite");
            table.addColumn(RealmFieldType.STRING, "selectCat", false);
            table.addColumn(RealmFieldType.STRING, "selectCatLabel", false);
            // txtCalcoloNetto is the only INTEGER column; validateTable expects STRING for the
            // other eight.
            table.addColumn(RealmFieldType.INTEGER, "txtCalcoloNetto", false);
            table.addColumn(RealmFieldType.STRING, "lstMarcheLabel", false);
            table.addColumn(RealmFieldType.STRING, "lstMarche", false);
            table.addColumn(RealmFieldType.STRING, "selectAlimLabel", false);
            table.addColumn(RealmFieldType.STRING, "selectAlim", false);
            table.addColumn(RealmFieldType.STRING, "lstModelliLabel", false);
            table.addColumn(RealmFieldType.STRING, "lstModelli", false);
            // The search index is added before setPrimaryKey, and validateTable later requires
            // both on lstModelli, so dropping either line makes a freshly created file fail
            // validation.
            table.addSearchIndex(table.getColumnIndex("lstModelli"));
            table.setPrimaryKey("lstModelli");
            return table;
        }
        return transaction.getTable("class_Favourite");
    }

    /**
     * Checks, in order, that the table exists, that it has exactly 9 columns, then each field's
     * presence, type and non-nullability, and finally the primary key and search index on
     * lstModelli. The first mismatch throws RealmMigrationNeededException with the file path; only
     * a table passing every check yields column info.
     */
    public static FavouriteColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Favourite")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Favourite class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Favourite");
        // The count check comes first, so a table with 10 columns fails here with "expected 9 but
        // was 10" even if all nine expected fields are present.
        if (table.getColumnCount() != 9) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 9 but was " + table.getColumnCount());
        }
        // Name-to-type map of columns 0 to 8; the count check above guarantees this covers every
        // column, so a renamed column shows up below as a missing expected field.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < 9; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because isColumnNullable needs the resolved indices;
        // it is returned only if every check below passes.
        final FavouriteColumnInfo columnInfo = new FavouriteColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("selectCat")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'selectCat' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("selectCat") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'selectCat' in existing Realm file.");
        }
        // Nullable columns are rejected to match the setters, which throw on null; the same three
        // checks repeat for each field below.
        if (table.isColumnNullable(columnInfo.selectCatIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'selectCat' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'selectCat' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("selectCatLabel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'selectCatLabel' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("selectCatLabel") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'selectCatLabel' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.selectCatLabelIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'selectCatLabel' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'selectCatLabel' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("txtCalcoloNetto")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'txtCalcoloNetto' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // Expects INTEGER for the int field; a column stored as any other type fails here even
        // when its name matches.
        if (columnTypes.get("txtCalcoloNetto") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'txtCalcoloNetto' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.txtCalcoloNettoIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'txtCalcoloNetto' does support null values in the existing Realm file. Use corresponding boxed type for field 'txtCalcoloNetto' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("lstMarcheLabel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lstMarcheLabel' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lstMarcheLabel") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'lstMarcheLabel' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.lstMarcheLabelIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'lstMarcheLabel' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'lstMarcheLabel' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("lstMarche")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lstMarche' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lstMarche") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'lstMarche' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.lstMarcheIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'lstMarche' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'lstMarche' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("selectAlimLabel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'selectAlimLabel' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("selectAlimLabel") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'selectAlimLabel' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.selectAlimLabelIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'selectAlimLabel' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'selectAlimLabel' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("selectAlim")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'selectAlim' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("selectAlim") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'selectAlim' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.selectAlimIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'selectAlim' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'selectAlim' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("lstModelliLabel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lstModelliLabel' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lstModelliLabel") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'lstModelliLabel' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.lstModelliLabelIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'lstModelliLabel' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'lstModelliLabel' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("lstModelli")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lstModelli' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lstModelli") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'lstModelli' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.lstModelliIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'lstModelli' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'lstModelli' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // getPrimaryKey returns a column index, compared with the index of lstModelli, so a table
        // keyed on any other column, or with no primary key, fails here.
        if (table.getPrimaryKey() != table.getColumnIndex("lstModelli")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'lstModelli' in existing Realm file. Add @PrimaryKey.");
        }
        // Checked after the primary key, so a table whose key is right but whose lstModelli column
        // has no search index still fails validation.
        if (!table.hasSearchIndex(table.getColumnIndex("lstModelli"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'lstModelli' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        return columnInfo;
    }

    /**
     * The same name initTable and validateTable use: the prefix class_ followed by the model name.
     */
    public static String getTableName() {
        return "class_Favourite";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true and a non-null lstModelli, the table is searched by that key; a hit wraps
     * the existing row in a new proxy, and a miss (rowIndex -1) falls through to creating an
     * object. Afterwards each key present in the JSON is written through its setter, while absent
     * keys leave the current value as it is.
     */
    public static Favourite createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Favourite obj = null;
        if (update) {
            Table table = realm.getTable(Favourite.class);
            long pkColumnIndex = table.getPrimaryKey();
            // A JSON null key skips the lookup entirely, so this branch only ever wraps a row
            // found by a non-null key.
            if (!json.isNull("lstModelli")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("lstModelli"));
                if (rowIndex != -1) {
                    // realm and row are set by hand before any setter runs, since the setters call
                    // realm.checkIfValid and write through row.
                    obj = new FavouriteRealmProxy(realm.schema.getColumnInfo(Favourite.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        // Reached when update is false or no row matched. A key present in the JSON is passed to
        // createObject so the row gets its primary key at creation; without an lstModelli key the
        // one-argument overload is used.
        if (obj == null) {
            if (json.has("lstModelli")) {
                if (json.isNull("lstModelli")) {
                    obj = realm.createObject(Favourite.class, null);
                } else {
                    obj = realm.createObject(Favourite.class, json.getString("lstModelli"));
                }
            } else {
                obj = realm.createObject(Favourite.class);
            }
        }
        // A JSON null is handed to the setter, which then throws IllegalArgumentException because
        // the column is non-nullable; the same holds for every String field below.
        if (json.has("selectCat")) {
            if (json.isNull("selectCat")) {
                obj.setSelectCat(null);
            } else {
                obj.setSelectCat(json.getString("selectCat"));
            }
        }
        if (json.has("selectCatLabel")) {
            if (json.isNull("selectCatLabel")) {
                obj.setSelectCatLabel(null);
            } else {
                obj.setSelectCatLabel(json.getString("selectCatLabel"));
            }
        }
        // For the int field the null case throws here directly, since a primitive setter cannot
        // receive null.
        if (json.has("txtCalcoloNetto")) {
            if (json.isNull("txtCalcoloNetto")) {
                throw new IllegalArgumentException("Trying to set non-nullable field txtCalcoloNetto to null.");
            } else {
                // getInt throws JSONException when the value cannot be read as an int, and that
                // exception propagates out of this method.
                obj.setTxtCalcoloNetto(json.getInt("txtCalcoloNetto"));
            }
        }
        if (json.has("lstMarcheLabel")) {
            if (json.isNull("lstMarcheLabel")) {
                obj.setLstMarcheLabel(null);
            } else {
                obj.setLstMarcheLabel(json.getString("lstMarcheLabel"));
            }
        }
        if (json.has("lstMarche")) {
            if (json.isNull("lstMarche")) {
                obj.setLstMarche(null);
            } else {
                obj.setLstMarche(json.getString("lstMarche"));
            }
        }
        if (json.has("selectAlimLabel")) {
            if (json.isNull("selectAlimLabel")) {
                obj.setSelectAlimLabel(null);
            } else {
                obj.setSelectAlimLabel(json.getString("selectAlimLabel"));
            }
        }
        if (json.has("selectAlim")) {
            if (json.isNull("selectAlim")) {
                obj.setSelectAlim(null);
            } else {
                obj.setSelectAlim(json.getString("selectAlim"));
            }
        }
        if (json.has("lstModelliLabel")) {
            if (json.isNull("lstModelliLabel")) {
                obj.setLstModelliLabel(null);
            } else {
                obj.setLstModelliLabel(json.getString("lstModelliLabel"));
            }
        }
        // The key is written last, even when it was just used to find or create the row; for a
        // found row this rewrites the same value.
        if (json.has("lstModelli")) {
            if (json.isNull("lstModelli")) {
                obj.setLstModelli(null);
            } else {
                obj.setLstModelli(json.getString("lstModelli"));
            }
        }
        return obj;
    }

    /**
     * Creates a new object first and then fills it from the stream; there is no primary key
     * lookup, so this path never updates an existing row. Names it does not recognise are skipped
     * so the reader stays aligned on the next name.
     */
    public static Favourite createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Favourite obj = realm.createObject(Favourite.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("selectCat")) {
                // peek inspects the next token without consuming it; on NULL the token is consumed
                // first and the setter is then called with null, which it rejects with
                // IllegalArgumentException.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSelectCat(null);
                } else {
                    obj.setSelectCat(reader.nextString());
                }
            } else if (name.equals("selectCatLabel")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSelectCatLabel(null);
                } else {
                    obj.setSelectCatLabel(reader.nextString());
                }
            } else if (name.equals("txtCalcoloNetto")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field txtCalcoloNetto to null.");
                } else {
                    // nextInt throws NumberFormatException when the token cannot be represented
                    // exactly as an int, for example 1.5 or 3000000000.
                    obj.setTxtCalcoloNetto(reader.nextInt());
                }
            } else if (name.equals("lstMarcheLabel")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setLstMarcheLabel(null);
                } else {
                    obj.setLstMarcheLabel(reader.nextString());
                }
            } else if (name.equals("lstMarche")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setLstMarche(null);
                } else {
                    obj.setLstMarche(reader.nextString());
                }
            } else if (name.equals("selectAlimLabel")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSelectAlimLabel(null);
                } else {
                    obj.setSelectAlimLabel(reader.nextString());
                }
            } else if (name.equals("selectAlim")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSelectAlim(null);
                } else {
                    obj.setSelectAlim(reader.nextString());
                }
            } else if (name.equals("lstModelliLabel")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setLstModelliLabel(null);
                } else {
                    obj.setLstModelliLabel(reader.nextString());
                }
            } else if (name.equals("lstModelli")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setLstModelli(null);
                } else {
                    obj.setLstModelli(reader.nextString());
                }
            } else {
                // skipValue consumes the whole value, including nested arrays or objects, so an
                // unknown field of any shape is passed over.
                reader.skipValue();
            }
        }
        // Consumes the closing brace, leaving the reader just after this object for the caller.
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a realm with the same path is returned as it is. With update
     * true the key is looked up: a found row is wrapped, cached and overwritten through update;
     * otherwise canUpdate drops to false and copy creates a new row.
     */
    public static Favourite copyOrUpdate(Realm realm, Favourite object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Paths are compared rather than realm instances, so an object managed by another instance
        // of the same file is also returned unchanged.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        Favourite realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Favourite.class);
            long pkColumnIndex = table.getPrimaryKey();
            // A null key is refused before searching, since findFirstString receives the key value
            // directly.
            if (object.getLstModelli() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getLstModelli());
            if (rowIndex != -1) {
                realmObject = new FavouriteRealmProxy(realm.schema.getColumnInfo(Favourite.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // cache records that the passed object now corresponds to this managed proxy
                // before its fields are overwritten.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // A miss turns the update into an insert, so update true still creates a row for a
                // new key; copy still receives the caller's original update flag.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates the row with its key set at creation, records the pairing in cache, then copies
     * every field, the key included. A null String field in newObject makes the matching setter
     * throw IllegalArgumentException.
     */
    public static Favourite copy(Realm realm, Favourite newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        Favourite realmObject = realm.createObject(Favourite.class, newObject.getLstModelli());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setSelectCat(newObject.getSelectCat());
        realmObject.setSelectCatLabel(newObject.getSelectCatLabel());
        realmObject.setTxtCalcoloNetto(newObject.getTxtCalcoloNetto());
        realmObject.setLstMarcheLabel(newObject.getLstMarcheLabel());
        realmObject.setLstMarche(newObject.getLstMarche());
        realmObject.setSelectAlimLabel(newObject.getSelectAlimLabel());
        realmObject.setSelectAlim(newObject.getSelectAlim());
        realmObject.setLstModelliLabel(newObject.getLstModelliLabel());
        realmObject.setLstModelli(newObject.getLstModelli());
        return realmObject;
    }

    /**
     * Builds a plain, unmanaged Favourite holding the current values of a managed one, or returns
     * null for null input or when currentDepth exceeds maxDepth. cache maps each managed object to
     * the copy already made and the smallest depth it was reached at.
     */
    public static Favourite createDetachedCopy(Favourite realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        Favourite standaloneObject;
        CacheData<Favourite> cachedObject = (CacheData) cache.get(realmObject);
        if (cachedObject != null) {
            // A copy made at this depth or shallower is reused untouched. If it is now reached at
            // a shallower depth, the same copy is refilled and minDepth lowered; for example
            // cached at depth 2 and reached at depth 1, 1 >= 2 is false, so the fields are copied
            // again and minDepth becomes 1.
            if (currentDepth >= cachedObject.minDepth) {
                return cachedObject.object;
            }
            standaloneObject = cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            // A new copy enters cache before its fields are filled, with the current depth as its
            // minDepth.
            standaloneObject = new Favourite();
            cache.put(realmObject, new CacheData(currentDepth, standaloneObject));
        }
        standaloneObject.setSelectCat(realmObject.getSelectCat());
        standaloneObject.setSelectCatLabel(realmObject.getSelectCatLabel());
        standaloneObject.setTxtCalcoloNetto(realmObject.getTxtCalcoloNetto());
        standaloneObject.setLstMarcheLabel(realmObject.getLstMarcheLabel());
        standaloneObject.setLstMarche(realmObject.getLstMarche());
        standaloneObject.setSelectAlimLabel(realmObject.getSelectAlimLabel());
        standaloneObject.setSelectAlim(realmObject.getSelectAlim());
        standaloneObject.setLstModelliLabel(realmObject.getLstModelliLabel());
        standaloneObject.setLstModelli(realmObject.getLstModelli());
        return standaloneObject;
    }

    /**
     * Overwrites every field of the managed row except lstModelli, which copyOrUpdate already
     * matched to find this row, so both objects hold the same key; a null String in newObject
     * makes the matching setter throw.
     */
    static Favourite update(Realm realm, Favourite realmObject, Favourite newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setSelectCat(newObject.getSelectCat());
        realmObject.setSelectCatLabel(newObject.getSelectCatLabel());
        realmObject.setTxtCalcoloNetto(newObject.getTxtCalcoloNetto());
        realmObject.setLstMarcheLabel(newObject.getLstMarcheLabel());
        realmObject.setLstMarche(newObject.getLstMarche());
        realmObject.setSelectAlimLabel(newObject.getSelectAlimLabel());
        realmObject.setSelectAlim(newObject.getSelectAlim());
        realmObject.setLstModelliLabel(newObject.getLstModelliLabel());
        return realmObject;
    }

    @Override
    public String toString() {
        // Checked first because every getter calls realm.checkIfValid, so an invalid proxy prints
        // "Invalid object" instead of throwing.
        if (!isValid()) {
            return "Invalid object";
        }
        // Produces text such as Favourite = [{selectCat:a},{selectCatLabel:b},...,{lstModelli:z}],
        // with fields in column order.
        StringBuilder stringBuilder = new StringBuilder("Favourite = [");
        stringBuilder.append("{selectCat:");
        stringBuilder.append(getSelectCat());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{selectCatLabel:");
        stringBuilder.append(getSelectCatLabel());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{txtCalcoloNetto:");
        stringBuilder.append(getTxtCalcoloNetto());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lstMarcheLabel:");
        stringBuilder.append(getLstMarcheLabel());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lstMarche:");
        stringBuilder.append(getLstMarche());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{selectAlimLabel:");
        stringBuilder.append(getSelectAlimLabel());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{selectAlim:");
        stringBuilder.append(getSelectAlim());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lstModelliLabel:");
        stringBuilder.append(getLstModelliLabel());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lstModelli:");
        stringBuilder.append(getLstModelli());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Hashes where the row lives, not what it holds: the Realm path, the table name and the
        // row index.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Combines the parts with the usual multiply-by-31 scheme from 17, a null path or table
        // name contributing 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The long index is folded into an int by XORing its high and low halves; index 5 stays 5,
        // while 2^32 becomes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Consistent with hashCode: two proxies are equal only with the same class, realm path,
        // table name and row index, so two rows holding identical values are not equal.
        if (this == o) return true;
        // The exact class comparison means a plain Favourite with equal values never equals a
        // proxy.
        if (o == null || getClass() != o.getClass()) return false;

        FavouriteRealmProxy aFavourite = (FavouriteRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aFavourite.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aFavourite.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same file and table but different rows are unequal even when every field matches.
        if (row.getIndex() != aFavourite.row.getIndex()) return false;

        return true;
    }

}
